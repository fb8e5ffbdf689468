/*
 * Narrows INode's parent and children to host nodes and adds an integer rank.
 */
package com.beldavia.cptk.common.api;

import java.util.List;

public interface IHostNode extends INode {

	IHostNode getParent();

	List<? extends IHostNode> getChildren();

	int getRank();

	void setRank(int rank);
}
