/*
 * Writes a host tree and then a parasite tree as two Newick strings, each ending in a semicolon,
 * with a newline only between them. Both trees are walked recursively; internal nodes are named H
 * or P plus their node number, and leaves get cleaned labels.
 */
package com.beldavia.cptk.output.format;

import com.beldavia.cptk.common.exceptions.SerializeException;
import com.beldavia.cptk.input.dao.InputCophylogeny;
import com.beldavia.cptk.input.dao.InputHostNode;
import com.beldavia.cptk.input.dao.InputParasiteNode;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class RangerDTLSerializer {

	public void serializeTrees(OutputStream outputStream, InputCophylogeny cophylogeny) throws SerializeException {

		final String output = serializeTrees(cophylogeny);

		try {
			IOUtils.write(output, outputStream);
		} catch (final IOException e) {
			throw new SerializeException("Error while serializing ranger-dtl format.", e);
		}
	}

	public String serializeTrees(final InputCophylogeny cophylogeny) throws SerializeException {
		String output = "";

		// print host tree
		output += getHostTree(cophylogeny.getHostRoot()) + ";\n";

		// print parasite tree
		output += getParasiteTree(cophylogeny.getParasiteRoot()) + ";";

		return output;
	}

	private String getHostTree(InputHostNode node) {

		String tree = "";

		if (node.isLeaf() || node.getChildren().size() == 0) {

			tree = transformLabel(node);

			return tree;
		}

		tree += "(";

		for (final InputHostNode child : node.getChildren()) {

			tree += getHostTree(child) + ",";
		}

		// Removes the comma after the last child, so host node 2 with leaves H4 and x becomes
		// (H4,x)H2.
		tree = tree.substring(0, tree.length() - 1);
		// add flag
		tree += ")H" + node.getNumber();

		return tree;
	}

	private String getParasiteTree(InputParasiteNode node) {

		String tree = "";

		if (node.isLeaf() || node.getChildren().size() == 0) {

			tree = transformLabel(node);

			return tree;
		}

		tree += "(";

		for (final InputParasiteNode child : node.getChildren()) {

			tree += getParasiteTree(child) + ",";
		}

		tree = tree.substring(0, tree.length() - 1);
		// add flag
		tree += ")P" + node.getNumber();

		return tree;
	}

	private String transformLabel(InputParasiteNode node) {
		String label = node.getLabel();

		if (label.contains(" ") || label.contains("'")) {
			label = label.replace(" ", "_").replace("'", "_");
		}

		// Names such as p or p7 turn into P plus the node number; this check runs after spaces and
		// apostrophes have become underscores.
		if (label.toLowerCase().matches("p\\d*")) {
			label = "P" + node.getNumber();
		}
		// A leaf with associations is named only after its first host, replacing any label set
		// above: a parasite leaf tied to host number 4 prints as H4.
		if (node.getAssociations() != null && node.getAssociations().size() > 0) {
			final String host = "H" + node.getAssociations().get(0).getNumber();
			label = host;
		}

		return label;
	}

	private String transformLabel(InputHostNode node) {
		String label = node.getLabel();

		if (label.contains(" ") || label.contains("'")) {
			label = label.replace(" ", "_").replace("'", "_");
		}

		// Generic host names such as h or H3 become H plus the node number, the same form used for
		// internal host nodes.
		if (label.toLowerCase().matches("h\\d*")) {
			label = "H" + node.getNumber();
		}

		return label;
	}

}
