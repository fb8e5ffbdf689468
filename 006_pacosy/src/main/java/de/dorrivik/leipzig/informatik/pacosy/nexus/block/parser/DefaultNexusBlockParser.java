/*
 * Turns a raw block's commands into typed commands by choosing a command parser for each command
 * name, falling back to a shared default parser for names that are not registered. Parsers are
 * keyed by upper-cased name, and the data-access factory held here is handed on to them.
 */
package de.dorrivik.leipzig.informatik.pacosy.nexus.block.parser;

import de.dorrivik.leipzig.informatik.pacosy.datastructure.api.factory.IDaoFactory;
import de.dorrivik.leipzig.informatik.pacosy.nexus.block.NexusBlock;
import de.dorrivik.leipzig.informatik.pacosy.nexus.command.NexusCommand;
import de.dorrivik.leipzig.informatik.pacosy.nexus.command.parser.DefaultNexusCommandParser;
import de.dorrivik.leipzig.informatik.pacosy.nexus.command.parser.INexusCommandParser;
import de.dorrivik.leipzig.informatik.pacosy.nexus.exception.NexusFormatException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultNexusBlockParser implements INexusBlockParser {
	private static DefaultNexusBlockParser singleton;	

	private IDaoFactory daoFactory;
	private Map<String, INexusCommandParser> commandParsers;
	
	/**
	 * Created on the first call and reused afterwards; each subclass keeps its own singleton
	 * field.
	 */
	public static DefaultNexusBlockParser getSingleton(){
		if(singleton == null)
			singleton = new DefaultNexusBlockParser();
		return singleton;
	}
	
	protected DefaultNexusBlockParser(){
		this.commandParsers = new HashMap<String, INexusCommandParser>();
	}
	

	@Override
	public void registerCommandParser(String id, INexusCommandParser commandParser) {
		// Only a parser without a factory gets this one, and it is still null while subclass
		// constructors register before calling setDaoFactory.
		if(commandParser.getDaoFactory()==null)
			commandParser.setDaoFactory(daoFactory);
		commandParsers.put(id.toUpperCase(), commandParser);
	}

	@Override
	public void unregisterCommandParser(String id) {
		commandParsers.remove(id.toUpperCase());
	}

	@Override
	public INexusCommandParser getNexusCommandParser(String id) {
		if(commandParsers.containsKey(id.toUpperCase()))
			return commandParsers.get(id.toUpperCase());
		
		return DefaultNexusCommandParser.getSingleton();
	}

	@Override
	public IDaoFactory getDaoFactory() {
		return this.daoFactory;
	}

	@Override
	public void setDaoFactory(IDaoFactory daoFactory) {
		this.daoFactory=daoFactory;
		// Overwrites the factory of every registered parser, including ones that already had their
		// own.
		for(INexusCommandParser commandParser : commandParsers.values()){
			commandParser.setDaoFactory(daoFactory);
		}
	}
	
	@Override
	public List<NexusCommand> deserializeCommands(NexusBlock rawBlock, Map<String, NexusBlock> blocks) throws NexusFormatException {
		List<NexusCommand> commands = new ArrayList<NexusCommand>();
		// Each parser receives the list built so far, so it can see earlier commands of the same
		// block; exactly one result is added per raw command, which keeps the input order.
		for(NexusCommand rawCommand : rawBlock.getCommands()){
			String commandName = rawCommand.getCommandName();
			NexusCommand command = getNexusCommandParser(commandName).deserialize(rawCommand, commands, blocks);
			commands.add(command);
		}
		return commands;
	}
}
