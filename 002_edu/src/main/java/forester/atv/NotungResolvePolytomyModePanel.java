/*
 * A Swing panel that runs Notung's polytomy resolution on the tree shown in the ATV graphic and
 * then lets the user choose among the optimal event histories it finds. The main button sends
 * actionPerformed to ResolveTask.go. That method reconciles the displayed tree, runs the algorithm
 * on a copy, stores the copy as the displayed tree's RTree, lists the alternate combinations and
 * rebuilds the first one. updateInfo reads the displayed tree and its RTree to enable controls and
 * refill the history combo box, and it runs after every run and every history switch. Picking a
 * history calls buildAlternateHistory, which rebuilds the RTree root from the chosen counter array
 * and puts a reconciled copy on display.
 */
package forester.atv;

import edu.cmu.cs.compbio.notung.GNode;
import edu.cmu.cs.compbio.notung.ND;
import edu.cmu.cs.compbio.notung.Notung;
import edu.cmu.cs.compbio.notung.NotungOptions;
import edu.cmu.cs.compbio.notung.TreeEventType;
import edu.cmu.cs.compbio.notung.throwables.CancelledException;
import edu.cmu.cs.compbio.notung.throwables.ErrorMessages;
import edu.cmu.cs.compbio.notung.throwables.MalformedTreeException;
import edu.cmu.cs.compbio.notung.throwables.MultifurcatingTreeException;
import edu.cmu.cs.compbio.notung.throwables.NotMappedException;
import edu.cmu.cs.compbio.notung.throwables.UnexpectedError;

import forester.tree.Tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.ListCellRenderer;
import javax.swing.ProgressMonitor;
import javax.swing.SpringLayout;
import javax.swing.Timer;

import lib.SpringUtilities;

/**
 * Listens to its own controls, so actionPerformed tells them apart by action command or by event
 * source.
 */
public class NotungResolvePolytomyModePanel extends JPanel implements
		FocusListener, ActionListener {
	/**
	 * Owning panel, through which the graphic, the displayed tree, the preferences and the Notung
	 * control are reached.
	 */
	ATVpanel atvpanel;

	ATVNotungControl notungControl;

	int AutoSelectListItem = 0;

	final static Font jcb_font = new Font("Helvetica", Font.PLAIN, 9);

	JButton rearrange;

	JButton refinemulti;
	JCheckBox circle_polytomies;

	JCheckBox highlight_former_multi;

	JToggleButton swap_only_same_cost;

	/**
	 * Its items are int[] counter arrays taken from event_history_list, and the renderer shows
	 * each one as "history N".
	 */
	JComboBox select_event_history;

	/**
	 * Backing vector for the combo box model, which updateInfo clears and refills in place.
	 */
	Vector event_history_list;
	/**
	 * Taken from the RTree by updateInfo, and null whenever no event histories are listed.
	 */
	int[] current_alternate;

	JPanel panel;

	/**
	 * Value getMode returns while the same-cost toggle is selected, otherwise getMode returns 0.
	 */
	public static final int EXAMINE_WCC_ONLY_SAME_COST = ATVNotungControl
			.getAMode();

	private JButton make_all_else_strong;

	private ProgressMonitor progressMonitor;

	private Timer timer;

	private ResolveTask rearrangeTask;

	public static final int ONE_SECOND = 50;

	private boolean debug = false;

	private JLabel select_event_history_label;

	/**
	 * Set once at construction, and false when no tree is loaded yet.
	 */
	boolean tree_was_originally_non_binary;

	/**
	 * The fields must be assigned before createButtons, because createButtons calls updateInfo,
	 * which reads atvpanel.
	 */
	NotungResolvePolytomyModePanel(ATVpanel atvp, ATVNotungControl atvnc) {

		notungControl = atvnc;
		atvpanel = atvp;
		if (atvp.atvgraphic.getTree() != null) {
			tree_was_originally_non_binary = !atvp.atvgraphic.getTree()
					.isCompletelyBinary();
		} else {
			tree_was_originally_non_binary = false;
		}
		createButtons();
	}

	/** The rearrange tab's panel overrides this: it rearranges the weak edges, not only polytomies. */
	boolean rearranges() {
		return false;
	}

	/**
	 * Reports the "Highlight New Edges" checkbox, which go turns on after a successful run.
	 */
	public boolean highlightFormerlyMultiEdges() {
		return highlight_former_multi.isSelected();
	}

	public void focusGained(FocusEvent e) {
		// do nothing
	}

	public void focusLost(FocusEvent e) {
		// do nothing
	}

	/**
	 * Builds a separate panel holding one button that reports to actionPerformed; createButtons
	 * does not add this panel.
	 */
	protected JComponent createWCCSelections() {
		JPanel panel = new JPanel(new SpringLayout());

		make_all_else_strong = new JButton("make all else strong");
		make_all_else_strong.addActionListener(this);
		panel.add(make_all_else_strong);
		return panel;
	}

	/**
	 * Makes this panel the container, creates the controls, hands them to the preferences helpers,
	 * and then lays them out.
	 */
	protected JComponent createButtons() {

		panel = this;
		panel.setLayout( new SpringLayout() );

		swap_only_same_cost = new JToggleButton( "Examine same cost swaps" );
		swap_only_same_cost.setSelected( false );

		JLabel[] spacer = new JLabel[2];
		spacer[0] = new JLabel( " " );
		spacer[1] = new JLabel( " " );

		rearrange = new JButton( "Resolve Polytomies" );
		rearrange.setActionCommand( "resolve" );

		circle_polytomies = new JCheckBox( "Highlight Polytomies" );
		highlight_former_multi = new JCheckBox( "Highlight New Edges" );

		// The task is created before updateInfo runs, so it exists as soon as the button is
		// enabled.
		rearrangeTask = new ResolveTask();
		event_history_list = new Vector();

		select_event_history = new JComboBox( event_history_list );
		// A closed combo box asks for a cell with index -1, so the renderer falls back to the
		// selected index and then to 0; for example, with nothing selected it shows "history 0".
		ListCellRenderer renderer = new ListCellRenderer() {

			public Component getListCellRendererComponent( JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus ) {
				if ( value == null ) {
					return ( new JLabel( "nothing" ) );
				}
				if ( index < 0 ) {
					index = list.getSelectedIndex();
				}
				if ( index < 0 ) {
					index = 0;
				}
				JLabel ret = new JLabel( "history " + index );

				if ( isSelected ) {
					ret.setBackground( Color.WHITE );
					ret.setForeground( Color.RED.darker() );
				} else {
					ret.setBackground( list.getBackground() );
					ret.setForeground( list.getForeground() );
				}
				return ( ret );
			}
		};

		select_event_history.setRenderer( renderer );
		// Stays disabled until updateInfo finds at least two histories.
		select_event_history.setEnabled( false );
		select_event_history.addActionListener( this );

		select_event_history_label = new JLabel( "Select an optimal event history:" );

		atvpanel.prefs().addMainJB( rearrange, panel, this );
		atvpanel.prefs().addJB( swap_only_same_cost, panel, this );
		atvpanel.prefs().addJCB( circle_polytomies, panel, this );
		atvpanel.prefs().setJBFont( select_event_history_label );
		panel.add( select_event_history_label );
		atvpanel.prefs().addJCB( highlight_former_multi, panel, this );
		select_event_history.setMaximumSize( new Dimension( 1, 1 ) );
		atvpanel.prefs().setJBFont( select_event_history );
		panel.add( select_event_history );

		// Sets the enabled states from whatever tree is loaded before the panel is shown.
		updateInfo();

		panel.setBorder( BorderFactory.createEmptyBorder( 0, 0, 5, 5 ) );

		// makeCompactGrid places the children in 3 rows of 2 columns, so the order in which they
		// were added decides which cell each one takes.
		SpringUtilities.makeCompactGrid( panel, 3, 2, 5, 5, 5, 2 );

		return panel;
	}

	/**
	 * All branches except an early cancel end by passing the polytomy-circling flag to the graphic
	 * and repainting.
	 */
	public void actionPerformed( ActionEvent e ) {
		if ( "resolve".equals( e.getActionCommand() ) ) {
			// An unreconciled tree, one with no target species tree, that looks like an unrooted
			// binary tree gets a cancelable warning first; a result of 1 means the user cancelled.
			if ( ( atvpanel.getATVgraphic().getTree()
					.getTargetSpeciesTree() == null )
					&& ( atvpanel.getATVgraphic().getTree()
							.isUnrootedBinary() ) ) {
				MultifurcatingTreeException mte = new MultifurcatingTreeException(
						MultifurcatingTreeException.reconcile_putative_unrooted_binary_genetree );
				int result = mte.showCancelableError( atvpanel );
				if ( result == 1 ) {
					// The user has chosen to cancel the resolve
					// polytomies process.
					return;
				}
			}

			NotungOptions opts = ( notungControl.getOptionsPanel() )
					.getRealOptions();
			// go returns true only when resolveAlgorithm completed, and only then is new-edge
			// highlighting switched on.
			boolean finished = rearrangeTask.go( opts );
			if ( finished ) {
				highlight_former_multi.setSelected( true );
				highlight_former_multi.setEnabled( true );
			}
		} else if ( e.getSource() == select_event_history ) {
			buildAlternateHistory( true );
		} else if ( e.getSource() == swap_only_same_cost
				&& swap_only_same_cost.isSelected() ) {

			if ( atvpanel.getATVgraphic().getTree().getTargetSpeciesTree() == null ) {
				throw new UnexpectedError(
						"Shouldn't be able to select same cost swaps unless the tree is reconciled." );
			}
			if ( atvpanel.getATVgraphic().getTree().getRTree() == null ) {
				throw new UnexpectedError(
						"Shouldn't be able to select same cost swaps unless the tree has been resolved." );
			}

			// Recomputes the rearrangement info from the current options, then the node positions
			// and polygons that depend on it.
			atvpanel.getATVgraphic().getTree().setRearrangementInfo( atvpanel.notungControl.getOptions() );
			atvpanel.getATVgraphic().assignNodePositions();
			atvpanel.getATVgraphic().createSubtreePolygons();
			// With loss nodes off, losses are written onto the tree and the user is told why; the
			// rearrangement info is then recomputed for the changed tree.
			if ( !atvpanel.getNotungControl().getOptionsPanel()
					.getRealOptions().add_loss_nodes ) {
				(atvpanel.getNotungControl().reconciliationPanel).setWriteLosses( atvpanel.getATVgraphic().getTree(), true );
				atvpanel.showDialog( ErrorMessages.same_cost_swap_no_loss );
				atvpanel.showWhole(); 
				atvpanel.getATVgraphic().getTree().setRearrangementInfo(
						atvpanel.getNotungControl().getOptions() );
			}
			// If no swap keeps the cost the same, the toggle is reset so getMode goes back to 0.
			if ( !atvpanel.getATVgraphic().getTree().hasSameCostSwaps() ) {
				atvpanel.showDialog( ErrorMessages.no_cost_swap );
				swap_only_same_cost.setSelected( false );
			}
		}

		atvpanel.atvgraphic
				.setCirclePolytomies( circle_polytomies.isSelected() );

		atvpanel.getATVgraphic().repaint();
	}

	/**
	 * Syncs every control with the displayed tree and its RTree; it is called after runs, after
	 * history switches and at construction.
	 */
	public void updateInfo() {

		Tree rTree = null;

		Tree tree = atvpanel.getATVgraphic().getTree();
		if ( tree != null ) {
			// A completely binary tree has nothing to resolve, so the button is disabled unless
			// rearranges() is overridden to return true.
			if ( tree.isCompletelyBinary() && !rearranges() ) {
				rearrange.setEnabled( false );
			} else {
				rearrange.setEnabled( true );
			}
			// Any refresh drops the same-cost examination mode.
			swap_only_same_cost.setSelected( false );
			rTree = atvpanel.getATVgraphic().getTree().getRTree();
		} else {
			rTree = null;
		}

		// Histories are offered only when the most recent operation on the displayed tree matches
		// this panel's kind and the RTree holds a non-empty history list.
		if ( rTree != null
				&& tree.most_recent_rearrange_or_resolve == ( rearranges() ? Tree.MOST_RECENTLY_REARRANGED : Tree.MOST_RECENTLY_RESOLVED )
				&& rTree.getHistoryList() != null
				&& !rTree.getHistoryList().isEmpty() ) {
			if ( tree.hasSameCostSwaps() ) {
				swap_only_same_cost.setEnabled( true );
			} else {
				swap_only_same_cost.setEnabled( false );
			}
			event_history_list.clear();
			event_history_list.addAll( rTree.getHistoryList() );
			select_event_history.setVisible( true );
			// With a single history there is nothing to pick, so the combo box shows it but stays
			// disabled.
			if ( rTree.getHistoryList().size() <= 1 ) {
				select_event_history_label
						.setText( "Only one optimal event history:" );
				select_event_history.setEnabled( false );
				select_event_history_label.setEnabled( false );
			} else {
				select_event_history_label
						.setText( "Select an optimal event history:" );
				select_event_history.setEnabled( true );
				select_event_history_label.setEnabled( true );
			}
			current_alternate = rTree.getCurrentAlternates();

			// build_history is false, so only the selection moves to the stored history number and
			// nothing is rebuilt.
			setSelectedAlternateHistory( tree.getRearrangeHistoryNumber(),
					false, false );
			// In this class rearranges() returns false, so this message appears only when an
			// overriding panel is in rearrange mode.
			if ( atvpanel != null && atvpanel.notungControl != null
					&& atvpanel.notungControl.isRearrangeMode() && rearranges() ) {
				setPostRearrangementMessage(
						countTotalNumberOfHistories( rTree ), rTree
								.getHistoryList().size() );
			}
		} else {
			event_history_list.clear();
			select_event_history.setEnabled( false );
			current_alternate = null;
			select_event_history_label.setEnabled( false );
			swap_only_same_cost.setEnabled( false );
			if ( atvpanel != null && atvpanel.notungControl != null
					&& atvpanel.notungControl.isRearrangeMode() && rearranges() ) {
				setStandardMessage();
			}
		}

	}

	/**
	 * The listener is detached during setSelectedIndex so that a selection made by code fires no
	 * actionPerformed. Otherwise buildAlternateHistory would run, call updateInfo, and come back
	 * here again.
	 */
	public void setSelectedAlternateHistory( int index,
			boolean build_history, boolean add_to_notung_history ) {
		select_event_history.removeActionListener( this );
		select_event_history.setSelectedIndex( index );

		select_event_history.addActionListener( this );

		if ( build_history ) {
			buildAlternateHistory( add_to_notung_history );
		}
	}

	/**
	 * Rebuilds the displayed tree for the selected counter array, re-reconciles it, optionally
	 * records an undo entry, and refreshes the other panels.
	 */
	private void buildAlternateHistory( boolean add_to_notung_history ) {

		Tree rTree = atvpanel.getATVgraphic().getTree().getRTree();

		// The selected item is the int[] chosen from the RTree's WCC alternates, and it decides
		// which alternate Notung.constructTree uses for each component.
		GNode newRoot = Notung
				.constructTree(
						( int[] ) ( select_event_history.getSelectedItem() ),
						rTree.getAllWCCAlternates(), ( GNode ) rTree.getRoot() );

		rTree.setRoot( newRoot );

		// The display gets a fresh copy while the RTree stays linked to it, so a later history
		// switch starts again from the RTree.
		Tree tree = rTree.copyGeneTree();

		atvpanel.atvgraphic.tree = tree;

		tree.setRTree( rTree );
		notungControl.reconciliationPanel.reReconcile( tree,
				true, "have just selected a new event history",
				3 );

		if ( atvpanel.getNotungControl().getOptionsPanel()
				.getRealOptions().add_loss_nodes ) {
			// Loss nodes are added after reconciliation, and only when the options ask for them.
			tree.addLossNodes( atvpanel.notungControl.getOptions() );
		}

		tree.setRearrangementInfo( atvpanel.notungControl.getOptions() );
		atvpanel.getATVgraphic().assignNodePositions();
		atvpanel.getATVgraphic().createSubtreePolygons();
		// Stored before updateInfo, because updateInfo reselects the combo box from this number.
		tree.setRearrangeHistoryNumber( select_event_history.getSelectedIndex() );
		updateInfo();
		if ( add_to_notung_history ) {
			atvpanel
					.getNotungControl()
					.getNotungHistoryModePanel()
					.getUndoStack()
					.addHistory(
							"Select Alternate Optimal History "
									+ tree.getRearrangeHistoryNumber()
									+ ( rearranges() ? " (Rearrange)" : " (Resolve)" ), true,
							( rearranges() ? TreeEventType.SelectAlternateHistoryRearrange : TreeEventType.SelectAlternateHistoryResolve ),
							atvpanel.notungControl.getOptions() );
		}

		atvpanel.showWhole();
		atvpanel.getNotungControl().getNotungAssociationsModePanel()
				.reloadAllAnnotations();
		atvpanel.getNotungControl().getNotungReconciliationModePanel()
				.updateInfo();
		atvpanel.getATVgraphic().repaint();
	}

	/**
	 * Multiplies the alternate counts of all components; for example, components with 2 and 3
	 * alternates give 1*2*3 = 6 histories. An empty counter array gives 1.
	 */
	private int countTotalNumberOfHistories( Tree tree ) {
		int count = 1;
		int[] counters = tree.getCurrentAlternates();

		for ( int x = 0; x < counters.length; x++ ) {
			count *= tree.getWCCAlternates( x ).size();
		}
		return count;
	}

	public void setStandardMessage() {
		atvpanel
				.setStatus( "In this panel you may rearrange the gene tree in areas "
						+ "of low support. Your gene tree must have edge weights assigned "
						+ "to internal nodes for Notung to find weak areas.  If you don't "
						+ "see edge weights in your tree (green numbers) but think that they "
						+ "should be there, make sure that you have \"Display Edge Weights\" "
						+ "selected, and try using the Display Options menu item \"Select Location "
						+ "of Edge Weights\" to help Notung find edge weights in your tree. "
						+ "\n "
						+ "\nOnce Notung recognizes edge weights in your tree, you can have "
						+ "Notung optimize your tree by clicking on \"Perform Rearrangement\".  "
						+ "After the optimization, you can explore redundancies in your tree "
						+ "with \"Examine same cost swaps\" and \"Select an optimal event history\". "
						+ "\n "
						+ "\nFor more information on Rearrangement, see the online "
						+ "documentation on the Notung website: "
						+ "http://notung-docs.example/Notung" );
	}

	public void setPostRearrangementMessage( int total, int calced ) {

		atvpanel
				.setStatus( "There are "
						+ total
						+ " optimal event histories for this tree with the current "
						+ "parameters.  "
						+ calced
						+ " of them have been computed.  You may select alternate "
						+ "optimal event histories using the drop down menu \"Select an optimal "
						+ "event history\".  You may also explore any equally-optimal "
						+ "rearrangements for the current event history by selecting \"Examine "
						+ "same cost swaps\".  Any nodes which can be swapped without changing "
						+ "the Event Score of the tree will be highlighted in blue.  If you select "
						+ "a node by clicking on it, any subtrees that it can be "
						+ "swapped with will be highlighted in pink.  You can swap the selected "
						+ "node with a highlighted subtree by clicking on the root of the "
						+ "subtree.\n"
						+ "\n "
						+ "IMPORTANT: Any time you select a new alternate optimal "
						+ "event history, Notung rebuilds the tree from the original "
						+ "optimization, and any same-cost swaps you have made will not be saved. "
						+ "" );
	}

	/**
	 * 0 means normal mode.
	 */
	public int getMode() {
		if ( swap_only_same_cost.isSelected() ) {
			return EXAMINE_WCC_ONLY_SAME_COST;
		}
		return 0;
	}

	/**
	 * Runs one resolution, or a rearrangement in an overriding panel, and exposes progress from
	 * the Notung instance it created.
	 */
	class ResolveTask {

		Notung notung;

		boolean done = false;

		/**
		 * This is to run the rearrangement algorithm on the ATVgraphic's tree
		 * and then set the ATVgraphic's tree to the optimal tree found by the
		 * algorithm.
		 * 
		 * @throws CompletelyStrongTreeException
		 * @throws MultifurcatingTreeException
		 */
		public boolean resolveAlgorithm( NotungOptions opt ) throws CompletelyStrongTreeException,
				MultifurcatingTreeException,
				CancelledException,
				NotMappedException,
				MalformedTreeException {

			// A new Notung instance per run, which getMax and getCurrent then read; before the
			// first run both return 0.
			notung = new Notung();

			notung.resetNumberOfRearrangementSteps(); 
			
			// Reconciliation must come first, because the algorithm and the loss nodes need the
			// species mapping.
			atvpanel.notungControl.reconciliationPanel.reconcile( atvpanel
					.getATVgraphic().getTree(),
					"Your gene tree must be reconciled before it can be " + ( rearranges() ? "rearranged." : "resolved." ),
					true,
					3 );

			// The algorithm changes a copy, and the displayed tree is replaced only when
			// setSelectedAlternateHistory builds history 0.
			Tree gTree = atvpanel.getATVgraphic().getTree().copyGeneTree();
			
			ND.debug("target species tree: " + gTree.getTargetSpeciesTree() );

			// Forces history limiting whatever the caller passed, so the odometer stops at
			// opt.max_histories; in resolving only polytomies are weak, whatever the threshold.
			opt.limit_histories = true;
			opt.resolve_polytomies = !rearranges();
			notung.rearrangementAlgorithm( gTree, ( opt ) );

			if ( atvpanel.getNotungControl().getOptions().add_loss_nodes ) {
				gTree.addLossNodes( opt );
			}
			atvpanel.getATVgraphic().getTree().setRTree( gTree );

			gTree.setHistoryList( createEventHistoryList( gTree, opt ) );
			// Both trees are marked, because updateInfo fills the combo only when the displayed
			// tree was most recently resolved (rearranged, on the rearrange tab).
			gTree.most_recent_rearrange_or_resolve = atvpanel.atvgraphic.tree.most_recent_rearrange_or_resolve =
					rearranges() ? Tree.MOST_RECENTLY_REARRANGED : Tree.MOST_RECENTLY_RESOLVED;

			// updateInfo fills event_history_list from the new RTree, and an empty list here means
			// the tree had no weak components.
			updateInfo();
			if ( event_history_list.size() == 0 ) {
				throw new CompletelyStrongTreeException(
						"This tree has no weak components!" );
			}
			// The first history is built without an undo entry; the single resolve (or rearrange)
			// entry follows.
			setSelectedAlternateHistory( 0, true, false );

			atvpanel.getNotungControl().getNotungHistoryModePanel()
					.getUndoStack().addHistory( rearranges() ? "Notung Rearrange" : "Notung Resolve Polytomies",
							true, ( rearranges() ? TreeEventType.Rearrange : TreeEventType.ResolvePolytomies ), opt );

			atvpanel.showWhole();
			atvpanel.getNotungControl().getNotungAssociationsModePanel()
					.reloadAllAnnotations();
			atvpanel.getNotungControl().getNotungReconciliationModePanel()
					.updateInfo();
			atvpanel.getATVgraphic().repaint();
			return true;
		}

		// Steps through the alternate combinations like an odometer,
		// collecting at most opt.max_histories of them.
		private Vector createEventHistoryList( Tree tree, NotungOptions opt ) {

			Vector histories = new Vector();
			int i = 0;
			int count = 0;
			int[] counters = tree.getCurrentAlternates();

			while ( i < counters.length && count < opt.max_histories ) {

				// Cloned because the same array is advanced in place on the next step.
				histories.add( counters.clone() );

				count++;
				for ( i = 0; i < tree.getAllWCCAlternates().size(); i++ ) {
					Vector v = tree.getWCCAlternates( i );
					counters[i]++;
					if ( counters[i] < v.size() ) {
						break;
					}
					counters[i] = 0;
				}
			}

			return histories;
		}

		public void cancel() {
			notung.cancel();
		}

		public int getMax() {
			if ( notung != null ) {
				return notung.getNumberOfRearrangementSteps();

			}
			return 0;
		}

		public int getCurrent() {
			if ( notung != null ) {
				return notung.getRearrangeProgress();
			} 
			return 0;
		}

		public boolean isDone() {
			return done;
		}

		/**
		 * Rejects runs that infer transfers, shows a wait cursor, and maps each failure to a
		 * dialog. It returns whether the algorithm finished.
		 */
		public boolean go( NotungOptions opt ) {

			boolean finished = false;

			String message = "";

			try {
				// Transfers cannot be inferred here, so the run is turned into a cancellation
				// before any work starts.
				if ( opt.inferTransfers() ) {
					atvpanel.showDialog( ErrorMessages.rearrange_transfer );
					throw new CancelledException(
							"Rearrange canceled, cannot infer transfer" );
				}

				atvpanel.setCursor( Cursor
						.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
				finished = resolveAlgorithm( opt );
			} catch ( NotMappedException e ) {
				message = "Gene tree is not reconciled." + e.getMessage();
			} catch ( CancelledException e ) {
				message = e.cancelledBy() + " was cancelled.";
			} catch ( CompletelyStrongTreeException e ) {
				message = e.getMessage();
				atvpanel.showDialog( rearranges() ? "Rearrangement Failed:\n" + message : ErrorMessages.resolve_no_poly );
			} catch ( MultifurcatingTreeException mfe ) {
				mfe.showError( atvpanel );
			} catch ( MalformedTreeException e ) {
				message = e.getMessage();
				atvpanel.showDialog( ErrorMessages.resolve_no_solution );
			} finally {
				// The finally block restores the cursor whether the run succeeded, failed or was
				// cancelled.
				atvpanel.setCursor( Cursor
						.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
			}
			// A failed run clears the RTree, so the following updateInfo disables the history
			// controls.
			if ( !finished ) {
				atvpanel.atvgraphic.tree.setRTree( null );
			}
			
			updateInfo();
			return finished;
		}
	}

	/**
	 * Thrown by resolveAlgorithm when no histories were produced, and caught in go, which shows a
	 * dialog.
	 */
	public class CompletelyStrongTreeException extends Exception {
		public CompletelyStrongTreeException( String string ) {
			super( string );
		}
	}

	public void nonBinarySettings() {

	}

	public void binarySettings() {

	}

	/**
	 * Reads the same checkbox as highlightFormerlyMultiEdges.
	 */
	public boolean highlightFormerlyMulti() {
		return highlight_former_multi.isSelected();
	}

}
