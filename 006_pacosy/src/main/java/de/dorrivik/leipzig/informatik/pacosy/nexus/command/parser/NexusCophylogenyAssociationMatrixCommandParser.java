/*
 * Turns a matrix-style association command into a NexusCophylogenyAssociationsCommand. deserialize
 * walks the tokens once. The first comma-terminated row lists the column species, and each later
 * row starts with a row species followed by one strength per column. Every identifier is resolved
 * through getSpecies against the trees of the already parsed TREES block. Associations come from
 * the factory, which must first be set with setDaoFactory on this class's own instance.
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
 * Parser for the cophy associations of the matrix style.
 * @see NexusCophylogenyAssociationsCommand
 */
public class NexusCophylogenyAssociationMatrixCommandParser extends DefaultNexusCommandParser {
	protected static NexusCophylogenyAssociationMatrixCommandParser singleton;
	
	public static NexusCophylogenyAssociationMatrixCommandParser getInstance() {
		if (NexusCophylogenyAssociationMatrixCommandParser.singleton == null) {
			NexusCophylogenyAssociationMatrixCommandParser.singleton = new NexusCophylogenyAssociationMatrixCommandParser();
		}
		return NexusCophylogenyAssociationMatrixCommandParser.singleton;
	}
	
	private NexusCophylogenyAssociationMatrixCommandParser() {
		super();
	}
	
	/**
	 * Casts the stored factory, so deserialize fails with ClassCastException if the factory set is
	 * not an ICophylogenyFactory.
	 */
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
		// The TREES block must already be in the map under that key; its trees are the only place
		// identifiers are looked up.
		Map<String, ITree> trees = ((NexusTreesBlock) blocks.get("TREES")).getTrees();
		List<IAssociation> associations = new ArrayList<IAssociation>();
		Iterator<Token> iterator = rawCommand.getTokens().iterator();
		// <species1> ... , then rows of <species2> <value> ... separated by ,
		List<INode> species1List = new ArrayList<INode>();
		INode species2 = null;
		Token t = null;
		boolean species1ListDone = false;
		boolean species2Done = false;
		int species1Counter = 0;
		// Example: A B , X 0.5 1 , Y 0 2 gives columns [A, B] and associations (A,X,0.5), (B,X,1),
		// (A,Y,0), (B,Y,2). The column species is the primary node and the row species the
		// secondary; comment tokens are skipped.
		while (iterator.hasNext()) {
			t = iterator.next();
			if (!t.isComment()) {
				if (!t.getValue().equals(",")) {
					if (!species1ListDone) {
						try {
							species1List.add(this.getSpecies(t.getValue(), trees));
						} catch (Exception e) {
							throw new NexusFormatException("unknown species identifier " + t.getValue() + " at "
									+ t.getPosition());
						}
					} else if (!species2Done) {
						try {
							species2 = this.getSpecies(t.getValue(), trees);
							species2Done = true;
							// Restarting the column index for each row pairs the row's first value
							// with the first column species.
							species1Counter = 0;
						} catch (Exception e) {
							throw new NexusFormatException("unknown species identifier " + t.getValue() + " at "
									+ t.getPosition());
						}
					} else {
						try {
							double value = Double.parseDouble(t.getValue());
							INode species1 = species1List.get(species1Counter);
							IAssociation association = this.getDaoFactory().createAssociation();
							association.setPrimaryNode(species1);
							association.setSecondaryNode(species2);
							association.setStrength(value);
							associations.add(association);
							species1Counter++;
						} catch (NumberFormatException e) {
							throw new NexusFormatException("association strength expected at " + t.getPosition(), e);
						} catch (IndexOutOfBoundsException e) {
							// A row with more values than columns runs past species1List. A
							// shorter row is accepted, and its missing pairs are simply not
							// created.
							throw new NexusFormatException("',' sign expected at " + t.getPosition());
						}
					}
				}
				else {
					// The first comma closes the header row. Every comma clears species2Done, so
					// the next token is read as a row species; consecutive commas just give an
					// empty row.
					species1ListDone = true;
					species2Done = false;
				}
			}
		}
		
		return new NexusCophylogenyAssociationsCommand(rawCommand, associations);
	}
	
	/**
	 * Tries the trees in the map's iteration order and returns the first node found. It throws a
	 * message-less exception, which callers replace with one naming the token and its position.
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
		return NexusCophylogenyAssociationMatrixCommandParser.getInstance();
	}
}
