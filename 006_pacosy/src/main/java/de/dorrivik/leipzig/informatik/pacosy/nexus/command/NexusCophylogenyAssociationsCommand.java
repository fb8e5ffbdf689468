package de.dorrivik.leipzig.informatik.pacosy.nexus.command;

import de.dorrivik.leipzig.informatik.pacosy.datastructure.api.IAssociation;

import java.util.List;

/**
 *
 * A NexusCophylogenyAssociationsCommand contains one command line of a 
 * cophy block that holds associations.
 * 
 * <p>
 * Extra methods to others command like:
 * <ul>
 *  <li>getData() returns the list of associations instead of the tokens</li>
 * </ul>
 * </p>
 */
public class NexusCophylogenyAssociationsCommand extends NexusCommand {
	
	private List<IAssociation> associations;
	
	/**
	 * Copy Constructor.
	 * 
	 * @param command
	 * @param associations
	 */
	public NexusCophylogenyAssociationsCommand(NexusCommand command, List<IAssociation> associations) {
		// The parsed associations are kept beside the raw tokens, which stay reachable through
		// getTokens.
		super(command);
		this.associations = associations;
	}
	
	/**
	 * Returns deserialized command.
	 */
	@Override
	public Object getData() {
		// Returns the association list built by the parser rather than the token list.
		return this.getAssociations();
	}
	
	public List<IAssociation> getAssociations() {
		return this.associations;
	}
}
