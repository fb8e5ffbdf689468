/*
 * Builds a colour-chooser form for creating or editing a named annotation. The user picks a
 * colour, enters a title and chooses whether nodes are added from a comma-delimited list or
 * selected by hand. The constructor fills the fields from the given association and strips the
 * chooser down to its first panel. actionPerformed, wired to the dialog's buttons, writes the
 * colour, title and list back into that association and asks the associations panel to reload and
 * redraw. After the dialog closes, cancelled() and isDataGood() report how it ended.
 */
package forester.atv;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.border.TitledBorder;
import javax.swing.colorchooser.AbstractColorChooserPanel;

import lib.SpringUtilities;

public class AssociationsChooser extends JColorChooser implements ActionListener
{
	NotungAssociation association;

	static final int GAP = 10;
	
	/**
	 * Turns false only when OK is pressed with an empty title, and is set true again by a
	 * successful OK or by any other command.
	 */
	boolean dataIsGood;
	/**
	 * Starts true and is cleared only by a successful OK, so closing the dialog any other way
	 * reads as a cancel.
	 */
	boolean cancelled;
	
	public JRadioButton manually_select_nodes_radio_button;
	public JRadioButton search_on_regex_radio_button;

	JTextField regExStringField;
	JTextField annotationTitleField;
	
	JDialog colorDialog;
	
	ATVpanel atvpanel;
	NotungAssociationsModePanel assocpanel;
	boolean isNewAnnotation;

	AssociationsChooser(NotungAssociation assoc, ATVpanel atvp, NotungAssociationsModePanel assocPanel, boolean isNewAnnotation)
	{
		super();
		
		setColor(255, 0, 0);
		
		this.isNewAnnotation = isNewAnnotation;
		
		assocpanel = assocPanel;

		atvpanel = atvp;
		
		association = assoc;
		
		AbstractColorChooserPanel[] chooserPanels = this.getChooserPanels();
		
		dataIsGood = true;
		cancelled = true; 

		// Both removals index the array taken before either one, so the panels at original
		// positions 1 and 2 go and only the first remains.
		this.removeChooserPanel(chooserPanels[1]);
		this.removeChooserPanel(chooserPanels[2]);
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		
		JPanel namePanel = new JPanel(new SpringLayout());
		JPanel nodesPanel = new JPanel(new SpringLayout());
		
		
		
		
		JLabel emptyCell = new JLabel();
		manually_select_nodes_radio_button = new JRadioButton("I want to manually select the nodes and subgroups to add");
		search_on_regex_radio_button = new JRadioButton("Use this comma delimited list to add nodes");
		
		
		JLabel titlePrompt = new JLabel("Please enter a title for the annotation");

		if (association != null)
		{
			regExStringField 		= new JTextField(association.getRegExString());
			annotationTitleField	= new JTextField (association.getAnnotationName());
			// Starts the chooser at the association's stored colour, replacing the red set above.
			chooserPanels[0].getColorSelectionModel().setSelectedColor(assoc.associationColor);
		}
		else
			regExStringField = new JTextField();
			
		
		regExStringField.setColumns(14);
		
		namePanel.add(titlePrompt);
		namePanel.add(annotationTitleField);
		
		nodesPanel.add(manually_select_nodes_radio_button);
		nodesPanel.add(emptyCell);
		nodesPanel.add(search_on_regex_radio_button);
		nodesPanel.add(regExStringField);
		
		
		
		TitledBorder nameBorder  = BorderFactory.createTitledBorder("Annotation Name");
		TitledBorder nodesBorder = BorderFactory.createTitledBorder("Nodes To Annotate");

		
		namePanel.setBorder(nameBorder);
		nodesPanel.setBorder(nodesBorder);
		
		// The list option is the default.
		search_on_regex_radio_button.setSelected(true);

		
		ButtonGroup group = new ButtonGroup();
		
		group.add(manually_select_nodes_radio_button);
		group.add(search_on_regex_radio_button);
		
		
		
		
		
		SpringUtilities.makeCompactGrid(namePanel, 1, 2, 		//rows, cols
				GAP, GAP,		//initX, initY
				GAP, 5);		//xPad, yPad
		
		
		// emptyCell fills the cell after the manual button, so the list button and its
		// field share the second row.
		SpringUtilities.makeCompactGrid(nodesPanel, 2, 2, 		//rows, cols
				GAP, GAP,		//initX, initY
				GAP, 5);		//xPad, yPad
		
		
		add(namePanel);
		add(nodesPanel);

	}

	public boolean cancelled()
	{
		return cancelled;
	}
	
	
	public void setDialog(JDialog jd)
	{
		colorDialog = jd;
	}

	public void setDialogCloseMethod(int closeMethod)
	{
		colorDialog.setDefaultCloseOperation(closeMethod);
	}
	public JDialog getDialog()
	{
		return colorDialog;
	}

	
	public boolean isDataGood()
	{
		return dataIsGood;
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("OK"))
		{
			// An empty title rejects the OK without touching the association; cancelled keeps its
			// previous value.
			if (annotationTitleField.getText().length() <= 0)
			{
				dataIsGood = false;
				return;
			}
			
			association.setAnnotationColor(getColor());
			association.setAnnotationName(annotationTitleField.getText());
			
			// For a new annotation using the list, an empty list falls back to the title, e.g.
			// title "kinases" becomes list "kinases". The else branch runs whenever that case does
			// not hold, and switches the panel to add mode only if the manual button is selected.
			if (
					(isNewAnnotation) 						&&
					(search_on_regex_radio_button.isSelected())
				)
			{
				if (regExStringField.getText().length() <= 0)
				{
					regExStringField.setText(annotationTitleField.getText());
				}
			}
			else
			if (manually_select_nodes_radio_button.isSelected())
				assocpanel.setAddMode();
			
			association.setRegExString(regExStringField.getText());
			
			dataIsGood = true;
			cancelled = false;
			// The association now carries the new colour, name and list, so the reload and GUI
			// update show them.
			assocpanel.reloadAllAnnotations();
			assocpanel.updateAnnotationsGui(association, isNewAnnotation);
		}
		else
		{
			// Any other command leaves dataIsGood true but drops the association reference.
			dataIsGood = true;
			association = null;
		}
	}
	
}
