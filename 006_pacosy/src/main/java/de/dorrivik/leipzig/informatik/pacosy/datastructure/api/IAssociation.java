/*
 * Contract for a weighted link between two tree nodes: the setters take any INode, and the getters
 * return ITreeNode.
 */
package de.dorrivik.leipzig.informatik.pacosy.datastructure.api;

public interface IAssociation {


    ITreeNode getPrimaryNode();

    void setPrimaryNode(INode primaryNode);

    ITreeNode getSecondaryNode();

    void setSecondaryNode(INode secondaryNode);

    double getStrength();

    void setStrength(double strength);
}
