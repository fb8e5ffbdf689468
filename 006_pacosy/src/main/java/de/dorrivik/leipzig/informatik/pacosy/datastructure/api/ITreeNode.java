package de.dorrivik.leipzig.informatik.pacosy.datastructure.api;

import java.util.List;

/**
 * A node that knows its parent and its ordered children.
 */
public interface ITreeNode extends INode {

    /**
     *
     * @return the Parent Node
     */
    ITreeNode getParent();

    /**
     *
     * @param parent is the Parent Node
     */
    void setParent(ITreeNode parent);

    /**
     *
     * @return the Children of this Node
     */
    List<? extends ITreeNode> getChildren();

    /**
     *
     * @param children the Children of this Node
     */
    void setChildren(List<? extends ITreeNode> children);


    /**
     *
     * @param child a new Child
     */
    void addChild(ITreeNode child);


    /**
     * Renumbers the node and child-number
     * @param number Starting-Number
     * @return the end-number
     */
    int renumber(int number);
}
