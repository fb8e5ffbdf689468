/*
 * Joins the position and host node contracts, narrowing parent and children to that combined type.
 */
package com.beldavia.cptk.common.api;

import java.util.List;

public interface IPositionHostNode extends IPositionNode, IHostNode {

	IPositionHostNode getParent();

	List<? extends IPositionHostNode> getChildren();
}
