/*
 * Builds a panel holding one HistoryControl, which is given a new TreeUndoStack bound to the ATV
 * panel. Both undo-stack access and history reset go through that control, and the focus callbacks
 * do nothing.
 */
package forester.atv;

import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class NotungHistoryPanel extends JPanel implements
        FocusListener {
    ATVpanel atvpanel;

    ATVNotungControl notung_control;
    HistoryControl history_control;
    int AutoSelectListItem = 0;
    JButton undoAction;
    JButton redoAction;
    final static int GAP = 10;

    NotungHistoryPanel(ATVpanel atvp, ATVNotungControl atvnc) {
        notung_control = atvnc;
        atvpanel = atvp;
        TreeUndoStack undo_stack = new TreeUndoStack(atvpanel);

        setLayout(new GridLayout(1, 2));

        history_control = new HistoryControl(atvp, undo_stack);
        add(history_control);



    }

    /**
     * Reads the stack back from the history control, since this panel keeps no field of its own
     * for it.
     */
    public TreeUndoStack getUndoStack() {
        return history_control.getUndoStack();
    }

    public HistoryControl getHistoryControl() {
        return history_control;
    }

    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
    }

    /**
     * Delegates entirely to the history control.
     */
    public void resetHistory() {
        this.getHistoryControl().resetHistory();
    }

}
