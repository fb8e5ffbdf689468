package de.dorrivik.leipzig.informatik.pacosy.datastructure.dao.factory;

import de.dorrivik.leipzig.informatik.pacosy.datastructure.api.IEdge;
import de.dorrivik.leipzig.informatik.pacosy.datastructure.api.INode;
import de.dorrivik.leipzig.informatik.pacosy.datastructure.api.ITree;
import de.dorrivik.leipzig.informatik.pacosy.datastructure.api.factory.ITreesFactory;
import de.dorrivik.leipzig.informatik.pacosy.datastructure.dao.Edge;
import de.dorrivik.leipzig.informatik.pacosy.datastructure.dao.Node;
import de.dorrivik.leipzig.informatik.pacosy.datastructure.dao.Tree;

/**
 * This singleton factory creates empty <code>Tree</code>, <code>Node</code> and <code>Edge</code> objects that meet
 * the <code>ITree</code>, <code>INode</code> and <code>IEdge</code> interfaces.
 * 
 */
public class TreesFactory implements ITreesFactory {

	/**
	 * The local reference to the singleton of this factory.
	 */
	private static TreesFactory singleton;

	/**
	 * Private constructor of the singleton
	 */
	private TreesFactory() {

	}

	/**
	 * Creates and/or returns the singleton instance of $this
	 * 
	 * @return The singleton instance of $this
	 */
	public static TreesFactory getSingleton() {
		// Created lazily on the first call; later calls return the same instance.
		if (singleton == null) {
			singleton = new TreesFactory();
		}

		return singleton;
	}

	/**
	 * Creates an empty <code>Tree</code> object.
	 */
	@Override
	public ITree createTree() {
		// Every call returns a new, separate object, unlike the factory itself.
		return new Tree();
	}
	
	@Override
	public INode createNode() {
		return new Node();
	}

	@Override
	public IEdge createEdge() {
		return new Edge();
	}

	@Override
	public Object createObject(String objectName) {
		// Names compare case-insensitively, so "TREE" and "tree" both give a Tree; unknown names
		// yield null, and a null name throws NullPointerException.
		if(objectName.equalsIgnoreCase("Tree")) return new Tree();
		if(objectName.equalsIgnoreCase("Node")) return new Node();
		if(objectName.equalsIgnoreCase("Edge")) return new Edge();
		return null;
	}
}
