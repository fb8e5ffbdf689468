/*
 * Narrows INode to parasite nodes with a ParasiteRank rank and a list of associated host nodes.
 */
package com.beldavia.cptk.common.api;

import com.beldavia.cptk.common.dao.ParasiteRank;

import java.util.List;

public interface IParasiteNode extends INode {

	public IParasiteNode getParent();

	public List<? extends IParasiteNode> getChildren();

	public ParasiteRank getRank();

	public void setRank(ParasiteRank rank);

	public List<? extends IHostNode> getAssociations();

}
