package edu.cmu.cs.compbio.notung.ftree;

import forester.tree.Node;
import forester.tree.Tree;

/**
 * A rooting location in an FTree, either a branch or a node; exactly one of isBranch and isNode is
 * expected to hold.
 */
public interface FTreePart {
    /** Whether or not this subtree is a branch rather than an actual node */
    public boolean isBranch();

    /**
     * Whether or not this subtree is a node (implemented by FNodeData)
     */
    public boolean isNode();

    /**
     * Returns the FNodeData representation of this node if this is implemented
     * by FNodeData
     */
    public FNodeData getThisNode();

    /**
     * Returns the FBranch representation of this branch if this is implemented
     * by FBranch
     */
    public FBranch getThisBranch();

    /** Sets the rooting score of this node or of the branch to its parent */
    public void setRootingScore(double rootingscore);

    /**
     * Sets the number of losses associated with this node or branch.
     */
    public void setLossNumber(int loss_number);

    /**
     * Gets the number of losses that comes with this node or gene branch. See
     * setLossNumber.
     */
    public int getLossNumber();

    /**
     * Gets the rooting score of this subtree.
     */
    public double getRootingScore();

    /*** Sets whether it is valid to reroot at this node or branch.
     * @see forester.tree.Node.RootIndicator ***/
    public void setRootValid(Node.RootIndicator root_valid);

    /*** Whether or not it is valid to reroot at this node or branch.
     * @see forester.tree.Node.RootIndicator ***/
    public Node.RootIndicator getRootValid();

    /**
     * Gets the tree stored for this node or branch.
     */
    public Tree getRootedTree();
    /* Store the new tree */

    public void setRootedTree(Tree r);
}
