/*
 * Holds a weighted two-sided link between two Node objects and mirrors it into each node's own
 * association map. The nodes come from the constructor or from the INode setters, which cast to
 * Node. update writes the strength into both nodes' maps and remove deletes both entries, so both
 * nodes must be set before either call has any effect. The strength stays null until it is set or
 * first read, and on first read getStrength fills in a default.
 */
package de.dorrivik.leipzig.informatik.pacosy.datastructure.dao;

import de.dorrivik.leipzig.informatik.pacosy.datastructure.api.IAssociation;
import de.dorrivik.leipzig.informatik.pacosy.datastructure.api.INode;

/**
 * Represents an Association of two Nodes
 */
public class Association implements IAssociation {
    /**
     * The primary node of this association.
     */
    Node primaryNode;
    /**
     * The secondary node of this association.
     */
    Node secondaryNode;
    /**
     * The strength of this association.
     */
    Double strength;

    /**
     * creates an empty Association
     */
    public Association() {
        primaryNode = null;
        secondaryNode = null;
        strength = null;
    }

    /**
     * Creates an Association between two specific nodes
     *
     * @param primaryNode   nodes
     * @param secondaryNode nodes
     */
    public Association(final Node primaryNode, final Node secondaryNode) {
        this.primaryNode = primaryNode;
        this.secondaryNode = secondaryNode;
        strength = null;
    }

    public Node getPrimaryNode() {
        return primaryNode;
    }

    public void setPrimaryNode(final INode primaryNode) {
        // The cast throws ClassCastException for any INode that is not a Node; null passes through
        // unchanged.
        this.primaryNode = (Node) primaryNode;
    }

    public Node getSecondaryNode() {
        return secondaryNode;
    }

    public void setSecondaryNode(final INode secondaryNode) {
        this.secondaryNode = (Node) secondaryNode;
    }

    public double getStrength() {
        // The default is computed once and then stored: two leaves get 0.0 and any other pair gets
        // 0.5. Both nodes must be non-null here, or isLeaf throws NullPointerException. Because
        // hashCode and equals include strength, storing the default changes both.
        if (strength == null) {
            if (primaryNode.isLeaf() && secondaryNode.isLeaf()) {
                this.strength = 0.0;
            } else {
                this.strength = 0.5;
            }
        }
        return strength;
    }

    public void setStrength(final double strength) {
        this.strength = strength;
    }

    /**
     * Re-add the associations in both added nodes.
     */
    public void update() {
        if (primaryNode != null && secondaryNode != null) {
            // An unset strength takes getStrength's default. Both directions are written so each
            // node sees the other.
            primaryNode.addAssociations(secondaryNode, getStrength());
            secondaryNode.addAssociations(primaryNode, getStrength());
        }
    }

    /**
     * Removes each node from the other's map by identity; the strength is ignored, and a pair with
     * a null node is skipped.
     */
    public void remove() {
        if (primaryNode != null && secondaryNode != null) {
            primaryNode.getAssociations().remove(secondaryNode);
            secondaryNode.getAssociations().remove(primaryNode);
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((primaryNode == null) ? 0 : primaryNode.hashCode());
        result = prime * result + ((secondaryNode == null) ? 0 : secondaryNode.hashCode());
        long temp;
        // A null strength hashes as 0; otherwise the double's bit pattern is folded into an int,
        // high half XOR low half.
        temp = (strength == null) ? 0L : Double.doubleToLongBits(strength);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Association other = (Association) obj;
        if (primaryNode == null) {
            if (other.primaryNode != null) {
                return false;
            }
        } else {
            if (!primaryNode.equals(other.primaryNode)) {
                return false;
            }
        }
        if (secondaryNode == null) {
            if (other.secondaryNode != null) {
                return false;
            }
        } else {
            if (!secondaryNode.equals(other.secondaryNode)) {
                return false;
            }
        }
        // Compares the stored field directly, so an unread default (null) is not equal to the same
        // value set explicitly.
        if (strength == null) {
            if (other.strength != null) {
                return false;
            }
        } else {
            if (!strength.equals(other.strength)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints the raw field, so the strength shows null until it is set or first read; a null
        // node throws NullPointerException.
        return new StringBuilder("(").append(primaryNode.id).append(",").append(secondaryNode.id).append("):").append(strength).toString();
    }
}
