package de.dorrivik.leipzig.informatik.pacosy.nexus.command;

import de.dorrivik.leipzig.informatik.pacosy.datastructure.api.ITree;

/**
 * A NexusTreeCommand indicates a tree.
 * 
 * <p>
 * Extra methods to others command like:
 * <ul>
 *  <li>getData() returns the tree object</li>
 *  <li>getTree() to get the tree object</li>
 *  <li>getName() returns the name of the tree</li>
 *  <li>isDefaultTree() indicates if the tree is the standard tree or not</li>
 * </ul>
 * </p> 
 *
 */
public class NexusTreeCommand extends NexusCommand {
	private String name;
	private ITree tree;
	private boolean defaultTree;
	
	/**
	 * The raw command keeps the tokens while the tree, its name and the default flag come from the
	 * caller.
	 */
	public NexusTreeCommand(NexusCommand command, String name, ITree tree, boolean defaultTree) {
		super(command);
		this.name = name;
		this.tree = tree;
		this.defaultTree = defaultTree;
	}

	@Override
	public Object getData() {
		// Returns the tree object, not its name or the tokens.
		return this.getTree();
	}
	public String getName() {
		return this.name;
	}
	public ITree getTree() {
		return this.tree;
	}
	public boolean isDefaultTree() {
		return this.defaultTree;
	}
}
