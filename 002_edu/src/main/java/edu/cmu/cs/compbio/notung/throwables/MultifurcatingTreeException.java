/*
 * A checked exception for non-binary trees, bundled with the fixed message texts for those cases
 * and three ways to show its message over an ATVpanel. showError only informs the user.
 * showCancelableError returns whatever the panel's cancelable dialog returns. showOptionsError
 * asks the user to choose and turns a Cancel choice into a CancelledException. All three pass the
 * message through NotungOptions.formatMessage first.
 */
package edu.cmu.cs.compbio.notung.throwables;

import edu.cmu.cs.compbio.notung.NotungOptions;

import forester.atv.ATVpanel;

import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class MultifurcatingTreeException extends Exception {
  
    public static final String nb_nb_reconcile_message = "The selected gene and species trees are both non-binary. Notung cannot reconcile a non-binary gene tree with a non-binary species tree.  This can be addressed by editing either the species tree or the gene tree, using a text editor or tree editing program (such as TreeView) to make one of the trees binary.  Please see the Manual (Chapter 4: Non-Binary Trees) for more information.";
    public static final String species_multi_rearrange_message = "The selected species tree is non-binary. Notung's Rearrange and Resolve functions require binary, rooted species trees.  Please edit your tree before proceeding. See the Manual (Chapter 4: Non-Binary Trees; Appendix B: Building A Species Tree) for more information.";
    public static final String species_multi_transfer_message = "The selected species tree is non-binary. Notung's transfer algorithm requires a binary, rooted species tree.  Please edit your tree before proceeding. See the Manual (Chapter xx: Transfer Algorithm; Appendix B: Building A Species Tree) for more information.";        
    public static final String gene_multi_transfer_message = "This gene tree is non-binary. Notung's transfer algorithm requires a binary, rooted gene tree.  Please edit your tree before proceeding. See the Manual (Chapter xx: Transfer Algorithm; Section 4: Non-Binary Trees) for more information.";
    /**
     * Both of these texts describe a trifurcation at the root of an otherwise binary tree: one
     * asks the user to root the tree by clicking an edge, and the other warns that Notung's
     * diagnostics will be affected.
     */
    public static final String rooting_gtnb_transfer_message =  "This tree has a trifurcation at its root, but is otherwise binary. Many tree reconstruction programs use this format to represent an unrooted binary gene tree.  If this tree is actually an unrooted binary tree, Please root it in rooting panel by clicking on an edge";
    public static final String reconcile_putative_unrooted_binary_genetree = "This tree has a trifurcation at its root, but is otherwise binary. Many tree " +
        "reconstruction programs use this format to represent an unrooted binary gene tree.  " +
        "If this tree is actually an unrooted binary tree, failing to root this tree will "+
        "affect Notung's diagnostics.  See Chapter 6: Rooting Mode, in the Notung Manual for" +
        "more information.";
    
    public MultifurcatingTreeException() {
        super();
    }
    public MultifurcatingTreeException(String message) {
        super(message);
    }
    public MultifurcatingTreeException(Exception cause) {
        super(cause);
    }
    public MultifurcatingTreeException(String message, Exception cause) {
        super(message, cause);
    }
    /**
     * Notifies the user of this error by showing an ATVPanel dialog
     * box.
     * @param atvPanel the panel to show the notification over.
     */
    public void showError(ATVpanel atvPanel) {
        atvPanel.showDialog("Multifurcating Tree Warning",
                NotungOptions.formatMessage(this.getMessage()));
    }
    /**
     * The dialog's result is returned unchanged, so the caller decides what each value means.
     */
    public int showCancelableError(ATVpanel atvPanel) {
        return atvPanel.showCancelableDialog("Multifurcating Tree Warning",
                NotungOptions.formatMessage(this.getMessage()));
    }
    public void showOptionsError(ATVpanel atvPanel) throws CancelledException {
        // Cancel comes first, so its index 0 is what the check below treats as cancelling.
        // Choosing Proceed, or closing the dialog (JOptionPane.CLOSED_OPTION, -1), lets the method
        // return normally.
        Object[] options = {"Cancel", "Proceed"};
        String message = NotungOptions
                .formatMessage(this.getMessage())
                        + "\n\nDo you wish to proceed?";
        // Because a custom options array is passed, JOptionPane shows those two buttons and
        // returns the index of the one chosen; options[0] makes Cancel the default.
        int n = JOptionPane.showOptionDialog(atvPanel, message,
                "Multifurcating Tree Warning", JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE, null, options, options[0]);
        // Throwing here means a normal return always signals that the user chose to proceed.
        if (n == 0) {
            throw new CancelledException("Reconciliation Cancelled");
        }
    }
}
