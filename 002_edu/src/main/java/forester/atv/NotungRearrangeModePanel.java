package forester.atv;

import javax.swing.JPanel;

/**
 * The rearrangement tab.
 */
public class NotungRearrangeModePanel extends JPanel
{
	public void updateInfo()
	{
		throw new UnsupportedOperationException("GUI (issue 11: history)");
	}
}
