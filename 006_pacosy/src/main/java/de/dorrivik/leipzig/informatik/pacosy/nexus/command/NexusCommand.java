package de.dorrivik.leipzig.informatik.pacosy.nexus.command;

import de.dorrivik.leipzig.informatik.pacosy.nexus.Token;

import java.util.ArrayList;
import java.util.List;

/**
 * A NexusCommand contains one command line of a Nexus file.
 */
public class NexusCommand {

	/** The name of the command. */
	protected String commandName;

	/** All tokens in the commands line. */
	protected List<Token> tokens;

	/**
	 * Constructor with empty command line.
	 */
	public NexusCommand() {
		commandName = "";
		tokens = new ArrayList<Token>();
	}

	/**
	 * Constructor with command name and content.
	 * 
	 * @param commandName
	 * @param tokens
	 */
	public NexusCommand(String commandName, List<Token> tokens) {
		this.commandName = commandName;
		this.tokens = tokens;
	}

	/**
	 * Copy constructor.
	 * 
	 * @param command
	 */
	public NexusCommand(NexusCommand command) {
		this.commandName = command.commandName;
		// The token list is shared, not copied, so a change to it through either command is seen
		// by both.
		this.tokens = command.tokens;
	}

	/**
	 * Returns a deserialized command. By default these are the raw tokens;
	 * subclasses return their own deserialized objects.
	 * 
	 * @return
	 */
	public Object getData() {
		return getTokens();
	}

	/**
	 * Returns the commands name.
	 * 
	 * @return
	 */
	public String getCommandName() {
		// Callers see the name in upper case, while toString prints it as stored.
		return commandName.toUpperCase();
	}

	/**
	 * Sets the command name.
	 * 
	 * @param commandName
	 */
	public void setCommandName(String commandName) {
		this.commandName = commandName;
	}

	/**
	 * @return the tokens
	 */
	public List<Token> getTokens() {
		return tokens;
	}

	/**
	 * @param tokens
	 *            the tokens to set
	 */
	public void setTokens(List<Token> tokens) {
		this.tokens = tokens;
	}

	@Override
	public String toString() {
		// Uses getData so subclasses print their deserialized form instead of raw tokens.
		return this.commandName + ": " + this.getData();
	}
}
