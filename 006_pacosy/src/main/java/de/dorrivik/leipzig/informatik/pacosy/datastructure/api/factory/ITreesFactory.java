/*
 * Adds typed methods to the keyed DAO factory that create a new tree, node and edge through the
 * API interfaces.
 */
package de.dorrivik.leipzig.informatik.pacosy.datastructure.api.factory;

import de.dorrivik.leipzig.informatik.pacosy.datastructure.api.IEdge;
import de.dorrivik.leipzig.informatik.pacosy.datastructure.api.INode;
import de.dorrivik.leipzig.informatik.pacosy.datastructure.api.ITree;

public interface ITreesFactory extends IDaoFactory {

    ITree createTree();

    INode createNode();

    IEdge createEdge();

}
