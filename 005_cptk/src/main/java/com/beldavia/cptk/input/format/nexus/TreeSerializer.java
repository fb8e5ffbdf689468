/*
 * Writes a cophylogeny as NEXUS-style text with carriage-return line ends: a HOST block and a
 * PARASITE block, each holding one parenthesised tree, then a DISTRIBUTION block listing every
 * parasite-to-host association. Trees and association lines come from recursive walks that start
 * at the two roots, and every node name passes through transformLabel before it is written.
 */
package com.beldavia.cptk.input.format.nexus;

import com.beldavia.cptk.common.api.ICophylogeny;
import com.beldavia.cptk.common.api.ISerializer;
import com.beldavia.cptk.common.exceptions.SerializeException;
import com.beldavia.cptk.input.dao.InputCophylogeny;
import com.beldavia.cptk.input.dao.InputHostNode;
import com.beldavia.cptk.input.dao.InputParasiteNode;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class TreeSerializer implements ISerializer {

	/**
	 * Callers must pass an InputCophylogeny, or the cast fails; a failed write is rethrown as
	 * SerializeException with the IOException as its cause.
	 */
	@Override
	public void serialize(OutputStream outputStream, ICophylogeny cophylogeny) throws SerializeException{
		String nexusOutput = serialize((InputCophylogeny)cophylogeny);
		try {
			IOUtils.write(nexusOutput, outputStream);
		} catch (IOException e) {
			throw new SerializeException("Error while serializing to nexus file.", e);
		}
	}
	
	public String serialize(InputCophylogeny cophylogeny) throws SerializeException{
		String nexusOutput =  "#NEXUS\r";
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
		      hostTree+= "\tTREE * HOST= ";
		      hostTree+= getHostTree( cophylogeny.getHostRoot() );
		      hostTree+= ";\r";
		      hostTree+= "ENDBLOCK;\r\r";
		
		return hostTree;
	}
	
	private String handleTreesBlockParasiteTreeCommand(InputCophylogeny cophylogeny) {
		String parasiteTree = "BEGIN PARASITE;\r";
		       parasiteTree+= "\tTREE * PARASITE= ";
		       parasiteTree+= getParasiteTree( cophylogeny.getParasiteRoot() );
		       parasiteTree+= ";\r";
		       parasiteTree+= "ENDBLOCK;\r\r";
		return parasiteTree;
	}
	
	
	

	/**
	 * An internal node becomes its children's subtrees joined by commas inside parentheses, with
	 * no label of its own; a leaf, or a node marked non-leaf but without children, becomes its
	 * label. Leaves A and B under a child X, plus a leaf C under the root, give ((A,B),C).
	 */
	private String getHostTree(InputHostNode node) {
		String tree = "";	
		
		if (!node.isLeaf() && (node.getChildren().size() != 0 )){
			tree += "(";
				for (InputHostNode child : node.getChildren()){
					tree += getHostTree(child)+","; 
				}
			// Drops the comma after the last child; this branch has at least one child, so there
			// is always a comma to drop.
			tree = tree.substring(0,tree.length()-1);
			tree += ")";
		}
		else{
			tree = transformLabel(node);
		}
		
		return tree;
	}

	
	private String getParasiteTree(InputParasiteNode node) {
		String tree = "";	
		
		if (!node.isLeaf() && (node.getChildren().size() != 0 )){
			tree += "(";
				for (InputParasiteNode child : node.getChildren()){
					tree += getParasiteTree(child)+","; 
				}
			tree = tree.substring(0,tree.length()-1);
			tree += ")";
		}
		else{
			tree = transformLabel(node);
		}
		
		return tree;
	}
	

	
	private String handleDistributionBlock(InputCophylogeny cophylogeny) {
		String distributionBlock = "BEGIN DISTRIBUTION;\r";
					 
					 distributionBlock += "\tRANGE";
					 distributionBlock += handleCophylogenyBlockPhiCommand(cophylogeny);
					 // Strips the comma that ends the last association line. Without associations
					 // nothing follows RANGE, and nothing is stripped.
					 if (distributionBlock.endsWith(","))
						 distributionBlock = distributionBlock.substring(0, distributionBlock.length()-1);
					 distributionBlock += "\r";
					 distributionBlock += "\t\t;\r";
					 
					 distributionBlock += "ENDBLOCK;\r\r";
		
		return distributionBlock;
	}
	
	
	private String handleCophylogenyBlockPhiCommand(InputCophylogeny cophylogeny) {
		return getAssociations(cophylogeny.getParasiteRoot());
	}
	
	
	
	/**
	 * Writes this node's own associations before recursing into its children, so lines follow a
	 * pre-order walk of the parasite tree. Each line is a carriage return and two tabs, then text
	 * such as "Parasite3: Host1,".
	 */
	private String getAssociations(InputParasiteNode node) {
		String associations = "";
		for (InputHostNode hostNode : node.getAssociations()){
			associations += "\r";
			associations += "\t\t";
			associations += transformLabel(node);
			associations += ": ";
			associations += transformLabel(hostNode);
			associations += ",";
		}
		for (InputParasiteNode child : node.getChildren()){
			associations += getAssociations(child);
		}
		return associations;
	}

	
	/**
	 * Spaces and apostrophes become underscores. A label that is p followed only by digits, in
	 * either case, is then replaced by Parasite plus the node number, so "P12" on node 4 gives
	 * Parasite4, and a bare "p" matches too.
	 */
	private String transformLabel(InputParasiteNode node) {
		String label = node.getLabel();
		   if (label.contains(" ") || label.contains("'"))
			   label = label.replace(" ", "_").replace("'", "_");
		   if (label.toLowerCase().matches("p\\d*"))
			   label="Parasite"+node.getNumber();
		   return label;
	}
	
	/**
	 * Host counterpart: "h7" or "H" becomes Host plus the node number, and "my host" becomes
	 * my_host.
	 */
	private String transformLabel(InputHostNode node) {
		String label = node.getLabel();
		   if (label.contains(" ") || label.contains("'"))
			   label = label.replace(" ", "_").replace("'", "_");
		   if (label.toLowerCase().matches("h\\d*"))
			   label="Host"+node.getNumber();
		   return label;
	}

}
