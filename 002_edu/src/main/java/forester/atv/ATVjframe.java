package forester.atv;

import edu.cmu.cs.compbio.notung.NotungOptions;
import edu.cmu.cs.compbio.notung.PreTree;
import edu.cmu.cs.compbio.notung.SystemOptions;
import edu.cmu.cs.compbio.notung.throwables.AnnotationError;

import forester.tree.Tree;

import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

/**
 * The main window: one tab per tree. atvpanel is the panel of the tab added or selected last.
 */
public class ATVjframe extends JFrame
{
	public ATVpanel atvpanel;
	public JTabbedPane tabbedPane = new JTabbedPane();
	private SystemOptions prefs;

	/** Shows itself at once; until a tree is added, atvpanel is an empty panel outside the tabs. */
	public ATVjframe(Tree tree, int width, int height, int x, int y,
			SystemOptions prefs, NotungOptions opts)
	{
		super("Notung " + NotungOptions.VERSION_TITLE);
		this.prefs = prefs;
		opts.atvjframe = this;
		atvpanel = new ATVpanel(tree != null ? tree : new Tree(), opts.copy(), prefs);
		tabbedPane.addChangeListener(e -> {
			if (tabbedPane.getSelectedComponent() != null)
			{
				atvpanel = (ATVpanel) tabbedPane.getSelectedComponent();
				atvpanel.getNotungControl().getNotungReconciliationModePanel().updateInfo();
			}
		});
		JMenuBar bar = new JMenuBar();
		JMenu file = new JMenu("File"), display = new JMenu("Display Options");
		JMenuItem print = new JMenuItem("Print"), weights = new JMenuItem(
				"Select Location of Edge Weights");
		print.addActionListener(e -> print());
		weights.addActionListener(e -> selectEdgeWeightLocation());
		file.add(print);
		display.add(weights);
		bar.add(file);
		bar.add(display);
		setJMenuBar(bar);
		getContentPane().add(tabbedPane);
		setDefaultCloseOperation(NotungOptions.is_applet ? DISPOSE_ON_CLOSE : EXIT_ON_CLOSE);
		setBounds(x, y, width, height);
		setVisible(true);
	}

	public void addTree(PreTree t)
	{
		addPanel(t.tree, t.opts);
	}

	public void addSpeciesTreeTab(Tree s_tree, File file, NotungOptions opts)
	{
		addPanel(s_tree, opts);
	}

	/** A new tab for tree with its own copy of the options; the other tabs may take it as species tree. */
	private void addPanel(Tree tree, NotungOptions opts)
	{
		ATVpanel panel = new ATVpanel(tree, opts.copy(), prefs);
		tabbedPane.addTab(tree.getName(), panel);
		tabbedPane.setSelectedComponent(panel);
		for (int i = 0; i < tabbedPane.getTabCount(); i++)
			((ATVpanel) tabbedPane.getComponentAt(i)).getNotungControl()
					.getNotungReconciliationModePanel().updateInfo();
		validate();
	}

	/** The trees of all tabs, in tab order. */
	Vector<Tree> getTrees()
	{
		Vector<Tree> trees = new Vector<Tree>();
		for (int i = 0; i < tabbedPane.getTabCount(); i++)
			trees.add(((ATVpanel) tabbedPane.getComponentAt(i)).atvgraphic.tree);
		return trees;
	}

	public void showWhole()
	{
		validate();
		atvpanel.showWhole();
	}

	void print()
	{
		PrinterJob job = PrinterJob.getPrinterJob();
		NotungPrinter.resetPrinter();
		job.setPrintable(new NotungPrinter(atvpanel, atvpanel.atvgraphic,
				new Rectangle(atvpanel.atvgraphic.getSize())));
		if (job.getPrintService() == null)
			atvpanel.showDialog("No printer was found.");
		else
			try
			{
				if (job.printDialog())
					job.print();
			}
			catch (PrinterException e)
			{
				atvpanel.showDialog("Printing failed: " + e.getMessage());
			}
	}

	/** The dialog moves the weights as its buttons are pressed; closing the window cancels. */
	void selectEdgeWeightLocation()
	{
		final EdgeWeightLocationDialog d = new EdgeWeightLocationDialog(atvpanel, this, true);
		d.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				d.cancelled();
			}
		});
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		atvpanel.showWhole();
	}

	/** Reports an error nobody caught; noFrameYet: the window is not there to own the dialog. */
	public static void showErrorDialog(ATVjframe parent, Throwable e,
			boolean noFrameYet)
	{
		e.printStackTrace();
		JOptionPane.showMessageDialog(noFrameYet ? null : parent, NotungOptions
				.formatMessage("An unexpected error occurred: " + e), "Error",
				JOptionPane.ERROR_MESSAGE);
	}

	public static void savePNGFromCommandLine(Tree tree, File png_file,
			String annotations, String operation_tag, NotungOptions opts)
			throws IOException, AnnotationError
	{
		throw new UnsupportedOperationException("PNG export (issue 12: --savepng)");
	}
}
