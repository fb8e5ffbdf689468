package de.dorrivik.leipzig.informatik.pacosy.nexus.command;

import java.util.Map;

/**
 * A NexusMapOfStringsStyleCommand is a command that consists out of a map
 * of key and value tuples of strings.
 * 
 * <p>
 * Extra methods to others command like:
 * <ul>
 *  <li>getData() returns the map</li>
 *  <li>getMap() to get the map</li>
 * </ul>
 * </p> 
 *
 */
public class NexusMapOfStringsStyleCommand extends NexusCommand {
	/**
	 * The map of strings.
	 */
	private Map<String, String> map;

	/**
	 * Constructs a command of a map of strings.
	 * 
	 * @param command
	 * @param map
	 */
	public NexusMapOfStringsStyleCommand(NexusCommand command, Map<String, String> map) {
		// The map is stored as given, so later changes by the caller are visible here.
		super(command);
		this.map = map;
	}

	/**
	 * Returns deserialized command.
	 */
	@Override
	public Object getData() {
		return this.getMap();
	}

	/**
	 * @return the map
	 */
	public Map<String, String> getMap() {
		return map;
	}
}
