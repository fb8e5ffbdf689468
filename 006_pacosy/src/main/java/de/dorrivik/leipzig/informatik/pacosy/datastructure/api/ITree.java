package de.dorrivik.leipzig.informatik.pacosy.datastructure.api;

import java.util.Collection;

/**
 * Represents a Tree
 */
public interface ITree {

    /**
     *
     * @return the ID of this Tree
     */
    String getId();

    /**
     *
     * @param Id is the ID of this Tree
     */
    void setId(String Id);


    /**
     *
     * @return rootNode
     */
    ITreeNode getRoot();

    /**
     *
     * @param rootNode rootNode
     */
    void setRoot(INode rootNode);

    /**
     *
     * @param rootEdge rootEdge
     */
    void setRoot(IEdge rootEdge);

    /**
     *
     * @return true if tree is rooted, false if not
     */
    boolean isRooted();

    /**
     *
     * @param rooted is true if tree is rooted, otherwise false
     */
    void setRooted(boolean rooted);


    /**
     * @param Id is the ID of ITreeNode
     * @return the ITreeNode with the relating ID
     */
    ITreeNode getNode(String Id);

    /**
     * @return a Collection of ITreeNodes
     */
    Collection<? extends ITreeNode> getNodes();

    /**
     * @param nodes is a Collection of INodes
     */
    void setNodes(Collection<? extends INode> nodes);

    /**
     * @param startNode is the ID of the start node
     * @param endNode is the ID of the end node
     * @return the IEdge according to the given Nodes
     */
    IEdge getEdge(String startNode, String endNode);

    /**
     * @return all edges in this tree
     */
    Collection<? extends IEdge> getEdges();

    /**
     * @param edges is a Collection of IEdges
     */
    void setEdges(Collection<? extends IEdge> edges);

    /**
     *
     * @return the size of the tree
     */
    int getSize();
}
