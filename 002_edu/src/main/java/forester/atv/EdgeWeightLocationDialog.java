/*
 * Lets the user choose which Newick/NHX field of the loaded tree supplies edge weights: the
 * internal node name (1), the branch length (2) or the NHX bootstrap tag (3). Each radio click
 * applies its choice at once. The tree's backed-up names and branch lengths are restored, the
 * chosen field is moved into the bootstrap values, and the options panel records the location and
 * switches weights to percentage. A sample segment then shows that field in red. Apply keeps the
 * choice and clears the cancelled flag. Cancel restores the location held at construction or at
 * the last Apply and rebuilds the weights from it.
 */
package forester.atv;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class EdgeWeightLocationDialog extends JDialog implements ActionListener
{
	private JRadioButton seqName, branchLen, NHXtag;
	private JButton apply, cancel;
	private JLabel instructions;
	private ButtonGroup group;
	private ATVpanel atvPanel;

	/**
	 * Location to return to on cancel; read from the options panel at construction and refreshed
	 * on each Apply.
	 */
	private int starting_bootstrap_field;

	private JLabel sampleNewickFields;

	/**
	 * True until Apply is pressed; resetCancelled sets it back to true.
	 */
	private boolean cancelled;
	
	private String branchLenText;
	private String nameText;
	private String nhxText;

	EdgeWeightLocationDialog(ATVpanel atvp, ATVjframe ancestor, boolean modal)
	{
		super(ancestor, modal);

		atvPanel = atvp;

		getContentPane().setLayout(new GridBagLayout());

		sampleNewickFields = new JLabel("<html>&nbsp;</html>"); // a blank line: the dialog makes room for a sample
		
		sampleNewickFields.setBorder(BorderFactory.createTitledBorder("Sample Newick Tree Segment"));
		

		starting_bootstrap_field = atvPanel.getNotungControl()
				.getOptionsPanel().getEdgeweightLocation();

		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;

		instructions = new JLabel();
		instructions
				.setText("<html>Tell Notung which Newick/NHX field to use for edge weight values</html>");
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 3;
		// The top inset of 10 applies to the instructions and the first button; it drops to 0
		// afterwards so the other two buttons sit close together.
		c.insets = new Insets(10, 0, 0, 0);
		getContentPane().add(instructions, c);

		group = new ButtonGroup();
		seqName = new JRadioButton("Use Newick internal node name field");
		// This action command differs from the label, but the handler compares event sources, not
		// commands.
		seqName.setActionCommand("NotSwissProt");
		seqName.addActionListener(this);

		branchLen = new JRadioButton("Use Newick branch length field");
		branchLen.setActionCommand("branchLen");
		branchLen.addActionListener(this);

		NHXtag = new JRadioButton("Use NHX bootstrap tag");
		NHXtag.setActionCommand("nhxtag");
		NHXtag.addActionListener(this);

		group.add(seqName);
		group.add(branchLen);
		group.add(NHXtag);
		
		c.gridy = 1;
		getContentPane().add(seqName, c);
		c.insets = new Insets(0, 0, 0, 0);
		c.gridy = 2;
		getContentPane().add(branchLen, c);
		c.gridy = 3;
		getContentPane().add(NHXtag, c);

		c.gridwidth = 3;
		c.gridy = 4;
		c.gridx = 0;
		c.insets = new Insets(10, 0, 0, 0);
		getContentPane().add(sampleNewickFields, c);

		c.gridwidth = 1;
		c.gridy = 5;
		c.insets = new Insets(10, 0, 0, 0);
		apply = new JButton("Apply");
		apply.addActionListener(this);

		getContentPane().add(apply, c);
		c.gridx = 1;
		cancel = new JButton("Cancel");
		cancel.addActionListener(this);

		getContentPane().add(cancel, c);
		
		
		// Each sample marks in red where the weight sits: after the colon for a branch length,
		// right after the closing parenthesis for a node name, inside the NHX B tag.
		branchLenText = "<html>(A, B):<b><font color=#FF0000>#</font></b></html>";
		nameText = "<html>(A, B)<b><font color=#FF0000>#</font></b></html>";
		nhxText = "<html>(A, B)[&&NHX:B=<b><font color=#FF0000>#</font></b>]</html>";
			

		// If the stored location is not 1, 2 or 3, no button is selected and the sample stays
		// blank.
		if (atvPanel.getNotungControl().getOptionsPanel()
				.getEdgeweightLocation() == 2)
		{
			branchLen.setSelected(true);
			sampleNewickFields.setText(branchLenText);
		}

		if (atvPanel.getNotungControl().getOptionsPanel()
				.getEdgeweightLocation() == 1)
		{
			seqName.setSelected(true);
			sampleNewickFields.setText(nameText);
		}

		if (atvPanel.getNotungControl().getOptionsPanel()
				.getEdgeweightLocation() == 3)
		{
			NHXtag.setSelected(true);
			sampleNewickFields.setText(nhxText);
		}

		cancelled = true;
		pack();
	}

	public void actionPerformed(ActionEvent e)
	{

		if (e.getSource() == seqName)
		{
			// Restoring lengths and names from their backups first means each choice starts from
			// the saved values rather than from an earlier choice's result.
			atvPanel.getATVgraphic().getTree()
					.moveBackupBranchLengthsToBranchLengths();
			atvPanel.getATVgraphic().getTree().moveSeqNameBackupToSeqName();
			atvPanel.getATVgraphic().getTree().moveNamesToBootstrap();
			atvPanel.getATVgraphic().repaint();
			atvPanel.getNotungControl().getOptionsPanel()
					.setEdgeweightLocation(1);
			atvPanel.getNotungControl().getOptionsPanel()
					.setEdgeweightToPercentage();
			sampleNewickFields.setText(nameText);
		}

		if (e.getSource() == branchLen)
		{
			atvPanel.getATVgraphic().getTree().moveSeqNameBackupToSeqName();
			atvPanel.getATVgraphic().getTree()
					.moveBackupBranchLengthsToBranchLengths();
			atvPanel.getATVgraphic().getTree().moveBranchLenghtsToBootstrap();
			atvPanel.getNotungControl().getOptionsPanel()
					.setEdgeweightLocation(2);

			atvPanel.getATVgraphic().repaint();
			atvPanel.getNotungControl().getOptionsPanel()
					.setEdgeweightToPercentage();
			sampleNewickFields.setText(branchLenText);
		}

		if (e.getSource() == NHXtag)
		{
			atvPanel.getATVgraphic().getTree()
					.moveBackupBranchLengthsToBranchLengths();
			atvPanel.getATVgraphic().getTree().moveSeqNameBackupToSeqName();
			atvPanel.getATVgraphic().getTree().moveNHXToBootstrap();
			atvPanel.getNotungControl().getOptionsPanel()
					.setEdgeweightLocation(3);

			atvPanel.getATVgraphic().repaint();
			atvPanel.getNotungControl().getOptionsPanel()
					.setEdgeweightToPercentage();
			sampleNewickFields.setText(nhxText);
		}

		// Apply hides the dialog and makes the current location the one a later Cancel returns to.
		if (e.getSource() == apply)
		{
			setVisible(false);
			starting_bootstrap_field = 
					atvPanel.getNotungControl().getOptionsPanel()
					.getEdgeweightLocation();
			cancelled = false;
		}

		if (e.getSource() == cancel)
		{
			// Cancel goes through cancelled(), which also hides the dialog; the cancelled flag
			// stays true.
			cancelled();
		}

	}

	/**
	 * Centres the dialog over the frame, e.g. a 800x600 frame at (0, 0) and a 200x100 dialog give
	 * (300, 250).
	 */
	public void moveToCenterAppWindow()
	{
		// Halves use integer division, so odd sizes round down; e.g. a frame 801 wide gives 400.
		ATVjframe ancestor = (ATVjframe) atvPanel.getTopLevelAncestor();
		int ancestor_height = ancestor.getHeight() / 2;
		int ancestor_width = ancestor.getWidth() / 2;
		int dialog_height = this.getHeight() / 2;
		int dialog_width = this.getWidth() / 2;

		this.setLocation(ancestor.getX() + ancestor_width - dialog_width, ancestor.getY()
				+ ancestor_height - dialog_height);
	}

	public void cancelled()
	{
		setVisible(false);
		// Restoring the location first lets the checks below read the original choice.
		atvPanel.getNotungControl().getOptionsPanel()
				.setEdgeweightLocation(starting_bootstrap_field);
		
		// Restore the edge weights from the originally selected field.
		if (atvPanel.getNotungControl().getOptionsPanel()
				.getEdgeweightLocation() == 1)
		{
			atvPanel.getATVgraphic().getTree().moveBackupBranchLengthsToBranchLengths();
			atvPanel.getATVgraphic().getTree().moveSeqNameBackupToSeqName();
			atvPanel.getATVgraphic().getTree().moveNamesToBootstrap();
			atvPanel.getATVgraphic().repaint();
			atvPanel.getNotungControl().getOptionsPanel().setEdgeweightToPercentage();
		}
		
		if (atvPanel.getNotungControl().getOptionsPanel()
				.getEdgeweightLocation() == 2)
		{
			atvPanel.getATVgraphic().getTree().moveSeqNameBackupToSeqName();
			atvPanel.getATVgraphic().getTree().moveBackupBranchLengthsToBranchLengths();
			atvPanel.getATVgraphic().getTree().moveBranchLenghtsToBootstrap();
			atvPanel.getNotungControl().getOptionsPanel().setEdgeweightToPercentage();
		}
		
		// 4 (not set): the weights as read, the NHX ones
		if (atvPanel.getNotungControl().getOptionsPanel()
				.getEdgeweightLocation() >= 3)
		{
			atvPanel.getATVgraphic().getTree().moveBackupBranchLengthsToBranchLengths();
			atvPanel.getATVgraphic().getTree().moveSeqNameBackupToSeqName();
			atvPanel.getATVgraphic().getTree().moveNHXToBootstrap();
			atvPanel.getNotungControl().getOptionsPanel().setEdgeweightToPercentage();
		}

	}
	
	/**
	 * True unless Apply was pressed since construction or the last resetCancelled.
	 */
	public boolean isCanceled()
	{
		return cancelled;
	}
	
	public void resetCancelled()
	{
		cancelled = true;
	}
}
