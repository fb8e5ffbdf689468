/*
 * Reads a cophylogeny block into a tanglegram built from the trees of an already read TREES block
 * plus the associations found among this block's commands. read builds the tanglegram first, then
 * parses the commands, then copies the associations and calls update last.
 */
package de.dorrivik.leipzig.informatik.pacosy.nexus.block;

import de.dorrivik.leipzig.informatik.pacosy.datastructure.api.ITanglegramm;
import de.dorrivik.leipzig.informatik.pacosy.datastructure.api.ITree;
import de.dorrivik.leipzig.informatik.pacosy.datastructure.dao.factory.CophylogenyFactory;
import de.dorrivik.leipzig.informatik.pacosy.nexus.block.parser.NexusCophylogenyBlockParser;
import de.dorrivik.leipzig.informatik.pacosy.nexus.command.NexusCommand;
import de.dorrivik.leipzig.informatik.pacosy.nexus.command.NexusCophylogenyAssociationsCommand;
import de.dorrivik.leipzig.informatik.pacosy.nexus.exception.NexusFormatException;

import java.util.Map;

public class NexusCophylogenyBlock extends NexusBlock {
	private ITanglegramm tanglegramm;	
	
	@Override
	protected void initialize(){
		setBlockParser(NexusCophylogenyBlockParser.getSingleton());
		setDaoFactory(CophylogenyFactory.getSingleton());
	}
	
	/**
	 * Narrows the factory set in initialize to CophylogenyFactory; returns null if none is set.
	 */
	@Override
	public CophylogenyFactory getDaoFactory(){
		if(super.getDaoFactory()==null)
			return null;
		return (CophylogenyFactory)super.getDaoFactory();
	}
	
	@Override
	public void read(NexusBlock rawBlock, Map<String, NexusBlock> blocks) throws NexusFormatException {
		// Runs before parsing, so a missing or empty TREES block fails early; blocks must already
		// hold the parsed TREES block.
		createTanglegramm(blocks);	
		
		super.read(rawBlock, blocks);
		
		// If several association commands appear, the last one's associations remain set.
		for(NexusCommand command : getCommands()){
			if(command instanceof NexusCophylogenyAssociationsCommand)
				tanglegramm.setAssociations(((NexusCophylogenyAssociationsCommand)command).getAssociations());
		}
		
		tanglegramm.update();
	}	
	
	private void createTanglegramm(Map<String, NexusBlock> blocks) throws NexusFormatException{
		tanglegramm = getDaoFactory().createTanglegramm();
		NexusTreesBlock treesBlock = null;
		
		// The key must be exactly "TREES"; a block of another class under that key turns into a
		// NexusFormatException through the failed cast.
		if(!blocks.containsKey("TREES"))
			throw new NexusFormatException("no TREES block found");
		try{
			treesBlock = ((NexusTreesBlock)blocks.get("TREES"));
		} catch(Exception e){
			throw new NexusFormatException("could not cast TREES block to class NexusTreesBlock", e);
		}
		
		Map<String, ITree> trees = treesBlock.getTrees();
		if(trees==null || trees.isEmpty())
			throw new NexusFormatException("no trees found in the TREES block");
		
		tanglegramm.setTrees(treesBlock.getTrees());
		tanglegramm.setDefaultTree(treesBlock.getDefaultTree());
	}
	
	public ITanglegramm getTanglegramm(){
		return this.tanglegramm;
	}
}
