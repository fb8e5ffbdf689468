package de.dorrivik.leipzig.informatik.pacosy.datastructure.util;

import de.dorrivik.leipzig.informatik.pacosy.datastructure.dao.Edge;
import de.dorrivik.leipzig.informatik.pacosy.datastructure.dao.Node;
import de.dorrivik.leipzig.informatik.pacosy.datastructure.dao.Tree;

public class NodeUtil {
	/**
	 * True, if childCandidate is a proper descendant of parentCandidate (not the node itself).
	 * @param childCandidate
	 * @param parentCandidate
	 * @return
	 */
	public static boolean isChild(Node childCandidate, Node parentCandidate) {
		// Relies on numbering where a subtree occupies number .. number + subtreeSize - 1.
		// Example: number 4 with subtree size 3 makes only 5 and 6 descendants. A node is never
		// its own child.
		if ((childCandidate.getNumber() > parentCandidate.getNumber()) && ((childCandidate.getNumber() < (parentCandidate.getNumber() + parentCandidate.getSubtreeSize())))) {
			return true;
		}

		return false;
	}

	/**
	 * Returns a node that is the common ancestor.
	 * 
	 * @param node1
	 * @param node2
	 * @return
	 */
	public static Node getCommonAncestor(Node node1, Node node2) {
		/* Here we assume that both node are in the same tree ! */
		if ((node1 != null) && (node2 != null)) {
			if (node1.equals(node2)) {
				return node1;
			} else if ((node2.getParent() == null) || (isChild(node1, node2))) {
				return node2;
			} else if ((node1.getParent() == null) || (isChild(node2, node1))) {
				return node1;
			} else {
				// Both nodes climb one level per call until one is the other's ancestor or the
				// root.
				return getCommonAncestor(node1.getParent(), node2.getParent());
			}
		}

		return null;
	}

	/**
	 * Get the length of the path between two arbitrary nodes in the tree. This requires finding the common ancestor of both nodes in order to draw
	 * the successive paths up to the ancestor node. The result is the sum of both path lenghts.
	 * 
	 * @param node1
	 * @param node2
	 * @return
	 */
	public static int getPathLength(Node node1, Node node2) {
		Node currentNode1;
		Node currentNode2;
		Node ancestor = getCommonAncestor(node1, node2);
		int counter = 0;

		// A null node gives -1. Example: two sibling leaves give 1 + 1 = 2.
		if (ancestor == null) {
			return -1;
		}
		currentNode1 = node1;
		while ((currentNode1 != null) && (!currentNode1.equals(ancestor))) {
			counter++;
			currentNode1 = currentNode1.getParent();
		}

		currentNode2 = node2;
		while ((currentNode2 != null) && (!currentNode2.equals(ancestor))) {
			counter++;
			currentNode2 = currentNode2.getParent();
		}

		return counter;
	}

	/**
	 * Returns the rootnode from any node of the tree.
	 * @param node
	 * @return
	 */
	public static Node getRootNode(Node node) {
		Node currentNode;

		currentNode = node;
		// node must not be null.
		while (currentNode.getParent() != null) {
			currentNode = currentNode.getParent();
		}

		return currentNode;
	}

	/**
	 * Constructs the edge list of a subtree. If executed from the root node this will result in the edge list of the 
	 * whole tree. Nesting doll approach.
	 * @param node
	 * @return
	 */
	public static String getEdgeList(Node node) {
		String edgeList = "";

		for (Node child : node.getChildren()) {
			// One "child parent" line per edge, in preorder; a leaf contributes an empty string.
			edgeList += child.getNumber() + " " + node.getNumber() + "\n";
			edgeList += getEdgeList(child);
		}

		return edgeList;
	}

	/**
	 * Returns the maximum root-path-length from this Node tree. Nesting doll approach.
	 * 
	 * @return
	 */
	public static double getMaxDepth(Node node, Tree tree) {
		double depth = 0;

		for (Node child : node.getChildren()) {
			Edge edge = tree.getEdge(node.getId(), child.getId());
			// Sums edge lengths down to the deepest leaf; a leaf yields 0. Every parent-child pair
			// needs an edge in tree.
			depth = Math.max(depth, getMaxDepth(child, tree) + edge.getLength());
		}

		return depth;
	}

	/**
	 * Nesting doll approach.
	 * @param root
	 * @return
	 */
	public static int getMaxOutdegree(Node root) {
		// A leaf yields 0.
		int maxOutdegree = root.getChildren().size();

		for (Node child : root.getChildren()) {
			maxOutdegree = Math.max(maxOutdegree, getMaxOutdegree(child));
		}

		return maxOutdegree;
	}	
	
	public static double getMinBranchLength(Tree tree) {
		// Starting at 1 caps the result at 1, and lengths of 0 or less are skipped. Example: 0.5
		// and 2 give 0.5; 3 and 4 give 1; no edges give 1.
		double minBranchLength = 1;
		
		for (Edge edge : tree.getEdges()) {
			double branchLength = edge.getLength();
			if (branchLength > 0) {
				minBranchLength = Math.min(minBranchLength, branchLength);
			}
		}

		return minBranchLength;
	}

	public static double getMaxBranchLength(Tree tree) {
		// Double.MIN_VALUE is the smallest positive double, and it is returned when no edge has a
		// positive length.
		double maxBranchLength = Double.MIN_VALUE;
		
		for (Edge edge : tree.getEdges()) {
			double branchLength = edge.getLength();
			if (branchLength > 0) {
				maxBranchLength = Math.max(maxBranchLength, branchLength);
			}
		}

		return maxBranchLength;
	}
	
	
	
	
}
