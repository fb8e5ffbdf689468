package com.beldavia.cptk.common.api;

import java.util.List;

/**
 * INode declares the default methods which are used by any type of supported
 * tree.
 */
public interface INode {

	int getNumber();

	void setNumber(int number);

	String getLabel();

	void setLabel(String label);

	int getLevel();

	void setLevel(int level);

	double getBranchLength();

	void setBranchLength(double branchLength);

	/**
	 * Subinterfaces narrow getParent and getChildren to their own node type, so callers need no
	 * casts.
	 */
	INode getParent();

	List<? extends INode> getChildren();

	int getDirectChildrenCount();

	int getChildrenCount();

	void setChildrenCount(int number);

	boolean isLeaf();

}
