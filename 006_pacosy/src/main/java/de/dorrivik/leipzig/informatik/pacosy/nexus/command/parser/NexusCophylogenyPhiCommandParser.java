/*
 * Turns a command of comma-separated species pairs into a NexusCophylogenyAssociationsCommand,
 * giving every association a strength of 1.0. deserialize fills two null-initialised slots,
 * primary then secondary species. It turns them into an association at each comma and once more
 * after the last token. Identifiers are looked up in the trees of the already parsed TREES block.
 * The factory must first be set via setDaoFactory on this class's own instance.
 */
package de.dorrivik.leipzig.informatik.pacosy.nexus.command.parser;

import de.dorrivik.leipzig.informatik.pacosy.datastructure.api.IAssociation;
import de.dorrivik.leipzig.informatik.pacosy.datastructure.api.INode;
import de.dorrivik.leipzig.informatik.pacosy.datastructure.api.ITree;
import de.dorrivik.leipzig.informatik.pacosy.datastructure.api.factory.ICophylogenyFactory;
import de.dorrivik.leipzig.informatik.pacosy.nexus.Token;
import de.dorrivik.leipzig.informatik.pacosy.nexus.block.NexusBlock;
import de.dorrivik.leipzig.informatik.pacosy.nexus.block.NexusTreesBlock;
import de.dorrivik.leipzig.informatik.pacosy.nexus.command.NexusCommand;
import de.dorrivik.leipzig.informatik.pacosy.nexus.command.NexusCophylogenyAssociationsCommand;
import de.dorrivik.leipzig.informatik.pacosy.nexus.exception.NexusFormatException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NexusCophylogenyPhiCommandParser extends DefaultNexusCommandParser {
	protected static NexusCophylogenyPhiCommandParser singleton;
	
	public static NexusCophylogenyPhiCommandParser getInstance() {
		if (NexusCophylogenyPhiCommandParser.singleton == null) {
			NexusCophylogenyPhiCommandParser.singleton = new NexusCophylogenyPhiCommandParser();
		}
		return NexusCophylogenyPhiCommandParser.singleton;
	}
	
	private NexusCophylogenyPhiCommandParser() {
		super();
	}
	
	@Override
	public ICophylogenyFactory getDaoFactory() {
		// The cast makes deserialize fail with ClassCastException if the factory set is not an
		// ICophylogenyFactory. A factory that was never set gives a NullPointerException at
		// createAssociation.
		return (ICophylogenyFactory) super.getDaoFactory();
	}

	/* (non-Javadoc)
	 * @see de.dorrivik.leipzig.informatik.pacosy.nexus.command.parser.DefaultNexusCommandParser#deserialize(de.dorrivik.leipzig.informatik.pacosy.nexus.command.NexusCommand, java.util.List, java.util.Map)
	 */
	@Override
	public NexusCommand deserialize(NexusCommand rawCommand, List<NexusCommand> commands, Map<String, NexusBlock> blocks)
			throws NexusFormatException {
		Map<String, ITree> trees = ((NexusTreesBlock) blocks.get("TREES")).getTrees();
		List<IAssociation> associations = new ArrayList<IAssociation>();
		Iterator<Token> iterator = rawCommand.getTokens().iterator();
		// <species1> <species2> |,
		INode species1 = null;
		INode species2 = null;
		Token t = null;
		// Example: A X , B Y gives (A,X) at the comma and (B,Y) after the loop, both with strength
		// 1.0; comment tokens are ignored.
		while (iterator.hasNext()) {
			t = iterator.next();
			if (!t.isComment()) {
				if (!t.getValue().equals(",")) {
					if (species1 == null) {
						try {
							species1 = this.getSpecies(t.getValue(), trees);
						} catch (Exception e) {
							throw new NexusFormatException("unknown species identifier " + t.getValue() + " at "
									+ t.getPosition());
						}
					} else if (species2 == null) {
						try {
							species2 = this.getSpecies(t.getValue(), trees);
						} catch (Exception e) {
							throw new NexusFormatException("unknown species identifier " + t.getValue() + " at "
									+ t.getPosition());
						}
					} else {
						// A third non-comment token before a comma is rejected, since the pair is
						// already complete.
						throw new NexusFormatException("',' sign expected at " + t.getPosition());
					}
				}
				else {
					// A comma must close a complete pair, so a leading comma, a doubled comma or a
					// comma after a single species fails.
					if (species1 != null) {
						if (species2 != null) {
							IAssociation association = this.getDaoFactory().createAssociation();
							association.setPrimaryNode(species1);
							association.setSecondaryNode(species2);
							association.setStrength(1.0);
							associations.add(association);
							
							// Clearing both slots starts the next pair and keeps the post-loop
							// flush from adding it again.
							species1 = null;
							species2 = null;
						} else {
							throw new NexusFormatException("2nd species identifier expected at " + t.getPosition());
						}
					} else {
						throw new NexusFormatException("species identifier expected at " + t.getPosition());
					}
				}
			}
		}
		// Adds a final pair written without a trailing comma. A lone species at the end fails
		// here, and t is non-null then because at least one token was read.
		if (species1 != null) {
			if (species2 != null) {
				IAssociation association = this.getDaoFactory().createAssociation();
				association.setPrimaryNode(species1);
				association.setSecondaryNode(species2);
				association.setStrength(1.0);
				associations.add(association);
			} else {
				throw new NexusFormatException("2nd species identifier expected at " + t.getPosition());
			}
		}
		
		return new NexusCophylogenyAssociationsCommand(rawCommand, associations);
	}
	
	/**
	 * Returns the first node found in the map's iteration order; callers replace the message-less
	 * exception with their own.
	 */
	private INode getSpecies(String identifier, Map<String, ITree> trees) throws NexusFormatException {
		for (ITree tree : trees.values()) {
			INode node = tree.getNode(identifier);
			if (node != null) {
				return node;
			}
		}
		throw new NexusFormatException();
	}
	
	public static DefaultNexusCommandParser getSingleton() {
		return NexusCophylogenyPhiCommandParser.getInstance();
	}
}
