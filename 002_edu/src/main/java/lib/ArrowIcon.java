/*
 * Paints an eight-pixel arrow in the component's foreground colour, pointing up for direction 1
 * and down for any other value.
 */
package lib;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A small filled triangle: direction 1 points up, 3 points down.
 */
public class ArrowIcon implements Icon
{
	private static final int SIZE = 8;
	private int direction;

	public ArrowIcon(int direction)
	{
		this.direction = direction;
	}

	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		// Pointing up puts the tip on the top edge and the base on the bottom edge; pointing down
		// swaps them.
		int tip = direction == 1 ? y : y + SIZE;
		int base = direction == 1 ? y + SIZE : y;
		g.setColor(c.getForeground());
		g.fillPolygon(new int[] { x, x + SIZE / 2, x + SIZE },
				new int[] { base, tip, base }, 3);
	}

	public int getIconWidth()
	{
		return SIZE;
	}

	public int getIconHeight()
	{
		return SIZE;
	}
}
