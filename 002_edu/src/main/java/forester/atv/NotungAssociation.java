package forester.atv;

import forester.tree.Node;

import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * One annotation: a name, a colour, a comma-delimited list of names to colour, and the node names
 * added or excluded by hand. Shown or hidden through the component's enabled state. An instance
 * also serves as the annotations list's cell renderer.
 */
public class NotungAssociation extends JLabel implements ListCellRenderer
{
	Color associationColor;
	private String annotationName;
	private String regExString;
	private int numberOfColoredNodes = 0;
	private Vector<String> manuallyAdded = new Vector<String>();
	private Vector<String> doNotColor = new Vector<String>();

	public NotungAssociation()
	{
	}

	public NotungAssociation(Color color, String name, String regEx,
			Vector<String> manual)
	{
		associationColor = color;
		annotationName = name;
		regExString = regEx;
		if (manual != null)
			manuallyAdded = manual;
	}

	public String getAnnotationName()
	{
		return annotationName;
	}

	public void setAnnotationName(String name)
	{
		annotationName = name;
	}

	public String getRegExString()
	{
		return regExString;
	}

	public void setRegExString(String regEx)
	{
		regExString = regEx;
	}

	public Color getAnnotationColor()
	{
		return associationColor;
	}

	public void setAnnotationColor(Color color)
	{
		associationColor = color;
	}

	public void toggleEnabled()
	{
		setEnabled(!isEnabled());
	}

	public int getNumberOfColoredNodes()
	{
		return numberOfColoredNodes;
	}

	public void setNumberOfColoredNodes(int n)
	{
		numberOfColoredNodes = n;
	}

	public void setDoNotColorList(Vector<String> names)
	{
		doNotColor = names;
	}

	public void setManuallyAddedList(Vector<String> names)
	{
		manuallyAdded = names;
	}

	public String[] getRegExStringsInArray()
	{
		throw new UnsupportedOperationException("GUI (issue 12: annotations)");
	}

	public boolean nodeMatchesRegex(Node node, String regEx)
	{
		throw new UnsupportedOperationException("GUI (issue 12: annotations)");
	}

	public boolean nodeMatchesAnyRegex(Node node)
	{
		throw new UnsupportedOperationException("GUI (issue 12: annotations)");
	}

	public boolean doesNotColor(Node node)
	{
		throw new UnsupportedOperationException("GUI (issue 12: annotations)");
	}

	public void addToDoNotColor(Node node)
	{
		throw new UnsupportedOperationException("GUI (issue 12: annotations)");
	}

	public void removeFromDoNotColor(Node node)
	{
		throw new UnsupportedOperationException("GUI (issue 12: annotations)");
	}

	public boolean nodeIsManuallyAdded(Node node)
	{
		throw new UnsupportedOperationException("GUI (issue 12: annotations)");
	}

	public void manuallyAddNode(Node node)
	{
		throw new UnsupportedOperationException("GUI (issue 12: annotations)");
	}

	public void removeFromManuallyAddedNodes(Node node)
	{
		throw new UnsupportedOperationException("GUI (issue 12: annotations)");
	}

	public void correctAnnotationData()
	{
		throw new UnsupportedOperationException("GUI (issue 12: annotations)");
	}

	/**
	 * The record that NotungAssociationsModePanel.setAnnotationString parses, ending in its "---"
	 * separator: rgb:::name:::regex:::manual1___manual2[:::excluded1___excluded2]---
	 */
	public String toString()
	{
		return associationColor.getRGB() + ":::" + annotationName + ":::"
				+ (regExString == null ? "NOREGEXSTRINGHERE" : regExString)
				+ ":::" + String.join("___", manuallyAdded)
				+ (doNotColor.isEmpty() ? "" : ":::" + String.join("___", doNotColor))
				+ "---";
	}

	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus)
	{
		NotungAssociation a = (NotungAssociation) value;
		setText(a.getAnnotationName());
		setForeground(a.getAnnotationColor());
		setEnabled(a.isEnabled());
		setOpaque(true);
		setBackground(isSelected ? list.getSelectionBackground() : list
				.getBackground());
		return this;
	}
}
