/*
 * Turns a list-style association command into a NexusCophylogenyAssociationsCommand. deserialize
 * reads comma-separated triples of primary species, secondary species and strength. It keeps the
 * triple built so far in three null-initialised locals and flushes it into an association at each
 * comma and once more after the last token. Identifiers are resolved against the trees of the
 * already parsed TREES block. Associations are made by the factory set on this class's own
 * instance.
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

/**
 * Parser for the cophy association block.
 * @see NexusCophylogenyAssociationsCommand
 *
 */
public class NexusCophylogenyAssociationsCommandParser extends DefaultNexusCommandParser {
	protected static NexusCophylogenyAssociationsCommandParser singleton;
	
	public static NexusCophylogenyAssociationsCommandParser getInstance() {
		if (NexusCophylogenyAssociationsCommandParser.singleton == null) {
			NexusCophylogenyAssociationsCommandParser.singleton = new NexusCophylogenyAssociationsCommandParser();
		}
		return NexusCophylogenyAssociationsCommandParser.singleton;
	}
	
	private NexusCophylogenyAssociationsCommandParser() {
		super();
	}
	
	@Override
	public ICophylogenyFactory getDaoFactory() {
		return (ICophylogenyFactory) super.getDaoFactory();
	}
	
	/* (non-Javadoc)
	 * @see de.dorrivik.leipzig.informatik.pacosy.nexus.command.parser.DefaultNexusCommandParser#deserialize(de.dorrivik.leipzig.informatik.pacosy.nexus.command.NexusCommand, java.util.List, java.util.Map)
	 */
	@Override
	public NexusCommand deserialize(NexusCommand rawCommand, List<NexusCommand> commands, Map<String, NexusBlock> blocks)
			throws NexusFormatException {
		// The TREES block must already be in the map under that key.
		Map<String, ITree> trees = ((NexusTreesBlock) blocks.get("TREES")).getTrees();
		List<IAssociation> associations = new ArrayList<IAssociation>();
		Iterator<Token> iterator = rawCommand.getTokens().iterator();
		// <species1> <species2> <value> |,
		INode species1 = null;
		INode species2 = null;
		Double value = null;
		Token t = null;
		// Example: A X 0.5 , B Y 2 gives (A,X,0.5) at the comma and (B,Y,2) after the loop;
		// comment tokens are ignored throughout.
		while (iterator.hasNext()) {
			t = iterator.next();
			if (!t.isComment()) {
				if (!t.getValue().equals(",")) {
					// The first null slot decides a token's role, so tokens fill primary species,
					// then secondary species, then strength, in that order.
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
					} else if (value == null) {
						try {
							value = Double.parseDouble(t.getValue());
						} catch (NumberFormatException e) {
							throw new NexusFormatException("association strength expected at " + t.getPosition(), e);
						}
					} else {
						// A fourth token before a comma means the triple is already complete.
						throw new NexusFormatException("',' sign expected at " + t.getPosition());
					}
				}
				else {
					// A comma is only valid after a full triple; a leading comma or two commas in
					// a row fail the species check.
					if (species1 != null) {
						if (species2 != null) {
							if (value!= null) {
								IAssociation association = this.getDaoFactory().createAssociation();
								association.setPrimaryNode(species1);
								association.setSecondaryNode(species2);
								association.setStrength(value);
								associations.add(association);
								
								// Clearing all three slots starts the next triple and keeps the
								// post-loop flush from adding this association twice.
								species1 = null;
								species2 = null;
								value = null;
							} else {
								throw new NexusFormatException("association strength expected at " + t.getPosition());
							}
						} else {
							throw new NexusFormatException("2nd species identifier expected at " + t.getPosition());
						}
					} else {
						throw new NexusFormatException("species identifier expected at " + t.getPosition());
					}
				}
			}
		}
		// Flushes a final triple that has no trailing comma. After a trailing comma species1 is
		// null here and nothing is added, and with no tokens the list comes back empty.
		if (species1 != null) {
			if (species2 != null) {
				if (value != null) {
					IAssociation association = this.getDaoFactory().createAssociation();
					association.setPrimaryNode(species1);
					association.setSecondaryNode(species2);
					association.setStrength(value);
					associations.add(association);
				} else {
					throw new NexusFormatException("association strength expected at " + t.getPosition());
				}
			} else {
				throw new NexusFormatException("2nd species identifier expected at " + t.getPosition());
			}
		}
		
		return new NexusCophylogenyAssociationsCommand(rawCommand, associations);
	}
	
	/**
	 * Searches the trees in map iteration order and returns the first match; callers rewrap the
	 * bare exception with the token and its position.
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
	
	/**
	 * Hides the parent's static getSingleton, so the instance returned depends on the class named
	 * in the call.
	 */
	public static DefaultNexusCommandParser getSingleton() {
		return NexusCophylogenyAssociationsCommandParser.getInstance();
	}
}
