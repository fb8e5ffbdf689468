package de.dorrivik.leipzig.informatik.pacosy.nexus.command.parser;

import de.dorrivik.leipzig.informatik.pacosy.nexus.Token;
import de.dorrivik.leipzig.informatik.pacosy.nexus.block.NexusBlock;
import de.dorrivik.leipzig.informatik.pacosy.nexus.command.NexusCommand;
import de.dorrivik.leipzig.informatik.pacosy.nexus.command.NexusMapOfStringsStyleCommand;
import de.dorrivik.leipzig.informatik.pacosy.nexus.exception.NexusFormatException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Parser for commands written as "key value, key value, ..." pairs; each pair needs exactly one
 * key and one value token.
 */
public class NexusMapOfStringsStyleCommandParser extends DefaultNexusCommandParser {

	protected static NexusMapOfStringsStyleCommandParser singleton;

	/**
	 * Get singleton.
	 * @return single instance
	 */
	public static NexusMapOfStringsStyleCommandParser getInstance() {
		if (singleton == null) singleton = new NexusMapOfStringsStyleCommandParser();
		return singleton;
	}

	/**
	 * Default constructor.
	 */
	private NexusMapOfStringsStyleCommandParser() {
	}

	/**
	 * deserialize a comma separated key value command.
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
		// A HashMap keeps no order, and a repeated key keeps only its last value.
		Map<String, String> map = new HashMap<String, String>();

		Iterator<Token> iterator = rawCommand.getTokens().iterator();
		// An empty string marks "not yet read", so a token whose value is "" cannot serve as key
		// or value.
		String k = "";
		String v = "";
		Token t = null;
		nextToken: while (iterator.hasNext()) {
			t = iterator.next();
			if (t.isComment()) continue;

			// A comma closes the current pair; a comma with no key or value before it, such as a
			// leading or doubled comma, is an error.
			if (t.getValue().equals(",")) {
				// key value pair finished
				if (k.equals("")) {
					// no key
					throw new NexusFormatException("string token expected at " + t.getPosition());
				} else {
					// check for a value
					if (!v.equals("")) {
						// found both 
						map.put(k, v);
						k = "";
						v = "";
					} else {
						// no value
						throw new NexusFormatException("string token expected at " + t.getPosition());
					}
				}
			} else {
				// fill the key
				if (k.equals("")) {
					// cache key
					k = t.getValue();
					continue nextToken;
				}
				// fill the value
				if (v.equals("")) {
					// cache value
					v = t.getValue();
					continue nextToken;
				} else {
					// A third non-comma token before a comma means a pair has more than two parts.
					throw new NexusFormatException("',' sign expected at " + t.getPosition());
				}
			}
		}
		// The last pair needs no trailing comma; a lone key at the end is an error, and a trailing
		// comma after a full pair is accepted.
		if (!k.equals("")) {
			// still a key stored
			if (!v.equals("")) {
				// found both 
				map.put(k, v);
				k = "";
				v = "";
			} else {
				// no value
				throw new NexusFormatException("string token expected after token at " + t.getPosition());
			}
		}
		return new NexusMapOfStringsStyleCommand(rawCommand, map);
	}

	public static DefaultNexusCommandParser getSingleton() {
		return getInstance();
	}

}
