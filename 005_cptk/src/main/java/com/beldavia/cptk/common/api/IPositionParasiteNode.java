/*
 * Joins the position and parasite node contracts and narrows parent, children and host
 * associations to their positioned types.
 */
package com.beldavia.cptk.common.api;

import java.util.List;

public interface IPositionParasiteNode extends IPositionNode, IParasiteNode {

	public IPositionParasiteNode getParent();

	public List<? extends IPositionParasiteNode> getChildren();

	@Override
	public List<? extends IPositionHostNode> getAssociations();
}
