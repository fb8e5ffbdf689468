/*
 * Builds a NEXUS text, using carriage returns as line ends, that holds a HOST block, a PARASITE
 * block and a DISTRIBUTION block in that order. The two tree blocks hold Newick trees with unnamed
 * internal nodes, each walked recursively from its root. The distribution block lists every
 * parasite–host association found by a pre-order walk of the parasite tree. Both parts use the
 * same label functions, so a renamed Host or Parasite label is spelled identically in the trees
 * and in the association list.
 */
package com.beldavia.cptk.output.format;

import com.beldavia.cptk.common.api.ICophylogeny;
import com.beldavia.cptk.common.api.ISerializer;
import com.beldavia.cptk.common.exceptions.SerializeException;
import com.beldavia.cptk.input.dao.InputCophylogeny;
import com.beldavia.cptk.input.dao.InputHostNode;
import com.beldavia.cptk.input.dao.InputParasiteNode;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class TreemapJaneSerializer implements ISerializer {

	/**
	 * The cast requires an InputCophylogeny; any other ICophylogeny implementation throws
	 * ClassCastException.
	 */
	@Override
	public void serialize(OutputStream outputStream, ICophylogeny cophylogeny) throws SerializeException {

		final String nexusOutput = serialize((InputCophylogeny) cophylogeny);

		try {
			IOUtils.write(nexusOutput, outputStream);
		} catch (final IOException e) {
			throw new SerializeException("Error while serializing to nexus file.", e);
		}
	}

	public String serialize(final InputCophylogeny cophylogeny) throws SerializeException {
		String nexusOutput = "#NEXUS\r";
		nexusOutput += "\r";

		nexusOutput += handleTreesBlock(cophylogeny);

		nexusOutput += handleDistributionBlock(cophylogeny);

		return nexusOutput;
	}

	private String handleTreesBlock(InputCophylogeny cophylogeny) {
		String treesBlock = "";

		treesBlock += handleTreesBlockHostTreeCommand(cophylogeny);

		treesBlock += handleTreesBlockParasiteTreeCommand(cophylogeny);

		return treesBlock;
	}

	private String handleTreesBlockHostTreeCommand(InputCophylogeny cophylogeny) {
		String hostTree = "BEGIN HOST;\r";
		hostTree += "	TREE * HOST= ";
		hostTree += getHostTree(cophylogeny.getHostRoot());
		hostTree += ";\r";
		hostTree += "ENDBLOCK;\r\r";
		return hostTree;
	}

	private String handleTreesBlockParasiteTreeCommand(InputCophylogeny cophylogeny) {
		String parasiteTree = "BEGIN PARASITE;\r";
		parasiteTree += "	TREE * PARASITE= ";
		parasiteTree += getParasiteTree(cophylogeny.getParasiteRoot());
		parasiteTree += ";\r";
		parasiteTree += "ENDBLOCK;\r\r";

		return parasiteTree;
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

		// Removes the trailing comma; unlike the other tree formats, internal nodes get no name
		// after the closing parenthesis.
		tree = tree.substring(0, tree.length() - 1);

		tree += ")";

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

		tree += ")";

		return tree;
	}

	private String handleDistributionBlock(InputCophylogeny cophylogeny) {
		String distributionBlock = "BEGIN DISTRIBUTION;\r";
		distributionBlock += "	RANGE";
		distributionBlock += handleCophylogenyBlockPhiCommand(cophylogeny);
		// Cuts the comma after the last association pair so the list ends before the terminating
		// semicolon line.
		distributionBlock = distributionBlock.substring(0, distributionBlock.length() - 1);
		distributionBlock += "\r";
		distributionBlock += "		;\r";
		distributionBlock += "ENDBLOCK;\r\r";

		return distributionBlock;
	}

	private String handleCophylogenyBlockPhiCommand(InputCophylogeny cophylogeny) {

		return getAssociations(cophylogeny.getParasiteRoot());
	}

	private String getAssociations(InputParasiteNode node) {

		String associations = "";

		// Each association of this node, internal or leaf, becomes its own indented line; parasite
		// p1 numbered 7 tied to host h2 numbered 3 gives Parasite7: Host3,.
		for (final InputHostNode hostNode : node.getAssociations()) {

			associations += "\r		" + transformLabel(node) + ": " + transformLabel(hostNode) + ",";
		}

		// Children are visited after their parent, so the pairs appear in pre-order of the
		// parasite tree.
		for (final InputParasiteNode child : node.getChildren()) {

			associations += getAssociations(child);
		}

		return associations;
	}

	private String transformLabel(InputParasiteNode node) {
		String label = node.getLabel();

		if (label.contains(" ") || label.contains("'")) {
			label = label.replace(" ", "_").replace("'", "_");
		}

		// A bare p, or p followed by digits, in either case, is replaced; a name like pine stays
		// as it is.
		if (label.toLowerCase().matches("p\\d*")) {
			label = "Parasite" + node.getNumber();
		}

		return label;
	}

	private String transformLabel(InputHostNode node) {
		String label = node.getLabel();

		if (label.contains(" ") || label.contains("'")) {
			label = label.replace(" ", "_").replace("'", "_");
		}

		if (label.toLowerCase().matches("h\\d*")) {
			label = "Host" + node.getNumber();
		}

		return label;
	}

}
