/*
 * Shows and edits the reconciliation settings kept in a shared NotungOptions object: the edge
 * weight threshold and the duplication, co-divergence, loss and transfer costs. The class runs in
 * two modes. The summary panel shows the current values as labels and has an Edit button. That
 * button opens a modal dialog holding a second, editable instance, which shares the same options
 * object and refers back to the summary. The dialog fills its text fields from the options and
 * records their texts as a backup. On Apply (the button or Enter) it validates the fields, writes
 * them into the options, refreshes the summary labels, closes and re-reconciles the tree, adding a
 * history entry when the threshold or a cost differs from the backup.
 */
package forester.atv;

import edu.cmu.cs.compbio.notung.NotungOptions;
import edu.cmu.cs.compbio.notung.TreeEventType;
import edu.cmu.cs.compbio.notung.throwables.ErrorMessages;
import edu.cmu.cs.compbio.notung.throwables.UnexpectedError;
import edu.cmu.cs.compbio.notung.throwables.UserWarnings;

import forester.tree.Tree;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

import lib.SpringUtilities;

/**
 * The _editable flag selects the mode: false for the summary, which builds only the "ne" labels
 * and the Edit button, and true for the dialog, which builds the text fields, checkbox and Apply
 * button; the widgets of the other mode stay null in each instance.
 */
public class NotungReconciliationOptions extends JPanel implements
        ActionListener, FocusListener, KeyListener {

    /**
     * These text fields exist only in the dialog instance; getCost parses their text with the
     * default locale's NumberFormat.
     */
    public JTextField threshold;
    public JTextField cD;
    public JTextField cCondD;
    public JTextField cL;
    public JTextField cTrans;
    public JTextField cHGT;
    private JCheckBox prune_ings;
    private JLabel loss_label;
    private JLabel duplication_label;
    private JLabel conditional_duplication_label;
    private JLabel transfer_label;
    private JLabel hgt_label;
    /**
     * Set true only by the three-argument constructor; the change checks throw UnexpectedError
     * when it is false, so they work only in the dialog.
     */
    boolean _editable = false;
    /**
     * The summary and its dialog hold the same object, so values written by the dialog's Apply are
     * at once what the summary reads when it refreshes its labels.
     */
    private NotungOptions _opts;
    /**
     * The summary panel that opened this dialog; it stays null in the summary itself, and
     * applyChanges relies on it being set.
     */
    NotungReconciliationOptions _parentOptions;
    private ATVpanel atvpanel;
    /**
     * Assigned by the Edit handler after construction, then disposed and cleared by applyChanges.
     */
    private JDialog _dialog;
    /**
     * Field texts taken once, right after the dialog is filled; the change checks compare strings,
     * so a field showing "1.0" that is retyped as "1" counts as changed even though the value is
     * equal.
     */
    private String backup_t, backup_d, backup_cd, backup_tr, backup_l, backup_hgt;
    private boolean backup_infer_t, backup_prune_t;
    private JLabel costs_label_ne, threshold_ne, duplication_cost_ne,
            conditional_duplication_cost_ne, losses_ne, transfer_cost_ne, hgt_ne;
    /**
     * Prefixes for the summary labels; the value is appended to them and the result may then be
     * shortened to fit.
     */
    private String threshold_ne_string = "Edge Weight Threshold: ";
    private String duplication_cost_ne_string = "Duplications: ";
    private String conditional_duplication_cost_ne_string = "Co-Divergences: ";
    private String losses_ne_string = "Losses: ";
    private String transfer_cost_ne_string = "Transfers: ";
    private String hgt_ne_string = "HGT: "; 
    /**
     * Captions for the dialog's text fields.
     */
    private String threshold_e_string = "Edge Weight Threshold: ";
    private String duplication_e_string = "Duplication Cost: ";
    private String conditional_duplication_e_string = "Co-Divergences Cost: ";
    private String loss_e_string = "Loss Cost: ";
    private String transfer_e_string = "Transfer Cost: ";
    private String hgt_e_string = "Horizontal Gene Transfer Cost: ";

    /**
     * Builds the labels first, because copyParametersFromOptionsToNotungWindow writes into them
     * and may compute a percentage threshold from atvpanel's tree.
     */
    NotungReconciliationOptions( final NotungOptions opts,
                                 final ATVpanel atvp ) {
        initializeOptionsPanel( opts, atvp );
        copyParametersFromOptionsToNotungWindow();
    }

    /**
     * Order matters: the fields must exist before they are filled, and the backup must be taken
     * after filling so that it holds the values shown when the dialog opens.
     */
    NotungReconciliationOptions( final NotungOptions opts,
                                 final ATVpanel atvp,
                                 final NotungReconciliationOptions parentOptions ) {
        _parentOptions = parentOptions;
        _editable = true;
        initializeOptionsDialog( opts, atvp );
        copyParametersFromOptionsToDialog();
        recordBackupParameters();
    }

    /**
     * actionPerformed hands the tree this result rather than the shared _opts object.
     */
    public NotungOptions getCopyOfOptions() {
        return _opts.copy();
    }

    /**
     * Returns the shared object itself, so changes made through it reach both the summary and any
     * dialog.
     */
    public NotungOptions getRealOptions() {
        return _opts;
    }

    /**
     * These four setters change only species_tag; neither the labels nor the text fields are
     * refreshed.
     */
    public void setToSwissProt() {
        _opts.species_tag = 2;
    }

    public void setToNHX() {
        _opts.species_tag = 4;
    }

    public void setToGuessSpecies() {
        _opts.species_tag = 5;
    }

    public void setToSpeciesStartsGeneName() {
        _opts.species_tag = 1;
    }

    /**
     * Get a flag indicating the format of the species assignment.
     *
     * @return the species tag location stored in the options
     */
    public int getSpeciesTagLocation() {
        return _opts.species_tag;
    }

    /**
     * Get the location of an edge weight attribute.
     *
     * @return the edge weight location stored in the options
     */
    public int getEdgeweightLocation() {
        return _opts.bootstrap_as;
    }

    /**
     * Writes bootstrap_as only; nothing on screen is updated.
     */
    public void setEdgeweightLocation( final int location ) {
        _opts.bootstrap_as = location;
    }

    /**
     * Receives events from the Prune checkbox, the text fields, and the Edit and Apply buttons.
     * Every path that doesn't return early ends by giving the tree a copy of the options,
     * resetting the selection and redrawing.
     */
    public void actionPerformed( final ActionEvent e ) {
        if ( e.getSource() == prune_ings && prune_ings.isSelected() ) {
            System.out.println( "prune_ing just selected and is true" );
            // Pruning requires a fully binary gene tree and, if a target species tree is attached,
            // a binary one too; otherwise the box is cleared and the early return also skips the
            // redraw at the end.
            if ( !atvpanel.atvgraphic.tree.isCompletelyBinary()
                    || ( atvpanel.atvgraphic.tree.getTargetSpeciesTree() != null && !atvpanel.atvgraphic.tree
                    .getTargetSpeciesTree().isCompletelyBinary() ) ) {
                UserWarnings.showError( atvpanel,
                        "Pruning can happen whenever you want such that a species tree exists." );
                prune_ings.setSelected( false );
                return;
            }
            // The option changes at once, before Apply, and the refill overwrites any unapplied
            // edits in the text fields with the values stored in the options.
            _opts.prune_ings = true;
            copyParametersFromOptionsToDialog();
        }
        if ( e.getSource() == prune_ings && !prune_ings.isSelected() ) {
            System.out.println( "prune_ing just deselected" );
            _opts.prune_ings = false;
            copyParametersFromOptionsToDialog();
        }
        if ( "edit".equals( e.getActionCommand() ) ) {
            // Edit exists only on the summary panel, so this branch should never run in a dialog
            // instance.
            if ( _editable ) {
                throw new UnexpectedError( "clicked the Edit button, but _editable is already true!" );
            }
            // The cast requires the summary's top-level window to be an ATVjframe. Because the
            // dialog is modal, setVisible blocks, so the redraw below runs only after the dialog
            // has closed.
            final JDialog newDialog = new JDialog( ( ATVjframe ) atvpanel.getTopLevelAncestor(), true );
            final NotungReconciliationOptions nro = new NotungReconciliationOptions( _opts, atvpanel, this );
            newDialog.getContentPane().add( nro );
            newDialog.pack();
            // Must be set before setVisible, since the modal call blocks and applyChanges disposes
            // this dialog through the field.
            nro._dialog = newDialog;
            newDialog.setLocationRelativeTo( costs_label_ne );
            newDialog.setVisible( true );
        }
        if ( "apply".equals( e.getActionCommand() ) ) {
            applyChanges();
        }
        atvpanel.getATVgraphic().tree.setRearrangementInfo( getCopyOfOptions() );
        atvpanel.getATVgraphic().resetSelectionPointers();
        atvpanel.showWhole();
        atvpanel.getATVgraphic().repaint();
    }

    /**
     * The four history warnings only inform and never stop the apply. A failed validation or parse
     * returns with the dialog still open and the options untouched.
     */
    private void applyChanges() {
        if ( !_editable ) {
            throw new UnexpectedError( "clicked the Apply button, but _editable is false!" );
        }
// don't rearrange a tree with more than one associated threshold!
        if ( hasThresholdChanged()
                && atvpanel.getNotungControl().getNotungHistoryModePanel().getUndoStack()
                .hasTreeEventOccurred( TreeEventType.Rearrange ) ) {
            // Shown when the threshold text differs from its backup and the undo stack already
            // holds a Rearrange event; execution continues.
            UserWarnings
                    .showError( atvpanel,
                            "This gene tree has been previously rearranged " +
                                    "with a particular Edge Weight Threshold.  If you wish to change " +
                                    "the threshold for this tree, you should go back in the tree " +
                                    "history to before it was rearranged, and rearrange it again " +
                                    "with the desired Threshold." );
        }

        // if resolution changes that have already been made, warn user
        if ( haveCostsChanged()
                && atvpanel.getNotungControl().getNotungHistoryModePanel().getUndoStack()
                .hasTreeEventOccurred( TreeEventType.ResolvePolytomies ) ) {
            UserWarnings
                    .showError( atvpanel,
                            "This gene tree has been previously resolved " +
                                    "with particular costs.  If you wish to change the costs for this " +
                                    "tree, you should go back in the tree history to before " +
                                    "it was resolved, and resolve it again with the desired costs." );
        }
// warn the user that changes may be necessary!
        if ( haveCostsChanged()
                && atvpanel.getNotungControl().getNotungHistoryModePanel().getUndoStack()
                .hasTreeEventOccurred( TreeEventType.Rearrange ) ) {
            UserWarnings
                    .showError( atvpanel,
                            "This gene tree has been previously rearranged " +
                                    "with particular costs.  If you wish to change the costs for this " +
                                    "tree, you may wish to re-analyze the tree with the new cost " +
                                    "settings." );
        }
// warn the user that changes may be necessary!
        if ( haveCostsChanged()
                && atvpanel.getNotungControl().getNotungHistoryModePanel().getUndoStack()
                .hasTreeEventOccurred( TreeEventType.RunRootingAlgorithm ) ) {
            UserWarnings
                    .showError( atvpanel,
                            "Notung's Rooting analysis has been previously " +
                                    "run on this gene tree.  If you wish to change the costs for this " +
                                    "tree, you may wish to re-analyze the tree with the new cost " +
                                    "settings." );
        }
        try {
            // reject non-positive threshold, duplication and transfer values and a negative co-divergence cost
            if ( getCost( threshold ) <= 0 || getCost( cD ) <= 0 || getCost( cTrans ) <= 0 ||
                    getCost( cCondD ) < 0 ) {
                // Example: a threshold of "0" or a co-divergence cost of "-1" is rejected here,
                // while a co-divergence cost of "0" passes. The loss field isn't range-checked.
                JOptionPane.showMessageDialog( atvpanel.getTopLevelAncestor(), ErrorMessages.invalid_cost_value );
                return;
            }
            // The options are written before the parent refreshes, because the parent's labels
            // read from the shared object.
            copyParametersFromDialogToOptions();
            _parentOptions.copyParametersFromOptionsToNotungWindow();
        }
        catch ( final ParseException e1 ) {
            JOptionPane.showMessageDialog( atvpanel.getTopLevelAncestor(), ErrorMessages.invalid_cost_value );
            return;
        }
        // Disposing ends the modal wait in the summary's Edit handler, which then goes on to its
        // own redraw.
        _dialog.dispose();
        _dialog = null;
        // The boolean result is stored in the history entry added below.
        final boolean reconciled = atvpanel.notungControl.reconciliationPanel.reReconcile( atvpanel.atvgraphic.tree,
                false,
                "have just changed parameter values",
                1 );
        // Compares field texts with the backup, which writing the options doesn't affect. Toggling
        // only Prune adds no history entry, because neither check looks at the checkbox.
        if ( hasThresholdChanged() || haveCostsChanged() ) {
            atvpanel.getNotungControl().getNotungHistoryModePanel().getUndoStack()
                    .addHistory( "Changed Parameter Values", reconciled, TreeEventType.ChangeParameters, _opts );
        }
        // A zero loss cost can get this far because the loss field has no range check.
        if ( ( _opts.cLambda == 0.0 ) || ( _opts.cDelta == 0.0 ) ) {
            atvpanel.showDialog( ErrorMessages.cLoss_zero );
        }
    }

    /**
     * NumberFormat.parse reads the longest leading number and ignores the rest, so "2abc" gives 2,
     * while an empty or non-numeric text throws ParseException. Grouping follows the default
     * locale, for example "1,000" gives 1000 in a US locale.
     */
    public double getCost( final JTextField field ) throws ParseException {
        return NumberFormat.getNumberInstance().parse( field.getText() ).doubleValue();
    }

    /**
     * Children are laid out in 7 rows of one column in the order they are added: threshold,
     * heading, duplication, transfer, co-divergence, losses and the Edit button. Adding or
     * removing a row means changing that count.
     */
    private void initializeOptionsPanel( final NotungOptions opts, final ATVpanel atvp ) {
        _opts = opts;
        atvpanel = atvp;
        setLayout( new SpringLayout() );
        threshold_ne = new JLabel( "", SwingConstants.TRAILING );
        atvpanel.prefs().addJL( threshold_ne, this );
        // The leading spaces widen this heading, and its width is the limit shortenJLabelText cuts
        // every value label down to.
        costs_label_ne =
                new JLabel( "                        Costs/Weights:", SwingConstants.TRAILING );
        atvpanel.prefs().addJL( costs_label_ne, this );
        costs_label_ne.setFont( atvpanel.prefs().jlbold_font );
        duplication_cost_ne = new JLabel( "", SwingConstants.TRAILING );
        atvpanel.prefs().addJL( duplication_cost_ne, this );
        transfer_cost_ne = new JLabel( "", SwingConstants.TRAILING );
        atvpanel.prefs().addJL( transfer_cost_ne, this );
        conditional_duplication_cost_ne = new JLabel( "", SwingConstants.TRAILING );
        atvpanel.prefs().addJL( conditional_duplication_cost_ne, this );
        losses_ne = new JLabel( "", SwingConstants.TRAILING );
        atvpanel.prefs().addJL( losses_ne, this );
        final JButton editButton = new JButton( "Edit Values" );
        editButton.setActionCommand( "edit" );
        editButton.addActionListener( this );
        atvpanel.prefs().addJB( editButton, this, null );
        SpringUtilities.makeCompactGrid( this, 7, 1, 5, 5, 5, 2 );
    }

    /**
     * The 11 grid rows match the caption and field pairs for threshold, duplication, transfer,
     * co-divergence and loss, followed by the Apply button.
     */
    private void initializeOptionsDialog( final NotungOptions opts, final ATVpanel atvp ) {
        _opts = opts;
        atvpanel = atvp;
        setLayout( new SpringLayout() );
// initialize all the textfields:
        threshold = new JTextField();
        atvpanel.prefs().setJBFont( threshold );
        cD = new JTextField();
        cD.setColumns( 2 );
        atvpanel.prefs().setJBFont( cD );
        cCondD = new JTextField();
        cCondD.setColumns( 2 );
        atvpanel.prefs().setJBFont( cCondD );
        cTrans = new JTextField();
        cTrans.setColumns( 2 );
        atvpanel.prefs().setJBFont( cTrans );
        cL = new JTextField();
        cL.setColumns( 2 );
        atvpanel.prefs().setJBFont( cL );
// title of threshold and corresponding textfield
        final JLabel threshold_label = new JLabel( threshold_e_string, SwingConstants.TRAILING );
        threshold_label.setLabelFor( threshold );
        atvpanel.prefs().addJL( threshold_label, this );
        add( threshold );
        threshold.setEditable( true );
        threshold.addActionListener( this );
        threshold.addFocusListener( this );
        threshold.setMaximumSize( new Dimension( 10, 10 ) );
        threshold.setHorizontalAlignment( SwingConstants.TRAILING );
// title of duplication cost and textbox
        duplication_label = new JLabel( duplication_e_string, SwingConstants.TRAILING );
        duplication_label.setLabelFor( cD );
        atvpanel.prefs().addJL( duplication_label, this );
        add( cD );
        cD.setEditable( true );
        cD.addActionListener( this );
        cD.addFocusListener( this );
        cD.setMaximumSize( new Dimension( 10, 10 ) );
        cD.setHorizontalAlignment( SwingConstants.TRAILING );
        prune_ings = new JCheckBox();
        atvpanel.prefs().setJBFont( prune_ings );
        prune_ings.setText( "Prune" );
        prune_ings.setEnabled( true );
        prune_ings.setHorizontalAlignment( SwingConstants.TRAILING );
// title of transfer cost and corresponding textbox
        transfer_label = new JLabel( transfer_e_string, SwingConstants.TRAILING );
        transfer_label.setLabelFor( cTrans );
        atvpanel.prefs().addJL( transfer_label, this );
        add( cTrans );
        cTrans.setEditable( true );
        cTrans.addActionListener( this );
        cTrans.addFocusListener( this );
        cTrans.setMaximumSize( new Dimension( 10, 10 ) );
        cTrans.setHorizontalAlignment( SwingConstants.TRAILING );
// title of conditional_duplications cost and textfield
        conditional_duplication_label =
                new JLabel( conditional_duplication_e_string, SwingConstants.TRAILING );
        conditional_duplication_label.setLabelFor( cCondD );
        atvpanel.prefs().addJL( conditional_duplication_label, this );
        add( cCondD );
        cCondD.setEditable( true );
        cCondD.addActionListener( this );
        cCondD.addFocusListener( this );
        cCondD.setMaximumSize( new Dimension( 10, 10 ) );
        cCondD.setHorizontalAlignment( SwingConstants.TRAILING );
// title of loss_cost and corresponding textfield
        loss_label = new JLabel( loss_e_string, SwingConstants.TRAILING );
        loss_label.setLabelFor( cL );
        atvpanel.prefs().addJL( loss_label, this );
        add( cL );
        cL.setEditable( true );
        cL.addActionListener( this );
        cL.addFocusListener( this );
        cL.setMaximumSize( new Dimension( 10, 10 ) );
        cL.setHorizontalAlignment( SwingConstants.TRAILING );
// only create the button if we are a dialog; otherwise no need!
        final JButton applyButton = new JButton( "Apply Changes" );
        applyButton.setActionCommand( "apply" );
        // The key listener makes Enter pressed while the button has focus call applyChanges
        // through keyPressed. The mnemonic also makes Alt+Enter click it.
        applyButton.addKeyListener( this );
        applyButton.addActionListener( this );
        applyButton.setMnemonic( KeyEvent.VK_ENTER );
        atvpanel.prefs().addJB( applyButton, this, null );
// Actually perform the layout
        SpringUtilities.makeCompactGrid( this, 11, 1, 5, 5, 5, 2 );
    }

    /**
     * Does nothing if no tree is loaded. When the static weak_edges_for_png flag is set, it also
     * recomputes the threshold of the static options that flag refers to.
     */
    private void setEdgeweightToPercentageInOptions() {
        if ( atvpanel.getATVgraphic().getTree() != null ) {
            final double percentageThreshold =
                    atvpanel.getATVgraphic().getTree().calculatePercentageThreshold( _opts );
            _opts.setThreshold( percentageThreshold );
            if ( NotungOptions.weak_edges_for_png ) {
                final Tree tree = atvpanel.getATVgraphic().getTree();
                final double percentageWEThreshold =
                        tree.calculatePercentageThreshold( NotungOptions.weak_edges_for_png_options );
                NotungOptions.weak_edges_for_png_options.setThreshold( percentageWEThreshold );
            }
        }
    }

    /**
     * Set the edge weight threshold to a percentage threshold calculated from the current tree.
     */
    public void setEdgeweightToPercentage() {
        // Refreshes whichever view this instance owns: text fields for the dialog, labels for the
        // summary.
        setEdgeweightToPercentageInOptions();
        if ( _editable ) {
            copyParametersFromOptionsToDialog();
        }
        else {
            copyParametersFromOptionsToNotungWindow();
        }
// Repaint so that the information takes effect right away.
        repaint();
    }

    public void focusGained( final FocusEvent e ) {
    }

    public void focusLost( final FocusEvent e ) {
    }

    /**
     * Record the parameters just in case of a need to back up.
     */
    private void recordBackupParameters() {
        // Called only from the dialog constructor, so later comparisons are always against the
        // values shown when the dialog opened.
        backup_t = threshold.getText();
        backup_d = cD.getText();
        backup_cd = cCondD.getText();
        backup_tr = cTrans.getText();
        backup_prune_t = prune_ings.isSelected();
        backup_l = cL.getText();
    }

    /**
     * Have the costs changed since the last backup?
     */
    private boolean haveCostsChanged() {
        // Set report_change to true to print which field differed.
        final boolean report_change = false; // for testing
        if ( !_editable ) {
            throw new UnexpectedError( "Cannot call haveParametersChanged " +
                    "if this is not a dialog." );
        }
        // Returns at the first differing field, in the order duplication, co-divergence, transfer,
        // loss.
        if ( backup_d != null && !backup_d.equals( cD.getText() ) ) {
            if ( report_change ) {
                System.out.println( "cost dups changed" );
            }
            return true;
        }
        if ( backup_cd != null && !backup_cd.equals( cCondD.getText() ) ) {
            if ( report_change ) {
                System.out.println( "cost cond dups changed" );
            }
            return true;
        }
        if ( backup_tr != null && !backup_tr.equals( cTrans.getText() ) ) {
            if ( report_change ) {
                System.out.println( "cost transfer changed" );
            }
            return true;
        }
        if ( backup_l != null && !backup_l.equals( cL.getText() ) ) {
            if ( report_change ) {
                System.out.println( "cost losses changed" );
            }
            return true;
        }
        return false;
    }

    /**
     * Has the threshold parameter changed since the last backup?
     */
    private boolean hasThresholdChanged() {
        final boolean report_change = false; // for testing
        if ( !_editable ) {
            throw new UnexpectedError( "Cannot call haveParametersChanged " +
                    "if this is not a dialog." );
        }
        // In the dialog, threshold text comes from String.valueOf of a double, so typing the same
        // number in another form still counts as a change.
        if ( backup_t != null && !backup_t.equals( threshold.getText() ) ) {
            if ( report_change ) {
                System.out.println( "threshold changed: " + backup_t +
                        " to " + threshold.getText() );
            }
            return true;
        }
        return false;
    }

    /**
     * Has infer transfers parameter changed; currently always reports no change.
     */
    private boolean hasInferTransChanged() {
        final boolean report_change = false; // for testing
        if ( !_editable ) {
            throw new UnexpectedError( "Cannot call haveParametersChanged " +
                    "if this is not a dialog." );
        }
        return false;
    }

    /**
     * Uses the summary labels, which are null in a dialog instance, so this belongs on the summary
     * panel only.
     */
    public void setOptions( final NotungOptions opts ) {
        _opts = opts;
        copyParametersFromOptionsToNotungWindow();
    }

    /**
     * String.valueOf writes doubles such as "2.0". Disabled loss and transfer fields are still
     * parsed and stored on Apply, and the transfer value must still be positive.
     */
    private void copyParametersFromOptionsToDialog() {
        threshold.setText( String.valueOf( _opts.getThreshold() ) );
        cL.setText( String.valueOf( _opts.cLambda ) );
        cL.setEnabled( _opts.infer_losses );
        loss_label.setEnabled( _opts.infer_losses );
        cD.setText( String.valueOf( _opts.cDelta ) );
        cCondD.setText( String.valueOf( _opts.cCondDelta ) );
        cTrans.setText( String.valueOf( _opts.cTrans ) );
        cTrans.setEnabled( _opts.infer_transfers );
        transfer_label.setEnabled( _opts.infer_transfers );
        prune_ings.setSelected( _opts.prune_ings );
    }

    /**
     * Must run after setText, because it measures the label's current text. Example: if "Losses:
     * 12.5" is too wide, it tries "Losses: 12..." and then "Losses: 12..", dropping one character
     * per loop until the width fits the model's.
     */
    private void shortenJLabelText( final JLabel modify, final JLabel model ) {
        String temp_text = modify.getText();
        final int target_width =
                model.getFontMetrics( model.getFont() ).stringWidth( model.getText() );
        int current_width =
                modify.getFontMetrics( modify.getFont() ).stringWidth( modify.getText() );
        while ( current_width > target_width ) {
            temp_text = temp_text.substring( 0, temp_text.length() - 1 );
            modify.setText( temp_text + ".." );
            current_width =
                    modify.getFontMetrics( modify.getFont() ).stringWidth( modify.getText() );
        }
    }

    /**
     * The first time it runs with no user-set threshold, it writes a computed percentage into the
     * options, which changes the shared object.
     */
    private void copyParametersFromOptionsToNotungWindow() {
        if ( !_opts.threshold_has_been_set ) {
            setEdgeweightToPercentageInOptions();
        }
        threshold_ne.setText( threshold_ne_string + _opts.getThreshold() );
        shortenJLabelText( threshold_ne, costs_label_ne );
        losses_ne.setText( losses_ne_string + _opts.cLambda );
        shortenJLabelText( losses_ne, costs_label_ne );
        losses_ne.setEnabled( _opts.infer_losses );
        duplication_cost_ne.setText( duplication_cost_ne_string + _opts.cDelta );
        shortenJLabelText( duplication_cost_ne, costs_label_ne );
        transfer_cost_ne.setText( transfer_cost_ne_string + _opts.cTrans );
        shortenJLabelText( transfer_cost_ne, costs_label_ne );
        transfer_cost_ne.setEnabled( _opts.infer_transfers );
        conditional_duplication_cost_ne.setText( conditional_duplication_cost_ne_string +
                _opts.cCondDelta );
        shortenJLabelText( conditional_duplication_cost_ne, costs_label_ne );
    }

    /**
     * The loss field, the only one applyChanges does not validate first, is parsed before anything
     * is written, so a ParseException leaves the options unchanged.
     */
    private void copyParametersFromDialogToOptions() throws ParseException {
        final double loss = getCost( cL );
        _opts.setThreshold( getCost( threshold ) );
        // Once this flag is set, copyParametersFromOptionsToNotungWindow no longer replaces the
        // threshold with a computed percentage.
        _opts.threshold_has_been_set = true;
        _opts.cLambda = loss;
        // applyChanges has already parsed these four fields successfully, so once the loss field
        // parses, the remaining calls don't throw and the options are never left half written.
        _opts.cDelta = getCost( cD );
        _opts.cCondDelta = getCost( cCondD );
        _opts.cTrans = getCost( cTrans );
        _opts.prune_ings = prune_ings.isSelected();
    }

    public void keyTyped( final KeyEvent e ) {
    }

    /**
     * Enter applies the changes, just as clicking Apply does, including validation and closing the
     * dialog.
     */
    public void keyPressed( final KeyEvent e ) {
        if ( e.getKeyCode() == KeyEvent.VK_ENTER ) {
            applyChanges();
        }
    }

    public void keyReleased( final KeyEvent e ) {
    }
}
