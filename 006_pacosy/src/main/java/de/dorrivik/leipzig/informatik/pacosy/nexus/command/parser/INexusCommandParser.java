package de.dorrivik.leipzig.informatik.pacosy.nexus.command.parser;

import de.dorrivik.leipzig.informatik.pacosy.datastructure.api.factory.IDaoFactory;
import de.dorrivik.leipzig.informatik.pacosy.nexus.block.NexusBlock;
import de.dorrivik.leipzig.informatik.pacosy.nexus.command.NexusCommand;
import de.dorrivik.leipzig.informatik.pacosy.nexus.exception.NexusFormatException;

import java.util.List;
import java.util.Map;

/**
 * Interface for parsing the content of a NexusCommand.
 *
 */
public interface INexusCommandParser {
	/**
	 * Returns the factory used in parsing.
	 * 
	 * @return
	 */
	public IDaoFactory getDaoFactory();
	
	/**
	 * Sets the factory used in parsing.
	 * 
	 * @param factory
	 */
	public void setDaoFactory(IDaoFactory factory);
	
	/**
	 * Parses the content of a NexusCommand.
	 * 
	 * @param rawCommand
	 * @param commands
	 * @param blocks
	 * @return
	 * @throws NexusFormatException
	 */
	public NexusCommand deserialize(NexusCommand rawCommand, List<NexusCommand> commands, Map<String, NexusBlock> blocks)
			throws NexusFormatException;
}
