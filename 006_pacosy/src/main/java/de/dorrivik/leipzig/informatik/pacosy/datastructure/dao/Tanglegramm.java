/*
 * Keeps trees by String key, one default tree, and a hash set of Association objects, and on
 * update pushes each association into its nodes' maps. The setters cast to the concrete Tree and
 * Association types and copy the entries into the internal collections, replacing what was there;
 * the getters return the live collections. Equality and hash cover all three fields.
 */
package de.dorrivik.leipzig.informatik.pacosy.datastructure.dao;

import de.dorrivik.leipzig.informatik.pacosy.datastructure.api.IAssociation;
import de.dorrivik.leipzig.informatik.pacosy.datastructure.api.ITanglegramm;
import de.dorrivik.leipzig.informatik.pacosy.datastructure.api.ITree;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Tanglegramm implements ITanglegramm {

    private Map<String, Tree> trees = new HashMap<String, Tree>();

    private Set<Association> associations;

    private Tree defaultTree = null;

    public Tanglegramm() {
        associations = new HashSet<Association>();
    }

    public Map<String, Tree> getTrees() {
        return trees;
    }

    public void setTrees(final Map<String, ? extends ITree> trees) {
        // Clears and refills the map instead of storing the argument, so this object keeps its own
        // map; a non-Tree value throws ClassCastException and leaves the map partly filled.
        this.trees.clear();
        for (final Map.Entry<String, ? extends ITree> entry : trees.entrySet()) {
            this.trees.put(entry.getKey(), (Tree) entry.getValue());
        }
    }

    public Tree getDefaultTree() {
        return defaultTree;
    }

    public void setDefaultTree(final ITree defaultTree) {
        this.defaultTree = (Tree) defaultTree;
    }

    public Collection<Association> getAssociations() {
        return associations;
    }

    public void setAssociations(final Collection<? extends IAssociation> associations) {
        // Same copy pattern; because this is a hash set, associations equal by primary node,
        // secondary node and strength collapse into one element.
        this.associations.clear();
        for (final IAssociation association : associations) {
            this.associations.add((Association) association);
        }
    }

    /**
     * Re-adds the associations of every node of every association.
     */
    public void update() {
        // Node map entries are put rather than accumulated, so repeated calls only overwrite
        // values, and an association with a null node does nothing.
        for (final Association association : associations) {
            association.update();
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The set's hash is the sum of its elements' hashes, so it changes whenever any
        // association's nodes or stored strength change.
        result = prime * result + (associations == null ? 0 : associations.hashCode());
        result = prime * result + (defaultTree == null ? 0 : defaultTree.hashCode());
        result = prime * result + (trees == null ? 0 : trees.hashCode());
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
        final Tanglegramm other = (Tanglegramm) obj;
        if (associations == null) {
            if (other.associations != null) {
                return false;
            }
        } else {
            if (!associations.equals(other.associations)) {
                return false;
            }
        }
        if (defaultTree == null) {
            if (other.defaultTree != null) {
                return false;
            }
        } else {
            if (!defaultTree.equals(other.defaultTree)) {
                return false;
            }
        }
        if (trees == null) {
            if (other.trees != null) {
                return false;
            }
        } else {
            if (!trees.equals(other.trees)) {
                return false;
            }
        }
        return true;
    }

}
