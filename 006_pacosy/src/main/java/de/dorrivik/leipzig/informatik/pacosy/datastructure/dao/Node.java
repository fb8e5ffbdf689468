package de.dorrivik.leipzig.informatik.pacosy.datastructure.dao;

import de.dorrivik.leipzig.informatik.pacosy.datastructure.api.ITreeNode;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * represents Node of a Tree
 */
public class Node implements ITreeNode {
    /**
     * Empty string until an ID is set; a null ID is allowed and hashes as 0.
     */
    String id = "";
    /**
     * The parent node of this node.
     */
    Node parent = null;
    /**
     * The children of this node.
     */
    List<Node> children = new ArrayList<Node>();
    /**
     * The associations of this node to other nodes.
     */
    Map<Node, Double> associations = new IdentityHashMap<Node, Double>();
    /**
     * The depth-first-search-id of this node.
     */
    int number;
    /**
     * Number of nodes in the subtree below this node.
     */
    int subtreeSize = -1;

    /**
     * @return the Id of the Node
     */
    public String getId() {
        return id;
    }

    /**
     * @param id is the ID of the Node
     */
    public void setId(final String id) {
        this.id = id;
    }

    /**
     * @return the Parent of the Node (null if exists not)
     */
    public Node getParent() {
        return parent;
    }

    public void setParent(final ITreeNode parent) {
        this.parent = (Node) parent;
    }

    /**
     * @return the Children of the nodes
     */
    public List<Node> getChildren() {
        return children;
    }

    public void setChildren(final List<? extends ITreeNode> children) {
        // Copies into the existing list, so the list returned earlier by getChildren stays valid.
        // Passing getChildren itself would empty it.
        this.children.clear();
        for (final ITreeNode node : children) {
            this.children.add((Node) node);
        }
    }

    public void addChild(final ITreeNode child) {
        children.add((Node) child);
    }

    public Map<Node, Double> getAssociations() {
        return associations;
    }

    public void setAssociations(final Map<Node, Double> associations) {
        // Replaces the map itself, so the caller's map is then shared with this node.
        this.associations = associations;
    }

    public void addAssociations(final Node node, final double strength) {
        associations.put(node, strength);
    }

    /**
     * Renumbers this node and its subtree in depth-first order, starting with the given number.
     *
     * @param number value for renumbering
     * @return the last number
     */
    public int renumber(final int number) {
        this.number = number;

        int currentNumber = number;
        for (final Node child : children) {
            // Each child starts one past the last number of the subtree before it. For a root 0
            // with children A and B, where A has one child, A gets 1, A's child gets 2, B gets 3,
            // and 3 is returned.
            currentNumber = child.renumber(currentNumber + 1);
        }
        return currentNumber;
    }

    public boolean isLeaf() {
        if (children.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    public int getNumber() {
        return number;
    }

    /**
     * computes the size of the subtree below the corresponding node if already computed the saved size is returned.
     *
     * @return the number of subtreenodes
     */
    public int getSubtreeSize() {
        // Computed once and cached.
        if (subtreeSize == -1) {
            computeSubtreeSize();
        }
        return subtreeSize;
    }

    public void computeSubtreeSize() {
        int size = 1;
        for (final Node child : children) {
            // Counts this node plus every node below, so a leaf has size 1.
            size += child.getSubtreeSize();
        }
        subtreeSize = size;
    }

    public List<Node> getSiblings() {
        final List<Node> siblings = new ArrayList<Node>();
        if (getParent() != null) {
            siblings.addAll(parent.getChildren());
            // Node does not override equals, so this removes this very node and leaves other
            // children with the same ID.
            siblings.remove(this);
        }
        return siblings;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        // Includes the depth-first number, so renumbering changes the hash of a node inside a hash
        // set or map.
        result = prime * result + number;
        return result;
    }

    @Override
    public String toString() {
        return id;
    }

    /**
     * Walks up from this node to the root, so it is true when the given node is this node or one
     * of its ancestors.
     */
    public boolean isIncludedInSubtree(final Node node) {
        Node currentNode = this;
        do {
            if (currentNode.equals(node)) {
                return true;
            }
            currentNode = currentNode.getParent();
        } while (currentNode != null);
        return false;
    }

}
