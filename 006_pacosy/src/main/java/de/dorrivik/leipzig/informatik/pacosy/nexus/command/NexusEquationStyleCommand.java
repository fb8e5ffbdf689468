package de.dorrivik.leipzig.informatik.pacosy.nexus.command;

/**
 * A NexusEquationStyleCommand is a command that has a left hand side and a
 * right hand side seperated by an '=' sign.
 * 
 * <p>
 * Extra methods to others command like:
 * <ul>
 *  <li>getData() returns the equation as "left = right"</li>
 *  <li>getLeftHandSide() to get the left hand side</li>
 *  <li>getRightHandSide() to get the right hand side</li>
 * </ul>
 * </p> 
 *
 */
public class NexusEquationStyleCommand extends NexusCommand {
	/** left hand side of the '=' sign. */
	private String leftHandSide;

	/** right hand side of the '=' sign. */
	private String rightHandSide;

	/**
	 * Constructs an equation style command.
	 * 
	 * @param command
	 * @param leftHandSide
	 * @param rightHandSide
	 */
	public NexusEquationStyleCommand(NexusCommand command, String leftHandSide,
			String rightHandSide) {
		// Both sides are stored already concatenated from their tokens; an absent side is an empty
		// string, never null.
		super(command);
		this.leftHandSide = leftHandSide;
		this.rightHandSide = rightHandSide;
	}

	/**
	 * Returns the deserialized command.
	 */
	@Override
	public Object getData() {
		// For sides "a" and "b" this yields "a = b"; with no '=' in the input it yields "a = ".
		return this.getLeftHandSide() + " = " + this.getRightHandSide();
	}

	/**
	 * @return the leftHandSide
	 */
	public String getLeftHandSide() {
		return leftHandSide;
	}

	/**
	 * @return the rightHandSide
	 */
	public String getRightHandSide() {
		return rightHandSide;
	}
}
