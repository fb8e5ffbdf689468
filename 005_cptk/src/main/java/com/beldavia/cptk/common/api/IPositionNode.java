/*
 * Adds integer x/y coordinates, tooltip text and rank text to INode, narrowing parent and children
 * to positioned nodes.
 */
package com.beldavia.cptk.common.api;

import java.util.List;

public interface IPositionNode extends INode {

	IPositionNode getParent();

	List<? extends IPositionNode> getChildren();

	int getPosX();

	void setPosX(int posX);

	int getPosY();

	void setPosY(int posY);

	String getToolTipText();

	String getRankText();
}
