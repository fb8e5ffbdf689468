package de.dorrivik.leipzig.informatik.pacosy.datastructure.api;

/**
 * represents a Node of a Tree
 */
public interface INode {

    /**
     *
     * @return the ID of this node
     */
    String getId();

    /**
     *
     * @param Id is the ID of this node
     */
    void setId(String Id);
}
