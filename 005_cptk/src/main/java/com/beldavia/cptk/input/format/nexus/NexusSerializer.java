package com.beldavia.cptk.input.format.nexus;

import com.beldavia.cptk.common.api.ICophylogeny;
import com.beldavia.cptk.common.api.IHostNode;
import com.beldavia.cptk.common.api.INode;
import com.beldavia.cptk.common.api.IPositionNode;
import com.beldavia.cptk.common.api.ISerializer;
import com.beldavia.cptk.common.exceptions.SerializeException;
import com.beldavia.cptk.input.dao.InputCophylogeny;
import com.beldavia.cptk.input.dao.InputHostNode;
import com.beldavia.cptk.input.dao.InputParasiteNode;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * An instance of this class can be used to serialize a cophylogeny in nexus
 * file format.
 */
public class NexusSerializer implements ISerializer {

	@Override
	public void serialize(OutputStream outputStream, ICophylogeny cophylogeny)
			throws SerializeException {
		// Any ICophylogeny that is not an InputCophylogeny fails here with a ClassCastException,
		// before anything is written to the stream.
		String nexusOutput = serialize((InputCophylogeny) cophylogeny);
		try {
			// This IOUtils overload encodes with the platform default charset, so labels outside
			// ASCII may come out differently on different machines.
			IOUtils.write(nexusOutput, outputStream);
		} catch (IOException e) {
			throw new SerializeException(
					"Error while serializing to nexus file.", e);
		}

	}

	/**
	 * Serializes the given cophylogeny to nexus format.
	 * 
	 * @param cophylogeny
	 *            The cophylogeny to serialize.
	 * @return The cophylogeny in nexus format.
	 * @throws SerializeException
	 */
	public String serialize(InputCophylogeny cophylogeny)
			throws SerializeException {
		// The blocks are written in a fixed order: TAXA, then TREES, then COPHYLOGENY.
		String nexusOutput = "#NEXUS\n";

		// handle taxa block
		nexusOutput += handleTaxaBlock(cophylogeny);

		// handle trees block
		nexusOutput += handleTreesBlock(cophylogeny);

		// handle cophylogeny block
		nexusOutput += handleCophylogenyBlock(cophylogeny, true);

		return nexusOutput;
	}

	/**
	 * Serializes the given cophylogeny to nexus format.
	 * 
	 * @param cophylogeny
	 *            The cophylogeny to serialize.
	 * @param usePositions
	 *            Whether the cophylogeny block includes the POSITIONS command.
	 * @return The cophylogeny in nexus format.
	 * @throws SerializeException
	 */
	public String serialize(InputCophylogeny cophylogeny, boolean usePositions)
			throws SerializeException {
		String nexusOutput = "#NEXUS\n";

		// handle taxa block
		nexusOutput += handleTaxaBlock(cophylogeny);

		// handle trees block
		nexusOutput += handleTreesBlock(cophylogeny);

		// handle cophylogeny block
		nexusOutput += handleCophylogenyBlock(cophylogeny, usePositions);

		return nexusOutput;
	}

	/**
	 * Serializes the taxa block of a cophylogeny (incl. begin and end) to
	 * string.
	 * 
	 * @param cophylogeny
	 *            The cophylogeny to serialize.
	 * @return The serialized taxa block as string.
	 */
	private String handleTaxaBlock(InputCophylogeny cophylogeny) {
		// Nexus taxa block listing every leaf label, host leaves first and then parasite leaves.
		String taxaBlock = "BEGIN TAXA;\n";
		List<String> names = new ArrayList<String>();
		names = getLeafNames(cophylogeny.getHostRoot(), names);
		names = getLeafNames(cophylogeny.getParasiteRoot(), names);
		// NTAX counts host and parasite leaves together. Duplicate labels are not merged, so a
		// label used in both trees counts twice.
		taxaBlock += "\tDIMENSIONS NTAX = " + names.size() + ";\n";
		taxaBlock += "\tTAXLABELS\n";
		for (String name : names) {
			taxaBlock += "\t\t" + name + "\n";
		}
		taxaBlock += "\t\t;\n";
		taxaBlock += "ENDBLOCK;\n\n";
		return taxaBlock;
	}

	/**
	 * Returns the list of leaf names of the given node.
	 * 
	 * @param node
	 *            The node.
	 * @param names
	 *            The list to add the names to.
	 * @return The list of leaf names of the given node.
	 */
	private List<String> getLeafNames(INode node, List<String> names) {
		// Collects leaves depth-first in child order into the same list, which is also returned.
		if (!node.isLeaf()) {
			for (INode child : node.getChildren()) {
				names = getLeafNames(child, names);
			}
			return names;
		} else {
			names.add(transformLabel(node.getLabel()));
			return names;
		}
	}

	/**
	 * Serializes the trees block of a cophylogeny (incl. begin and end) to
	 * string.
	 * 
	 * @param cophylogeny
	 *            The cophylogeny to serialize.
	 * @return The serialized trees block as string.
	 */
	private String handleTreesBlock(InputCophylogeny cophylogeny) {
		// The TRANSLATE command comes before the TREE commands that use its H and P identifiers.
		String treesBlock = "BEGIN TREES;\n";
		treesBlock += handleTreesBlockTranslationCommand(cophylogeny);
		treesBlock += handleTreesBlockHostTreeCommand(cophylogeny);
		treesBlock += handleTreesBlockParasiteTreeCommand(cophylogeny);
		treesBlock += "ENDBLOCK;\n\n";
		return treesBlock;
	}

	/**
	 * Handles the translation command in block TREES and returns the serialized
	 * command.
	 * 
	 * @param cophylogeny
	 *            The cophylogeny to serialize.
	 * @return The serialized translation command.
	 */
	private String handleTreesBlockTranslationCommand(
			InputCophylogeny cophylogeny) {
		String translations = "\tTRANSLATE\n";
		translations += getHostNodeTranslations(cophylogeny.getHostRoot());
		translations += getParasiteNodeTranslations(cophylogeny
				.getParasiteRoot());

		// Only the final trailing comma is removed. The root always adds one entry, so this list
		// is never empty.
		if (translations.endsWith(",\n")) {
			translations = translations.substring(0, translations.length() - 2)
					+ "\n";
		}

		translations += "\t\t;\n";
		return translations;
	}

	/**
	 * Returns the string representation of a comma separated host node
	 * translation.
	 * 
	 * @param node
	 *            The host node to return the translation of.
	 * @return The host node translation.
	 */
	private String getHostNodeTranslations(INode node) {
		// The H prefix keeps host identifiers apart from parasite identifiers (P), since host and
		// parasite node numbers may overlap. Every node is listed in pre-order, internal nodes as
		// well as leaves, so the TREE commands can refer to each node by identifier.
		String translations = "\t\tH" + node.getNumber() + "\t"
				+ transformLabel(node.getLabel()) + ",\n";
		for (INode child : node.getChildren()) {
			translations += getHostNodeTranslations(child);
		}
		return translations;
	}

	/**
	 * Returns the string representation of a comma separated parasite node
	 * translation.
	 * 
	 * @param node
	 *            The parasite node to return the translation of.
	 * @return The parasite node translation.
	 */
	private String getParasiteNodeTranslations(INode node) {
		String translations = "\t\tP" + node.getNumber() + "\t"
				+ transformLabel(node.getLabel()) + ",\n";
		for (INode child : node.getChildren()) {
			translations += getParasiteNodeTranslations(child);
		}
		return translations;
	}

	/**
	 * Handles the host tree command in block TREES and returns the serialized
	 * command.
	 * 
	 * @param cophylogeny
	 *            The cophylogeny to serialize.
	 * @return The serialized host tree command.
	 */
	private String handleTreesBlockHostTreeCommand(InputCophylogeny cophylogeny) {
		String hostTree = "\tTREE HOST = ";
		hostTree += getHostTree(cophylogeny.getHostRoot());
		hostTree += ";\n";
		return hostTree;
	}

	/**
	 * Handles the parasite tree command in block TREES and returns the
	 * serialized command.
	 * 
	 * @param cophylogeny
	 *            The cophylogeny to serialize.
	 * @return The serialized parasite tree command.
	 */
	private String handleTreesBlockParasiteTreeCommand(
			InputCophylogeny cophylogeny) {
		String parasiteTree = "\tTREE PARASITE = ";
		parasiteTree += getParasiteTree(cophylogeny.getParasiteRoot());
		parasiteTree += ";\n";
		return parasiteTree;
	}

	/**
	 * Returns the host tree in newick format for the given node.
	 * 
	 * @param node
	 *            The node.
	 * @return The host tree in newick format.
	 */
	private String getHostTree(INode node) {
		String tree = "";
		// A node with an empty child list counts as a leaf even if isLeaf() says otherwise, so the
		// comma trimming below always has at least one child entry to work on.
		if (node.isLeaf() || node.getChildren().size() == 0) {
			tree = "H" + node.getNumber();
			// A branch length is written only when positive; zero and negative lengths are left
			// out.
			if (node.getBranchLength() > 0) {
				tree += ":" + node.getBranchLength();
			}
			return tree;
		} else {
			tree = "(";
			for (INode child : node.getChildren()) {
				tree += getHostTree(child) + ",";
			}
			// Drops the comma after the last child. For node 3 with children 1 (length 0.5) and 2
			// (length 0) this gives (H1:0.5,H2)H3.
			tree = tree.substring(0, tree.length() - 1);
			tree += ")H" + node.getNumber();
			if (node.getBranchLength() > 0) {
				tree += ":" + node.getBranchLength();
			}
			return tree;
		}
	}

	/**
	 * Returns the parasite tree in newick format for the given node.
	 * 
	 * @param node
	 *            The node.
	 * @return The parasite tree in newick format.
	 */
	private String getParasiteTree(INode node) {
		String tree = "";
		// Same rules as getHostTree, but with the P prefix.
		if (node.isLeaf() || node.getChildren().size() == 0) {
			tree = "P" + node.getNumber();
			if (node.getBranchLength() > 0) {
				tree += ":" + node.getBranchLength();
			}
			return tree;
		} else {
			tree = "(";
			for (INode child : node.getChildren()) {
				tree += getParasiteTree(child) + ",";
			}
			tree = tree.substring(0, tree.length() - 1);
			tree += ")P" + node.getNumber();
			if (node.getBranchLength() > 0) {
				tree += ":" + node.getBranchLength();
			}
			return tree;
		}
	}

	/**
	 * Serializes the cophylogeny block of a cophylogeny (incl. begin and end)
	 * to string.
	 * 
	 * @param cophylogeny
	 *            The cophylogeny to serialize.
	 * @return The serialized cophylogeny block as string.
	 */
	private String handleCophylogenyBlock(InputCophylogeny cophylogeny,
			boolean usePositions) {
		// RANKS, PHI, RECONSTRUCTIONEVENTS, RECONSTRUCTION, POSITIONS (only with usePositions), COSTS
		// and OPTIONS are written here, in that order.
		String cophylogenyBlock = "BEGIN COPHYLOGENY;\n";
		cophylogenyBlock += handleCophylogenyBlockRanksCommand(cophylogeny);
		cophylogenyBlock += handleCophylogenyBlockPhiCommand(cophylogeny);
		cophylogenyBlock += handleCophylogenyBlockReconstructionEventsCommand(cophylogeny);
		cophylogenyBlock += handleCophylogenyBlockReconstructionCommand(cophylogeny);
		if (usePositions) {
			cophylogenyBlock += handleCophylogenyBlockPositionsCommand(cophylogeny);
		}
		cophylogenyBlock += handleCophylogenyBlockCostsCommand(cophylogeny);
		cophylogenyBlock += handleCophylogenyBlockOptionsCommand(cophylogeny);
		cophylogenyBlock += "ENDBLOCK;\n\n";
		return cophylogenyBlock;
	}

	/**
	 * Handles the ranks command in block COPHYLOGENY and returns the
	 * serialized command.
	 * 
	 * @param cophylogeny
	 *            The cophylogeny to serialize.
	 * @return The serialized ranks command.
	 */
	private String handleCophylogenyBlockRanksCommand(
			InputCophylogeny cophylogeny) {
		String ranks = "[RANKS represents the ranks of the nodes in the tree]\n"
				+ "[Syntax is: nodename timezone_from timezone_to]\n";
		ranks += "\tRANKS\n";
		ranks += getHostNodeRanks(cophylogeny.getHostRoot());
		ranks += getParasiteNodeRanks(cophylogeny.getParasiteRoot());

		if (ranks.endsWith(",\n")) {
			ranks = ranks.substring(0, ranks.length() - 2) + "\n";
		}

		ranks += "\t\t;\n";
		return ranks;
	}

	/**
	 * Returns the string representation of a comma separated host node rank
	 * information.
	 * 
	 * @param node
	 *            The host node to return the rank information of.
	 * @return The node rank information.
	 */
	private String getHostNodeRanks(InputHostNode node) {
		String ranks = "\t\t" + transformLabel(node.getLabel()) + "\t"
				+ node.getRank() + "\t" + node.getRank() + ",\n";
		for (InputHostNode child : node.getChildren()) {
			ranks += getHostNodeRanks(child);
		}
		return ranks;
	}

	/**
	 * Returns the string representation of a comma separated parasite node rank
	 * information.
	 * 
	 * @param node
	 *            The parasite node to return the rank information of.
	 * @return The node rank information.
	 */
	private String getParasiteNodeRanks(InputParasiteNode node) {
		String ranks = "\t\t" + transformLabel(node.getLabel()) + "\t"
				+ node.getRank().getRankFrom() + "\t" + node.getRank().getRankTo()
				+ ",\n";
		for (InputParasiteNode child : node.getChildren()) {
			ranks += getParasiteNodeRanks(child);
		}
		return ranks;
	}

	/**
	 * Returns the serialized phi command.
	 * 
	 * @param cophylogeny
	 *            The cophylogeny to serialize.
	 * @return The serialized phi command.
	 */
	private String handleCophylogenyBlockPhiCommand(
			InputCophylogeny cophylogeny) {
		// Text in square brackets is a nexus comment, which readers skip.
		String phi = "[PHI represents the associations from the parasite leaf nodes to the host leaf nodes]\n[Syntax is: parasite_leaf_name host_leaf_name]\n";
		phi += "\tPHI\n";
		phi += getAssociations(cophylogeny.getParasiteRoot());
		// If no parasite node has associations, the command holds only its header and the closing
		// semicolon.
		if (phi.endsWith(",\n")) {
			phi = phi.substring(0, phi.length() - 2) + "\n";
		}
		phi += "\t\t;\n";
		return phi;
	}

	/**
	 * Returns the string representation of a comma separated
	 * association-information under the given parasite node.
	 * 
	 * @param node
	 *            The parasite node to return the association information of.
	 * @return The node association information.
	 */
	private String getAssociations(InputParasiteNode node) {
		String associations = "";
		// Writes one line for each host association of this node; a node without associations adds
		// nothing. Every descendant is cast to InputParasiteNode, so any other node type in the
		// parasite tree throws a ClassCastException.
		for (IHostNode hostNode : node.getAssociations()) {
			associations += "\t\t" + transformLabel(node.getLabel()) + "\t"
					+ transformLabel(hostNode.getLabel()) + ",\n";
		}

		for (InputParasiteNode child : node.getChildren()) {
			associations += getAssociations(child);
		}
		return associations;
	}

	/**
	 * Returns the serialized reconstruction events command.
	 * 
	 * @param cophylogeny
	 *            The cophylogeny to serialize.
	 * @return The serialized reconstruction events command.
	 */
	private String handleCophylogenyBlockReconstructionEventsCommand(
			InputCophylogeny cophylogeny) {
		String events = "[RECONSTRUCTIONEVENTS represents the events which occurred in the reconstruction. "
				+ "It includes 'COSPECIATION', 'DUPLICATION', 'EXTINCTION', 'SORTING' and 'HOSTSWITCH']\n[Syntax is: operation cost]\n";
		events += "\tRECONSTRUCTIONEVENTS\n";
		events += getEvents(cophylogeny);

		// An empty event map leaves only the header and the closing semicolon.
		if (events.endsWith(",\n")) {
			events = events.substring(0, events.length() - 2) + "\n";
		}
		events += "\t\t;\n";
		return events;
	}

	/**
	 * Returns the string representation of a comma separated reconstruction
	 * event information.
	 * 
	 * @param cophylogeny
	 *            The cophylogeny to return the reconstruction events of.
	 * @return The reconstruction event information.
	 */
	private String getEvents(InputCophylogeny cophylogeny) {
		String events = "";
		// Events are written in the iteration order of the map that getEvents() returns.
		for (Map.Entry<String, Integer> event : cophylogeny
				.getReconstructionEvents().getEvents().entrySet()) {
			events += "\t\t" + event.getKey() + "\t" + event.getValue() + ",\n";
		}
		return events;
	}

	/**
	 * Returns the serialized reconstruction command.
	 * 
	 * @param cophylogeny
	 *            The cophylogeny to serialize.
	 * @return The serialized reconstruction command.
	 */
	private String handleCophylogenyBlockReconstructionCommand(
			InputCophylogeny cophylogeny) {
		String reconstruction = "[RECONSTRUCTION represents the associations from the parasite nodes to the host nodes "
				+ "as they occured in the reconstruction/simulation]\n"
				+ "[Syntax is: parasite_leaf_name host_leaf_name]\n";
		reconstruction += "\tRECONSTRUCTION\n";
		reconstruction += getReconstructionAssociations(cophylogeny
				.getParasiteRoot());
		if (reconstruction.endsWith(",\n")) {
			reconstruction = reconstruction
					.substring(0, reconstruction.length() - 2)
					+ "\n";
		}
		reconstruction += "\t\t;\n";
		return reconstruction;
	}

	/**
	 * Returns the string representation of a comma separated
	 * reconstruction-association-information under the given parasite node.
	 * 
	 * @param node
	 *            The parasite node to return the reconstruction-association
	 *            information of.
	 * @return The node reconstruction-association information.
	 */
	private String getReconstructionAssociations(InputParasiteNode node) {
		String associations = "";
		// Same layout as getAssociations, but uses the reconstruction associations, which can
		// include internal parasite nodes as well as leaves.
		for (IHostNode hostNode : node.getReconstructionAssociations()) {
			associations += "\t\t" + transformLabel(node.getLabel()) + "\t"
					+ transformLabel(hostNode.getLabel()) + ",\n";
		}

		for (InputParasiteNode child : node.getChildren()) {
			associations += getReconstructionAssociations(child);
		}
		return associations;
	}

	/**
	 * Returns the serialized positions command.
	 * 
	 * @param cophylogeny
	 *            The cophylogeny to serialize.
	 * @return The serialized positions command.
	 */
	private String handleCophylogenyBlockPositionsCommand(
			InputCophylogeny cophylogeny) {
		String positions = "[POSITIONS represents the x and y position of the node]\n[Syntax is: nodename x_position y_position]\n";
		positions += "\tPOSITIONS\n";
		positions += getNodePositions(cophylogeny.getHostRoot());
		positions += getNodePositions(cophylogeny.getParasiteRoot());

		if (positions.endsWith(",\n")) {
			positions = positions.substring(0, positions.length() - 2) + "\n";
		}

		positions += "\t\t;\n";
		return positions;
	}

	/**
	 * Returns the string representation of a comma separated node position
	 * information.
	 * 
	 * @param node
	 *            The node to return the position information of.
	 * @return The node position information.
	 */
	private String getNodePositions(IPositionNode node) {
		String positions = "\t\t" + transformLabel(node.getLabel()) + "\t"
				+ node.getPosX() + "\t" + node.getPosY() + ",\n";
		for (IPositionNode child : node.getChildren()) {
			positions += getNodePositions(child);
		}
		return positions;
	}

	/**
	 * Returns the serialized costs command.
	 * 
	 * @param cophylogeny
	 *            The cophylogeny to serialize.
	 * @return The serialized costs command.
	 */
	private String handleCophylogenyBlockCostsCommand(
			InputCophylogeny cophylogeny) {
		String costs = "[COSTS represents the cost table for the operations 'COSPECIATION', 'DUPLICATION', 'EXTINCTION', 'SORTING' and 'HOSTSWITCH']\n[Syntax is: operation cost]\n";
		costs += "\tCOSTS\n";
		costs += getCosts(cophylogeny);

		if (costs.endsWith(",\n")) {
			costs = costs.substring(0, costs.length() - 2) + "\n";
		}
		costs += "\t\t;\n";
		return costs;
	}

	/**
	 * Returns the string representation of a comma separated event-cost
	 * information.
	 * 
	 * @param cophylogeny
	 *            The cophylogeny to return the costs of.
	 * @return The event-cost information.
	 */
	private String getCosts(InputCophylogeny cophylogeny) {
		String costs = "";
		for (Map.Entry<String, BigDecimal> cost : cophylogeny.getCosts()
				.entrySet()) {
			costs += "\t\t" + cost.getKey() + "\t" + cost.getValue() + ",\n";
		}
		return costs;
	}

	/**
	 * Returns the serialized options command.
	 * 
	 * @param cophylogeny
	 *            The cophylogeny to serialize.
	 * @return The serialized options command.
	 */
	private String handleCophylogenyBlockOptionsCommand(
			InputCophylogeny cophylogeny) {
		String options = "[OPTIONS represents the options for calculating the reconstruction]\n[Syntax is: option value]\n";
		options += "\tOPTIONS\n";
		options += getOptions(cophylogeny);

		if (options.endsWith(",\n")) {
			options = options.substring(0, options.length() - 2) + "\n";
		}
		options += "\t\t;\n";
		return options;
	}

	/**
	 * Returns the string representation of a comma separated option-value
	 * information.
	 * 
	 * @param cophylogeny
	 *            The cophylogeny to return the options of.
	 * @return The option-value information.
	 */
	private String getOptions(InputCophylogeny cophylogeny) {
		String options = "";
		for (Map.Entry<String, String> option : cophylogeny.getOptions()
				.entrySet()) {
			options += "\t\t" + option.getKey() + "\t" + option.getValue()
					+ ",\n";
		}
		return options;
	}

	/**
	 * Transforms the given label to allow whitespaces and other special
	 * characters.
	 * 
	 * @param label
	 *            The label to transform.
	 * @return The transformed label.
	 */
	private String transformLabel(String label) {
		// Only labels with a space, apostrophe or tab are quoted, and embedded apostrophes are
		// doubled: it's becomes 'it''s'. Other characters such as commas or parentheses pass
		// through unquoted, and a null label throws a NullPointerException.
		if (label.contains(" ") || label.contains("'") || label.contains("\t")) {
			label = "'" + label.replace("'", "''") + "'";
		}
		return label;
	}

}
