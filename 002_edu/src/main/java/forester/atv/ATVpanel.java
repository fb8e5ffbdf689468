package forester.atv;

import edu.cmu.cs.compbio.notung.SystemOptions;

import java.awt.print.PageFormat;

import javax.swing.JPanel;

/**
 * One tree's tab: the tree canvas, the Notung control panel, the status text and the legend.
 */
public class ATVpanel extends JPanel
{
	ATVgraphic atvgraphic;
	ATVNotungControl notungControl;
	private SystemOptions _prefs;

	public ATVgraphic getATVgraphic()
	{
		return atvgraphic;
	}

	public ATVNotungControl getNotungControl()
	{
		return notungControl;
	}

	public SystemOptions prefs()
	{
		return _prefs;
	}

	public void showDialog(String message)
	{
		throw new UnsupportedOperationException("GUI (issue 11: main window)");
	}

	public void showDialog(String title, String message)
	{
		throw new UnsupportedOperationException("GUI (issue 11: main window)");
	}

	/**
	 * Returns 1 when the user cancels.
	 */
	public int showCancelableDialog(String title, String message)
	{
		throw new UnsupportedOperationException("GUI (issue 11: main window)");
	}

	public void showWhole()
	{
		throw new UnsupportedOperationException("GUI (issue 11: main window)");
	}

	public void setStatus(String text)
	{
		throw new UnsupportedOperationException("GUI (issue 11: main window)");
	}

	public void setPrintPreview(boolean preview, PageFormat pf)
	{
		throw new UnsupportedOperationException("GUI (issue 11: print)");
	}

	public void setPrintPreview(boolean preview)
	{
		throw new UnsupportedOperationException("GUI (issue 11: print)");
	}
}
