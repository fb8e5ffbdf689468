package de.dorrivik.leipzig.informatik.pacosy.nexus.command;

import java.util.List;

/**
 * A NexusListOfStringsStyleCommand is a command that consists out of a list
 * of strings.
 * 
 * <p>
 * Extra methods to others command like:
 * <ul>
 *  <li>getData() returns the list of strings</li>
 *  <li>getList() to get the list of strings</li>
 * </ul>
 * </p> 
 *
 */
public class NexusListOfStringsStyleCommand extends NexusCommand {
	/**
	 * The list of strings. 
	 */
	private List<String> list;

	/**
	 * Constructs a command of list of strings.
	 * 
	 * @param command
	 * @param list
	 */
	public NexusListOfStringsStyleCommand(NexusCommand command, List<String> list) {
		// The list is stored as given, so later changes by the caller are visible here.
		super(command);
		this.list = list;
	}

	/**
	 * Returns deserialized command.
	 */
	@Override
	public Object getData() {
		return this.getList();
	}

	/**
	 * @return the list
	 */
	public List<String> getList() {
		return list;
	}
}
