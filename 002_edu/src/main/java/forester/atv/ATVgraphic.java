package forester.atv;

import edu.cmu.cs.compbio.notung.SystemOptions;

import forester.tree.Tree;

import javax.swing.JPanel;

/**
 * The tree canvas: draws the tree and handles clicks on its nodes.
 */
public class ATVgraphic extends JPanel
{
	Tree tree;
	SystemOptions _prefs;

	public Tree getTree()
	{
		return tree;
	}

	public void resetSelectionPointers()
	{
		throw new UnsupportedOperationException("GUI (issue 11: tree drawing)");
	}

	public void assignNodePositions()
	{
		throw new UnsupportedOperationException("GUI (issue 11: tree drawing)");
	}

	public void createSubtreePolygons()
	{
		throw new UnsupportedOperationException("GUI (issue 11: tree drawing)");
	}

	public void setCirclePolytomies(boolean circle)
	{
		throw new UnsupportedOperationException("GUI (issue 12: resolve)");
	}
}
