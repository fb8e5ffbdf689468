/*
 * Shows the tree's undo history as a single-selection list in a scroll pane. Picking an entry
 * rolls the undo stack back to that index and asks the associations, reconciliation, rearrange and
 * resolve panels to refresh. updateHistoryList refills the list from the stack's entries and
 * selects the newest one without triggering that rollback.
 */
package forester.atv;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class HistoryControl extends JScrollPane implements ActionListener,
		ListSelectionListener
{
	ATVpanel atvpanel;
	TreeUndoStack undoStack;

	JList historyList;

	
	public HistoryControl(ATVpanel atvp, TreeUndoStack stack)
	{
		this.atvpanel = atvp;

		undoStack = stack;
		
		// clearSelection is overridden to do nothing, so the list keeps its selected entry.
		historyList = new JList()
		{
			@Override
			public void clearSelection()
			{
				// do nothing...
			}
		};

		historyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		historyList.setLayoutOrientation(JList.VERTICAL);
		
		historyList.setVisibleRowCount(-1);

		historyList.getSelectionModel().addListSelectionListener(this);

		setViewportView(historyList);

		this.setPreferredSize(new Dimension(60, 60));
		
	}
	
	public void resetHistory()
	{
		// Start over with a fresh undo stack.
		undoStack = new TreeUndoStack(atvpanel);
		// The field itself is replaced, so getUndoStack returns this new stack from now on.
		undoStack.addFirstHistory();
	}
	

	public void valueChanged(ListSelectionEvent e)
	{
		// Acts only on the final event of a selection gesture, so the stack rolls back once per
		// pick.
		if (!e.getValueIsAdjusting())
		{
			int i = historyList.getSelectedIndex();
			undoStack.backToIndex(i);

			atvpanel.getNotungControl().getNotungAssociationsModePanel()
			.reloadAllAnnotations();
			
			atvpanel.getNotungControl().getNotungReconciliationModePanel()
			.updateInfo();

			atvpanel.getNotungControl().getNotungRearrangeModePanel()
			.updateInfo();

			atvpanel.getNotungControl().getNotungResolveModePanel()
			.updateInfo();


		}

	}
	public void actionPerformed(ActionEvent e)
	{
		
	}

	public void updateHistoryList(LinkedList undoList)
	{
		// The listener is detached while data and selection change, so selecting the last entry
		// does not call backToIndex; e.g. 5 entries select index 4.
		historyList.getSelectionModel().removeListSelectionListener(this);
		
		historyList.setListData(undoList.toArray());
		
		historyList.setSelectedIndex(undoList.size()-1);
		
		historyList.getSelectionModel().addListSelectionListener(this);
		
	}
	public TreeUndoStack getUndoStack()
	{
		return undoStack;
	}
}
