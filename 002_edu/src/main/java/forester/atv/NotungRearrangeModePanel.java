package forester.atv;

import javax.swing.JPanel;

/**
 * The rearrangement tab.
 */
public class NotungRearrangeModePanel extends JPanel
{
	/** Nothing to refresh: the tab has no controls until rearrangement comes to the GUI. */
	public void updateInfo()
	{
	}
}
