/*
 * Splits a command at its single '=' into a NexusEquationStyleCommand. Non-comment token values
 * are concatenated with no separator: into the left side until '=' and into the right side after
 * it. The commands list, the blocks map and the factory are not used.
 */
package de.dorrivik.leipzig.informatik.pacosy.nexus.command.parser;

import de.dorrivik.leipzig.informatik.pacosy.nexus.Token;
import de.dorrivik.leipzig.informatik.pacosy.nexus.block.NexusBlock;
import de.dorrivik.leipzig.informatik.pacosy.nexus.command.NexusCommand;
import de.dorrivik.leipzig.informatik.pacosy.nexus.command.NexusEquationStyleCommand;
import de.dorrivik.leipzig.informatik.pacosy.nexus.exception.NexusFormatException;

import java.util.List;
import java.util.Map;

public class NexusEquationStyleCommandParser extends DefaultNexusCommandParser {
	protected static NexusEquationStyleCommandParser singleton;
	
	public static NexusEquationStyleCommandParser getInstance() {
		if (NexusEquationStyleCommandParser.singleton == null) {
			NexusEquationStyleCommandParser.singleton = new NexusEquationStyleCommandParser();
		}
		return NexusEquationStyleCommandParser.singleton;
	}
	
	private NexusEquationStyleCommandParser() {
		super();
	}
	
	/* (non-Javadoc)
	 * @see de.dorrivik.leipzig.informatik.pacosy.nexus.command.parser.DefaultNexusCommandParser#deserialize(de.dorrivik.leipzig.informatik.pacosy.nexus.command.NexusCommand, java.util.List, java.util.Map)
	 */
	@Override
	public NexusCommand deserialize(NexusCommand rawCommand, List<NexusCommand> commands, Map<String, NexusBlock> blocks)
			throws NexusFormatException {
		String leftHandSide = "";
		String rightHandSide = "";
		boolean equalSignFound = false;
		// Example: tokens a b = c give left "ab" and right "c". With no '=', everything lands in
		// the left side and the right side stays empty.
		for (Token t : rawCommand.getTokens()) {
			if (!t.isComment()) {
				if (t.getValue().equals("=") && !equalSignFound) {
					equalSignFound = true;
				} else if (t.getValue().equals("=") && equalSignFound) {
					// Only one '=' is allowed; a second one stops parsing.
					throw new NexusFormatException("unexpected '=' sign at " + t.getPosition());
				} else {
					if (!equalSignFound) {
						leftHandSide += t.getValue();
					} else {
						rightHandSide += t.getValue();
					}
				}
			}
		}
		
		return new NexusEquationStyleCommand(rawCommand, leftHandSide, rightHandSide);
	}
	
	/**
	 * Hides the parent's static getSingleton, so NexusEquationStyleCommandParser.getSingleton()
	 * returns this class's instance while the parent's still returns the default one.
	 */
	public static DefaultNexusCommandParser getSingleton() {
		return NexusEquationStyleCommandParser.getInstance();
	}
}
