package forester.atv;

import edu.cmu.cs.compbio.notung.NotungOptions;
import edu.cmu.cs.compbio.notung.TreeEventType;

/**
 * The tree's history: one entry (a copy of the tree and its options) per change. It is created
 * while the control panel is being built, so the constructor must not reach for it.
 */
public class TreeUndoStack
{
	private ATVpanel atvpanel;

	public TreeUndoStack(ATVpanel atvp)
	{
		atvpanel = atvp;
	}

	public void addFirstHistory()
	{
		throw new UnsupportedOperationException("GUI (issue 11: history)");
	}

	public void backToIndex(int index)
	{
		throw new UnsupportedOperationException("GUI (issue 11: history)");
	}

	public boolean hasTreeEventOccurred(TreeEventType type)
	{
		throw new UnsupportedOperationException("GUI (issue 11: history)");
	}

	public void addHistory(String label, boolean reconciled,
			TreeEventType type, NotungOptions opts)
	{
		throw new UnsupportedOperationException("GUI (issue 11: history)");
	}
}
