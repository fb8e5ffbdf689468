/*
 * Builds a white legend panel whose rows each pair an icon with a description, stacked in one
 * column by SpringLayout. The constructor loads the icon images from the classpath in the order of
 * the index constants. addEntry looks an icon up by one of those indexes, adds a row and regrids
 * all rows.
 */
package forester.atv;

import java.awt.Color;
import java.awt.Dimension;
import java.net.URL;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import lib.SpringUtilities;

public class Legend extends JPanel
{
	Vector legendEntries;
	static final int DUPLICATE 	= 0;
	static final int BLUEBOX 	= 1;
	static final int BLUETRI 	= 2;
	static final int CIRCLE 	= 3;
	static final int LOSS 		= 4;
	static final int REDLINE 	= 5;
	static final int YELLOWTRI 	= 6;

	static final int GAP = 0;
	
	Vector icons;

	/**
	 * A missing resource adds nothing, so later icons move down one index relative to the
	 * constants.
	 */
	private void loadIcon(String iconPath)
	{
		URL iconURL = getClass().getResource(iconPath);
		if (iconURL != null)
		{
			ImageIcon icon = new ImageIcon(iconURL);
			icons.add(icon);
		}
	}
	
	Legend()
	{
		setLayout(new SpringLayout());

		this.setBackground(Color.white);
		legendEntries = new Vector();
		icons = new Vector();
		loadIcon("/images/DUP.png");
		loadIcon("/images/blueBoxedNode.png");
		loadIcon("/images/blueTriangle.png");
		loadIcon("/images/circle.png");
		loadIcon("/images/loss.png");
		loadIcon("/images/redline.png");
		loadIcon("/images/yellowTriangle.png");
	}

	public void addEntry(String entryDesc, int imageIndex, ATVpanel atvpanel)
	{
		if (icons == null)
			return;
		
		// imageIndex must be within the loaded icons, e.g. YELLOWTRI (6) needs all seven loaded.
		ImageIcon icon = (ImageIcon) icons.get(imageIndex);
		
		LegendEntry entry = new LegendEntry(entryDesc, icon, atvpanel);

		legendEntries.add(entry);

		this.add(entry);
		entry.setPreferredSize(new Dimension(175, 1));
		entry.setMinimumSize(new Dimension(175, 1));

		// The grid is rebuilt over every entry each time: one column, no gaps.
		SpringUtilities.makeCompactGrid(this, legendEntries.size(), 1, 0, 0, 0,
				0);

	}
	
	public void removeEntries()
	{
		while (legendEntries.size() > 0)
		{
			// Removing from the end keeps each index valid as the vector shrinks.
			remove((LegendEntry)legendEntries.get(legendEntries.size() - 1));
			legendEntries.remove(legendEntries.size() - 1);
		}
	}
}
