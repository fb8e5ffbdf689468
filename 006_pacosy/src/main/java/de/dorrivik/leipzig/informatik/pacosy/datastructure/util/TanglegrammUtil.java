package de.dorrivik.leipzig.informatik.pacosy.datastructure.util;

import de.dorrivik.leipzig.informatik.pacosy.datastructure.dao.Association;
import de.dorrivik.leipzig.informatik.pacosy.datastructure.dao.Node;
import de.dorrivik.leipzig.informatik.pacosy.datastructure.dao.Tanglegramm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * <p>
 * Description: In this class some functions for dealing with <code>Tanglegramm</code> objects are implemented.
 * 
 */
public class TanglegrammUtil {

	/**
	 * Given a collection of nodes, this functions returns the latest common successor (lcs).
	 * 
	 * @param tanglegramm The tanglegramm this method should work on.
	 * @param nodes A collection of nodes, for which the lcs should be determined.
	 * @return The latest common successor node.
	 */
	public static Node getLCA(Tanglegramm tanglegramm, Collection<Node> nodes) {
		// Stays null until the first node is seen, so an empty collection returns null.
		Collection<Node> candidateLCSs = null;

		for (Node node : nodes) {
			Collection<Node> newCandidateLCSs = new ArrayList<Node>();

			/*
			 * Traverse from one specific node to the root. If node is part of the candidate list, we found one more
			 * common successor. We use this to have a list containing all the common successors. Due to the fact
			 * that we traverse from the specific node to the root, the lcs will always be the first entry within
			 * this list. So in the end we just take it.
			 */
			do {
				// The first node seeds the list with its whole path up to the root; each later
				// node keeps only entries also on its own path. Order stays node-to-root, so the
				// first entry is the deepest shared one. Example: paths a-b-r and c-b-r leave b, r
				// and return b.
				if ((candidateLCSs == null) || candidateLCSs.contains(node)) {
					newCandidateLCSs.add(node);
				}
			} while ((node = node.getParent()) != null);

			candidateLCSs = newCandidateLCSs;
		}

		// All nodes must share an ancestor; an empty intersection makes next() throw
		// NoSuchElementException.
		return (candidateLCSs == null ? null : candidateLCSs.iterator().next());
	}

	/**
	 * Given one node, we traverse through the subtree and collect all the species that have a valid association
	 * with the given node or one of its descendants.
	 * 
	 * @param tanglegramm The tanglegram this method should work on.
	 * @param node The species for which we seek for concurrent associated species.
	 * @return A collection of concurrent associated species.
	 */
	public static Collection<Node> getConcurrentAssociatedSpecies(Tanglegramm tanglegramm, Node node) {
		// A HashSet drops partners reached from several nodes of the subtree.
		Collection<Node> concurrentAssociatedSpecies = new HashSet<Node>();

		/* Collect all nessecary information. */
		for (Association association : tanglegramm.getAssociations()) {
			Node associatedNode = null;

			/* -1 marks an invalid association */
			if (association.getStrength() != -1.0) {
				// If both sides equal node, the secondary node is taken as the partner.
				if (association.getPrimaryNode().equals(node)) {
					associatedNode = association.getSecondaryNode();
				} else if (association.getSecondaryNode().equals(node)) {
					associatedNode = association.getPrimaryNode();
				}
			}

			if (associatedNode != null) {
				concurrentAssociatedSpecies.add(associatedNode);
			}
		}

		/* Also collect the info from all the decendant nodes. Traverse in a depth-first order. */
		for (Node childNode : node.getChildren()) {
			// Every association is scanned again for each node of the subtree.
			concurrentAssociatedSpecies.addAll(getConcurrentAssociatedSpecies(tanglegramm, childNode));
		}

		return concurrentAssociatedSpecies;
	}

	/**
	 * Collects the concurrent associated species of the subtree of the given node and returns their latest common
	 * successor.
	 * 
	 * @param tanglegramm
	 *            The tanglegram this method should work on.
	 * @param node
	 *            The species for which we seek for concurrent associated species.
	 * @return The latest common successor of the concurrent associated species.
	 */
	public static Node getAssociatedLCA(Tanglegramm tanglegramm, Node node) {
		// With no valid associations the set is empty and the result is null.
		Collection<Node> concurrentAssociatedSpecies = getConcurrentAssociatedSpecies(tanglegramm, node);

		return getLCA(tanglegramm, concurrentAssociatedSpecies);
	}

}
