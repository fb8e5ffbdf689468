/*
 * Holds one block of a NEXUS-style input: its type, name, raw tokens and commands. read copies the
 * header fields from a raw block and has the block parser turn its raw commands into typed ones.
 * Subclasses override initialize to pick a parser and factory, and override read to pull typed
 * values out of the parsed commands.
 */
package de.dorrivik.leipzig.informatik.pacosy.nexus.block;

import de.dorrivik.leipzig.informatik.pacosy.datastructure.api.factory.IDaoFactory;
import de.dorrivik.leipzig.informatik.pacosy.nexus.Token;
import de.dorrivik.leipzig.informatik.pacosy.nexus.block.parser.DefaultNexusBlockParser;
import de.dorrivik.leipzig.informatik.pacosy.nexus.block.parser.INexusBlockParser;
import de.dorrivik.leipzig.informatik.pacosy.nexus.command.NexusCommand;
import de.dorrivik.leipzig.informatik.pacosy.nexus.command.parser.INexusCommandParser;
import de.dorrivik.leipzig.informatik.pacosy.nexus.exception.NexusException;
import de.dorrivik.leipzig.informatik.pacosy.nexus.exception.NexusFormatException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NexusBlock {
	private String blockType = "";
	private String blockName = "";
	private List<Token> tokens = new ArrayList<Token>();
	private List<NexusCommand> commands = new ArrayList<NexusCommand>();
	
	private INexusBlockParser blockParser;
	private IDaoFactory daoFactory;
	
	/**
	 * initialize runs from this constructor, before subclass field initializers, so a subclass
	 * field given an initializer would overwrite what its initialize set.
	 */
	public NexusBlock() {
		initialize();
	}
	
	protected void initialize(){
		blockParser = DefaultNexusBlockParser.getSingleton();
	}

	public void read(NexusBlock rawBlock, Map<String, NexusBlock> blocks)
			throws NexusFormatException {
		if (rawBlock == null) {
			throw new NexusFormatException("specified block missing");
		}
		this.blockType = rawBlock.blockType;
		this.blockName = rawBlock.blockName;
		// The token list is shared with rawBlock by reference; only the commands are rebuilt, from
		// rawBlock's raw commands.
		this.tokens = rawBlock.tokens;
		
		commands = getBlockParser().deserializeCommands(rawBlock, blocks);
	}
	
	/**
	 * Matches names ignoring case and returns the data of the first matching command, or null when
	 * none matches.
	 */
	public Object getCommandData(String commandName){
		for(NexusCommand command : commands){
			if(command.getCommandName().equalsIgnoreCase(commandName))
				return command.getData();
		}
		return null;
	}

	public INexusBlockParser getBlockParser() {
		return blockParser;
	}

	public void setBlockParser(INexusBlockParser blockParser) {
		this.blockParser = blockParser;
	}
	
	public IDaoFactory getDaoFactory() {
		return daoFactory;
	}

	public void setDaoFactory(IDaoFactory daoFactory) {
		this.daoFactory = daoFactory;
	}

	/**
	 * Registers on the block parser, which initialize takes from a singleton, so the change
	 * affects every block that shares that parser.
	 */
	public void addNexusCommandParser(String commandName, INexusCommandParser commandParser){
		blockParser.registerCommandParser(commandName.toUpperCase(), commandParser); 
	}
	
	public void removeNexusCommandParser(String commandName) throws NexusException{
		blockParser.unregisterCommandParser(commandName.toUpperCase());
	}
	
	/**
	 * Upper-cased on read, while the stored value and toString keep the original case.
	 */
	public String getBlockType() {
		return blockType.toUpperCase();
	}

	public void setBlockType(String blockType) {
		this.blockType = blockType;
	}

	public String getBlockName() {
		return blockName;
	}

	public void setBlockName(String blockName) {
		this.blockName = blockName;
	}

	public List<Token> getTokens() {
		return tokens;
	}

	public void setTokens(List<Token> tokens) {
		this.tokens = tokens;
	}

	public List<NexusCommand> getCommands() {
		return commands;
	}

	public void setCommands(List<NexusCommand> commands) {
		this.commands = commands;
	}
	
	public void addCommand(NexusCommand command){
		commands.add(command);
	}
	
	@Override
	public String toString(){
		return blockType + ": " + commands;
	}
}
