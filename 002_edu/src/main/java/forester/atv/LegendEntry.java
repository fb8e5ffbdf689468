/*
 * Lays out one legend row, the symbol icon then its description, in a one-row SpringLayout grid
 * with 10-pixel margins and column gap and a 5-pixel row pad.
 */
package forester.atv;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import lib.SpringUtilities;

public class LegendEntry extends JPanel
{
	String 			legendDescription;
	ImageIcon 		legendSymbol;
	static final int GAP = 10;

	LegendEntry(String description, ImageIcon symbol, ATVpanel atvpanel)
	{
		this.setLayout(new SpringLayout());

		JLabel descrLabel = new JLabel(description);
		JLabel iconLabel = new JLabel(symbol);

		// set attributes
		legendDescription = description;
		legendSymbol = symbol;

		// add to record panel
		add(iconLabel);
		add(descrLabel);

		SpringUtilities
				.makeCompactGrid(this, 1, 2, GAP, GAP, GAP * 1, GAP / 2);

	}

}
