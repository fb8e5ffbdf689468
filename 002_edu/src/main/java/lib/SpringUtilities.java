package lib;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Grid layout helper for containers that use a SpringLayout.
 */
public class SpringUtilities
{
	/**
	 * Lays out the first rows * cols children of parent, row by row, in a grid whose columns are
	 * as wide as their widest child and whose rows are as tall as their tallest child. The grid
	 * starts at (initialX, initialY), cells are xPad / yPad apart, and the parent's size hugs the
	 * grid. It may be called again on the same parent after children are added.
	 */
	public static void makeCompactGrid(Container parent, int rows, int cols,
			int initialX, int initialY, int xPad, int yPad)
	{
		// Throws ClassCastException if parent does not use a SpringLayout.
		SpringLayout layout = (SpringLayout) parent.getLayout();

		Spring x = Spring.constant(initialX);
		for (int c = 0; c < cols; c++)
		{
			Spring width = Spring.constant(0);
			for (int r = 0; r < rows; r++)
				width = Spring.max(width, cell(parent, layout, r, c, cols).getWidth());
			for (int r = 0; r < rows; r++)
			{
				SpringLayout.Constraints cons = cell(parent, layout, r, c, cols);
				cons.setX(x);
				cons.setWidth(width);
			}
			// After the last column, x is initialX plus all widths plus cols * xPad. For example,
			// with 5, widths 50 and 30 and xPad 5, x is 95.
			x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
		}

		Spring y = Spring.constant(initialY);
		for (int r = 0; r < rows; r++)
		{
			Spring height = Spring.constant(0);
			for (int c = 0; c < cols; c++)
				height = Spring.max(height, cell(parent, layout, r, c, cols).getHeight());
			for (int c = 0; c < cols; c++)
			{
				SpringLayout.Constraints cons = cell(parent, layout, r, c, cols);
				cons.setY(y);
				cons.setHeight(height);
			}
			y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
		}

		SpringLayout.Constraints pCons = layout.getConstraints(parent);
		// The trailing xPad and yPad stay in x and y, so they become the parent's right and bottom
		// margins.
		pCons.setConstraint(SpringLayout.EAST, x);
		pCons.setConstraint(SpringLayout.SOUTH, y);
	}

	private static SpringLayout.Constraints cell(Container parent,
			SpringLayout layout, int row, int col, int cols)
	{
		// Children are taken row by row. Fewer than rows * cols children makes getComponent throw.
		Component c = parent.getComponent(row * cols + col);
		return layout.getConstraints(c);
	}
}
