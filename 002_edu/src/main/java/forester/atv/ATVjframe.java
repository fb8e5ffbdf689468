package forester.atv;

import edu.cmu.cs.compbio.notung.NotungOptions;
import edu.cmu.cs.compbio.notung.PreTree;
import edu.cmu.cs.compbio.notung.SystemOptions;
import edu.cmu.cs.compbio.notung.throwables.AnnotationError;

import forester.tree.Tree;

import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

/**
 * The main window: one tab per tree. atvpanel is the panel of the tab added or selected last.
 */
public class ATVjframe extends JFrame
{
	public ATVpanel atvpanel;
	public JTabbedPane tabbedPane;

	public ATVjframe(Tree tree, int width, int height, int x, int y,
			SystemOptions prefs, NotungOptions opts)
	{
		throw new UnsupportedOperationException("GUI (issue 11: main window)");
	}

	public void addTree(PreTree t)
	{
		throw new UnsupportedOperationException("GUI (issue 11: main window)");
	}

	public void addSpeciesTreeTab(Tree s_tree, File file, NotungOptions opts)
	{
		throw new UnsupportedOperationException("GUI (issue 11: main window)");
	}

	public void showWhole()
	{
		throw new UnsupportedOperationException("GUI (issue 11: main window)");
	}

	public static void showErrorDialog(ATVjframe parent, Throwable e,
			boolean noFrameYet)
	{
		throw new UnsupportedOperationException("GUI (issue 11: main window)");
	}

	public static void savePNGFromCommandLine(Tree tree, File png_file,
			String annotations, String operation_tag, NotungOptions opts)
			throws IOException, AnnotationError
	{
		throw new UnsupportedOperationException("PNG export (issue 12: --savepng)");
	}
}
