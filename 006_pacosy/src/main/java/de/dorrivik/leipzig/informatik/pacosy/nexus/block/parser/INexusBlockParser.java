/*
 * Defines a block parser: a registry of command parsers keyed by command name, a data-access
 * factory for those parsers, and conversion of a raw block's commands into typed commands, with
 * the map of other blocks passed along.
 */
package de.dorrivik.leipzig.informatik.pacosy.nexus.block.parser;

import de.dorrivik.leipzig.informatik.pacosy.datastructure.api.factory.IDaoFactory;
import de.dorrivik.leipzig.informatik.pacosy.nexus.block.NexusBlock;
import de.dorrivik.leipzig.informatik.pacosy.nexus.command.NexusCommand;
import de.dorrivik.leipzig.informatik.pacosy.nexus.command.parser.INexusCommandParser;
import de.dorrivik.leipzig.informatik.pacosy.nexus.exception.NexusFormatException;

import java.util.List;
import java.util.Map;

public interface INexusBlockParser {
	public void registerCommandParser(String id, INexusCommandParser commandParser);
	public void unregisterCommandParser(String id);
	public INexusCommandParser getNexusCommandParser(String id);
	
	public IDaoFactory getDaoFactory();
	public void setDaoFactory(IDaoFactory daoFactory);
	
	public List<NexusCommand> deserializeCommands(NexusBlock rawBlock, Map<String, NexusBlock> blocks) throws NexusFormatException;
}
