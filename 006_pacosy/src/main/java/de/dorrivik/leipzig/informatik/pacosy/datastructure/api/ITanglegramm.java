/*
 * Contract for a set of trees keyed by String, a separate default tree, and the associations
 * between their nodes, plus an update operation.
 */
package de.dorrivik.leipzig.informatik.pacosy.datastructure.api;

import java.util.Collection;
import java.util.Map;

public interface ITanglegramm {

    Map<String, ? extends ITree> getTrees();

    void setTrees(Map<String, ? extends ITree> trees);

    ITree getDefaultTree();

    void setDefaultTree(ITree defaultTree);

    Collection<? extends IAssociation> getAssociations();

    void setAssociations(Collection<? extends IAssociation> associations);

    void update();
}
