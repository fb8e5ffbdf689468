package de.dorrivik.leipzig.informatik.pacosy.nexus.command.parser;

import de.dorrivik.leipzig.informatik.pacosy.nexus.Token;
import de.dorrivik.leipzig.informatik.pacosy.nexus.block.NexusBlock;
import de.dorrivik.leipzig.informatik.pacosy.nexus.command.NexusCommand;
import de.dorrivik.leipzig.informatik.pacosy.nexus.command.NexusListOfStringsStyleCommand;
import de.dorrivik.leipzig.informatik.pacosy.nexus.exception.NexusFormatException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Parser that turns a raw command into a plain list of its token values, in token order, with
 * comment tokens dropped.
 */
public class NexusListOfStringsStyleCommandParser extends DefaultNexusCommandParser {

	protected static NexusListOfStringsStyleCommandParser singleton;

	/**
	 * Get singleton.
	 * @return single instance
	 */
	public static NexusListOfStringsStyleCommandParser getInstance() {
		// Lazy creation without synchronization; concurrent first calls may each build an
		// instance.
		if (singleton == null) singleton = new NexusListOfStringsStyleCommandParser();
		return singleton;
	}

	/**
	 * Default constructor.
	 */
	private NexusListOfStringsStyleCommandParser() {
	}

	/**
	 * deserialize a simple string command.
	 * This deserializer ignores blocks
	 * 
	 * @param rawCommand the raw command
	 * @param commands all previous commands of the same block 
	 * @param blocks all blocks read so far
	 * @return the deserialized command
	 * @throws NexusFormatException
	 */
	@Override
	public NexusCommand deserialize(NexusCommand rawCommand, List<NexusCommand> commands, Map<String, NexusBlock> blocks) throws NexusFormatException {
		List<String> list = new ArrayList<String>();
		for (Token token : rawCommand.getTokens()) {
			// Comment tokens are skipped, so an empty list results when the command holds only
			// comments or no tokens.
			if (!token.isComment()) {
				list.add(token.getValue());
			}
		}
		return new NexusListOfStringsStyleCommand(rawCommand, list);
	}

	public static DefaultNexusCommandParser getSingleton() {
		return getInstance();
	}

}
