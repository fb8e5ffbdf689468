/*
 * Reads a trees block, collecting a translate table and every named tree and marking the default
 * tree, after the generic command parsing.
 */
package de.dorrivik.leipzig.informatik.pacosy.nexus.block;

import de.dorrivik.leipzig.informatik.pacosy.datastructure.api.ITree;
import de.dorrivik.leipzig.informatik.pacosy.nexus.block.parser.NexusTreesBlockParser;
import de.dorrivik.leipzig.informatik.pacosy.nexus.command.NexusCommand;
import de.dorrivik.leipzig.informatik.pacosy.nexus.command.NexusMapOfStringsStyleCommand;
import de.dorrivik.leipzig.informatik.pacosy.nexus.command.NexusTreeCommand;
import de.dorrivik.leipzig.informatik.pacosy.nexus.exception.NexusFormatException;

import java.util.HashMap;
import java.util.Map;

public class NexusTreesBlock extends NexusBlock{
	private Map<String, String> translate;
	private Map<String, ITree> trees;
	private ITree defaultTree;	
	
	/**
	 * The maps are created once per instance, so a second read adds to trees rather than replacing
	 * them.
	 */
	@Override
	protected void initialize(){
		this.translate = new HashMap<String, String>();
		this.trees = new HashMap<String, ITree>();
		setBlockParser(NexusTreesBlockParser.getSingleton());
	}
	
	@Override
	public void read(NexusBlock rawBlock, Map<String, NexusBlock> blocks) throws NexusFormatException {
		super.read(rawBlock, blocks);
		
		for(NexusCommand command : getCommands()){
			if(command.getCommandName().equalsIgnoreCase("TRANSLATE") && command instanceof NexusMapOfStringsStyleCommand){
				// A later TRANSLATE replaces the whole map from an earlier one.
				this.translate = ((NexusMapOfStringsStyleCommand)command).getMap();
			} else if(command.getCommandName().equalsIgnoreCase("TREE") && command instanceof NexusTreeCommand){
				NexusTreeCommand treeCommand = ((NexusTreeCommand)command);
				// Trees are keyed by name, so a repeated name keeps only the later tree.
				this.trees.put(treeCommand.getName(), treeCommand.getTree());
				// If several trees are flagged as default, the last one read wins; with none
				// flagged, defaultTree stays null.
				if(treeCommand.isDefaultTree())
					this.defaultTree = treeCommand.getTree();
			}
		}
	}

	public Map<String, String> getTranslate() {
		return translate;
	}

	public Map<String, ITree> getTrees() {
		return trees;
	}

	public ITree getDefaultTree() {
		return defaultTree;
	}	
}
