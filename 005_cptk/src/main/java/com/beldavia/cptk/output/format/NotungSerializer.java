/*
 * Writes one tree of a cophylogeny as a Newick-style string ending in ";\n", either the host or
 * the parasite tree, walked recursively from the given root; the stream variant builds that string
 * and writes it out. Internal nodes close with H or P plus their node number, and parasite leaves
 * also carry their first associated host.
 */
package com.beldavia.cptk.output.format;

import com.beldavia.cptk.common.exceptions.SerializeException;
import com.beldavia.cptk.input.dao.InputHostNode;
import com.beldavia.cptk.input.dao.InputNode;
import com.beldavia.cptk.input.dao.InputParasiteNode;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class NotungSerializer {

	public void serializeTree(OutputStream outputStream, InputNode root) throws SerializeException {

		final String output = serializeTree(root);

		try {
			IOUtils.write(output, outputStream);
		} catch (final IOException e) {
			throw new SerializeException("Error while serializing to nexus file.", e);
		}
	}

	/**
	 * A root that is neither a host nor a parasite node yields an empty string, so nothing is
	 * written.
	 */
	public String serializeTree(final InputNode root) throws SerializeException {
		String output = "";

		if (root instanceof InputHostNode) {
			output += getHostTree((InputHostNode) root) + ";\n";
		} else if (root instanceof InputParasiteNode) {
			output += getParasiteTree((InputParasiteNode) root) + ";\n";
		}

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

		// Drops the comma left after the last child; the leaf check above ensures at least one
		// child was appended. Host node 3 with leaves A and B gives (A,B)H3.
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

		// Generic names such as p, P or p12 become P plus the node number, so p12 on node 5 turns
		// into P5.
		if (label.toLowerCase().matches("p\\d*")) {
			label = "P" + node.getNumber();
		}
		// Only the first association counts: leaf A tied to host number 2 becomes A_H2.
		if (node.getAssociations() != null && node.getAssociations().size() > 0) {
			final String host = "H" + node.getAssociations().get(0).getNumber();
			label += "_" + host;
		}

		return label;
	}

	private String transformLabel(InputHostNode node) {
		String label = node.getLabel();

		if (label.contains(" ") || label.contains("'")) {
			label = label.replace(" ", "_").replace("'", "_");
		}

		if (label.toLowerCase().matches("h\\d*")) {
			label = "H" + node.getNumber();
		}

		return label;
	}

}
