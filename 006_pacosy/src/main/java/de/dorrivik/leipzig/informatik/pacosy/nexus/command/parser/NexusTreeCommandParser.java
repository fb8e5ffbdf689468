package de.dorrivik.leipzig.informatik.pacosy.nexus.command.parser;

import de.dorrivik.leipzig.informatik.pacosy.datastructure.api.IEdge;
import de.dorrivik.leipzig.informatik.pacosy.datastructure.api.INode;
import de.dorrivik.leipzig.informatik.pacosy.datastructure.api.ITree;
import de.dorrivik.leipzig.informatik.pacosy.datastructure.dao.factory.TreesFactory;
import de.dorrivik.leipzig.informatik.pacosy.nexus.Token;
import de.dorrivik.leipzig.informatik.pacosy.nexus.block.NexusBlock;
import de.dorrivik.leipzig.informatik.pacosy.nexus.command.NexusCommand;
import de.dorrivik.leipzig.informatik.pacosy.nexus.command.NexusMapOfStringsStyleCommand;
import de.dorrivik.leipzig.informatik.pacosy.nexus.command.NexusTreeCommand;
import de.dorrivik.leipzig.informatik.pacosy.nexus.exception.NexusFormatException;

import com.beldavia.cptk.common.util.Tupel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Parses a "[*] name = newick" tree command; keeps per-call state in fields, so one shared
 * instance must not parse two trees at once.
 */
public class NexusTreeCommandParser extends DefaultNexusCommandParser {

	protected static NexusTreeCommandParser singleton;

	/**
	 * Get singleton.
	 * @return single instance
	 */
	public static NexusTreeCommandParser getInstance() {
		if (singleton == null) singleton = new NexusTreeCommandParser();
		return singleton;
	}

	/**
	 * Default constructor.
	 */
	private NexusTreeCommandParser() {
	}

	// temporary variables
	private int nextNodeId;
	private Map<String, INode> nodes;
	private Map<Tupel<String, String>, IEdge> edges;
	private Map<String, String> translate;

	/**
	 * @see de.dorrivik.leipzig.informatik.pacosy.nexus.command.parser.DefaultNexusCommandParser#getDaoFactory()
	 */
	@Override
	public TreesFactory getDaoFactory() {
		// The cast assumes the factory configured on this parser is a TreesFactory.
		return (TreesFactory) super.getDaoFactory();
	}

	/**
	 * deserialize a tree command.
	 * This deserializer ignores blocks
	 * 
	 * @param rawCommand the raw command
	 * @param commands all previous commands of the same block 
	 * @param blocks all blocks read so far
	 * @return the deserialized command
	 * @throws NexusFormatException
	 */
	@Override
	public NexusTreeCommand deserialize(NexusCommand rawCommand, List<NexusCommand> commands, Map<String, NexusBlock> blocks) throws NexusFormatException {
		// get token translation map
		translate = new HashMap<String, String>();
		// The last TRANSLATE command among earlier ones in the block wins; with none, names are
		// used as written.
		for (NexusCommand c : commands) {
			if (c.getCommandName().equalsIgnoreCase("TRANSLATE")) {
				if (c instanceof NexusMapOfStringsStyleCommand) {
					translate = ((NexusMapOfStringsStyleCommand) c).getMap();
				}
			}
		}

		ITree tree = getDaoFactory().createTree();

		// set or init temporary variables
		nodes = new HashMap<String, INode>();
		edges = new HashMap<Tupel<String, String>, IEdge>();

		// parse a single normal tree command
		String treeId = "";
		boolean isDefaultTree = false;

		Token t;
		Iterator<Token> iterator = rawCommand.getTokens().iterator();
		// A command without tokens, or cut off before the newick part, ends in
		// NoSuchElementException, not NexusFormatException.
		t = iterator.next();
		if (t.getValue().equals("*")) {
			isDefaultTree = true;
			t = iterator.next();
		}
		treeId = t.getValue();

		t = iterator.next();
		if (!t.getValue().equals("=")) throw new NexusFormatException("'=' sign expected at " + t.getPosition());

		t = iterator.next();
		// Only the first token after '=' is checked for a rooting comment; with none, the tree
		// keeps the factory's default.
		if (t.isComment()) {
			if (t.getValue().equalsIgnoreCase("[&r]")) {
				tree.setRooted(true);
			} else if (t.getValue().equalsIgnoreCase("[&u]")) {
				tree.setRooted(false);
			}
		}

		List<Token> subTokens = new ArrayList<Token>();
		// The token after '=' is kept even when it is a comment, so parseNewick sees the whole
		// newick part.
		subTokens.add(t);
		while (iterator.hasNext()) {
			subTokens.add(iterator.next());
		}

		// Node ids start at 0 per tree, e.g. tree "t1" gets default ids "t10", "t11", ... before
		// names replace them.
		nextNodeId = 0;
		IEdge rootEdge = parseNewick(treeId, subTokens, null);

		tree.setId(treeId);
		tree.setNodes(nodes.values());
		tree.setEdges(edges.values());
		// The root is the target of the edge with no source, which parseNewick creates for the
		// outermost node.
		if (tree.isRooted()) {
			tree.setRoot(rootEdge.getTarget());
			tree.getRoot().renumber(0);
		}

		return new NexusTreeCommand(rawCommand, treeId, tree, isDefaultTree);
	}

	/**
	 * parse a newick string into a tree.
	 * peels the most outer brackets.
	 * recurse into braces or finish the recursion.
	 *
	 * @param treeId The tree id.
	 * @param tokens The newick token list.
	 * @param parent The parent node.
	 * @return the edge from the parent to the new node
	 * @throws NexusFormatException Thrown if an illegal format is detected.
	 */
	private IEdge parseNewick(String treeId, List<Token> tokens, INode parent) throws NexusFormatException {
		// create a new node
		INode node = getDaoFactory().createNode();
		// Ids come from a counter only when the factory left the id empty.
		if (node.getId().equals("")) node.setId(treeId + String.valueOf(nextNodeId));
		nextNodeId++;

		int openBrackets = 0;
		Token t = null;
		List<Token> subTokens = new ArrayList<Token>();
		Iterator<Token> iterator;

		// Empty input, such as "()" or a child between two commas, is an error.
		if (tokens.size() == 0) throw new NexusFormatException("can not parse empty newick string for tree " + treeId);

		// split the listed newick parts
		iterator = tokens.iterator();
		while (iterator.hasNext()) {
			t = iterator.next();
			// This check runs before the next token is added, so a surplus ')' as the last token
			// is not detected here.
			if (openBrackets < 0) {
				throw new NexusFormatException("no matching '(' before ')' at  " + t.getPosition());
			} else {
				subTokens.add(t);
				if (t.getValue().equals("(")) {
					// begin of list
					if (openBrackets == 0) subTokens = new ArrayList<Token>();
					openBrackets++;
				} else if (t.getValue().equals(")")) {
					// peel the most outer brackets
					openBrackets--;
					// end of the outer list
					if (openBrackets == 0) {
						// The closing ')' is removed so the last child gets only its own tokens;
						// all tokens after it belong to this node.
						subTokens.remove(t);
						// parse the new branch
						parseNewick(treeId, subTokens, node);
						// start new list, omit the closing bracket
						subTokens = new ArrayList<Token>();
						// add the rest
						while (iterator.hasNext()) {
							subTokens.add(iterator.next());
						}
					}
				} else if (t.getValue().equals(",")) {
					// end of list element, add a child
					if (openBrackets == 1) {
						// Only commas at the top bracket level split children; deeper commas stay
						// with the nested subtree.
						subTokens.remove(t);
						// parse the new branch
						parseNewick(treeId, subTokens, node);
						// start new list, omit the comma
						subTokens = new ArrayList<Token>();
					}
				}
			}
		}
		if (openBrackets > 0) {
			throw new NexusFormatException("missing ')' at  " + t.getPosition());
		}

		// now parse the parts that belongs to this node
		iterator = subTokens.iterator();
		// The root edge is created with a null source and is never stored in the edge map.
		IEdge edge = getDaoFactory().createEdge();
		edge.setSource(parent);
		edge.setTarget(node);
		while (iterator.hasNext()) {
			t = iterator.next();
			if (t.getValue().equals("(") || t.getValue().equals(")") || t.getValue().equals(",")) {
				throw new NexusFormatException("node name, branch length or bootstrap value expected at " + t.getPosition());
			}

			if (t.getValue().equals(":")) {
				// found branch length
				t = iterator.next();
				try {
					edge.setLength(Double.parseDouble(t.getValue()));
				} catch (NumberFormatException e) {
					throw new NexusFormatException("branch length expected at " + t.getPosition(), e);
				}
			} else if (t.isComment() && t.getValue().matches("\\d+")) {
				// found branch bootstrap value
				try {
					// Digits too large for an int, e.g. "99999999999", throw NumberFormatException
					// here.
					edge.setBootstrap(Integer.parseInt(t.getValue()));
				} catch (NumberFormatException e) {
					throw new NexusFormatException("bootstap value expected at " + t.getPosition(), e);
				}
			} else {
				// if the name has a translation entry, use it. otherwise, use the name.
				if (translate.containsKey(t.getValue())) {
					node.setId(translate.get(t.getValue()));
				} else {
					// Several name tokens overwrite each other, so only the last one remains as
					// id.
					node.setId(t.getValue());
				}
			}
		}

		// cache the data
		nodes.put(node.getId(), node);
		if (parent != null) {
			// Edges are keyed by source and target id; duplicate names overwrite earlier edges.
			edges.put(new Tupel<String, String>(edge.getSource().getId(), edge.getTarget().getId()), edge);
		}
		return edge;
	}

	public static DefaultNexusCommandParser getSingleton() {
		return getInstance();
	}

}
