/*
 * Loads a Nexus file into a map of blocks keyed by block name. Callers can first register blocks,
 * parsers, DAO factories and command parsers through the uppercase-keyed setters, and then call
 * read(). read() splits the file text into raw blocks and either stores each one or passes it to
 * the block already registered under its type. The map is shared with every block's read call, so
 * a block can see the other blocks.
 */
package de.dorrivik.leipzig.informatik.pacosy.nexus;

import de.dorrivik.leipzig.informatik.pacosy.datastructure.api.factory.IDaoFactory;
import de.dorrivik.leipzig.informatik.pacosy.nexus.block.NexusBlock;
import de.dorrivik.leipzig.informatik.pacosy.nexus.block.parser.INexusBlockParser;
import de.dorrivik.leipzig.informatik.pacosy.nexus.command.parser.INexusCommandParser;
import de.dorrivik.leipzig.informatik.pacosy.nexus.exception.NexusException;
import de.dorrivik.leipzig.informatik.pacosy.nexus.exception.NexusFormatException;
import de.dorrivik.leipzig.informatik.pacosy.nexus.parser.NexusStructureParser;

import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class Nexus {
    private String filename;
    private Map<String,NexusBlock> blocks;

    public Nexus(String filename) {
        this.filename = filename;
        this.blocks = new HashMap<String,NexusBlock>();
    }

    /**
     * The whole file is read into one string before parsing, and the reader is closed in every
     * case. An IOException is rethrown as a NexusFormatException that names the file.
     */
    public void read() throws NexusFormatException {
        String nexusString = "";
        FileReader reader = null;
        try {
            reader = new FileReader(filename);
            nexusString = IOUtils.toString(reader);
        } catch (IOException e) {
            throw new NexusFormatException("Could not read the file " + filename, e);
        } finally {
            IOUtils.closeQuietly(reader);
        }
        NexusStructureParser nsp = new NexusStructureParser();
        List<NexusBlock> blockList = nsp.deserialize(nexusString);

        // The lookup key is the block type exactly as the raw block returns it. With no block
        // under that key, the raw block itself is stored. Otherwise the stored block parses it. So
        // if two raw TREES blocks arrive and nothing was registered, the first is stored and then
        // reads the second.
        for(NexusBlock rawBlock: blockList) {
            String blockName = rawBlock.getBlockType();
            NexusBlock nexusBlock = blocks.get(blockName);
            if(nexusBlock == null) {
                blocks.put(blockName, rawBlock);
            } else {
                nexusBlock.read(rawBlock,blocks);				
			}
		}
	}

	/**
	 * Names are uppercased here and in the setters below, so "trees" and "TREES" refer to the same
	 * entry.
	 */
	public void addNexusBlock(String blockName, NexusBlock block) {
		blocks.put(blockName.toUpperCase(), block);
	}

	public void removeNexusBlock(String blockName) {
		blocks.remove(blockName.toUpperCase());
	}
	
	/**
	 * This does nothing when no block is registered under the name, so the block must be added
	 * before the parser.
	 */
	public void setNexusBlockParser(String blockName, INexusBlockParser blockParser) {
		if (!blocks.containsKey(blockName.toUpperCase())) {
			return;
		}

		blocks.get(blockName.toUpperCase()).setBlockParser(blockParser);        
	}

	public void setNexusBlockDaoFactory(String blockName, IDaoFactory daoFactory) {
		if (!blocks.containsKey(blockName.toUpperCase())) {
			return;
		}

		blocks.get(blockName.toUpperCase()).setDaoFactory(daoFactory);        
	}
	
	public void setNexusCommandParser(String blockName, String commandName, INexusCommandParser commandParser) throws NexusException {
		if (!blocks.containsKey(blockName.toUpperCase())) {
			return;
		}

		blocks.get(blockName.toUpperCase()).addNexusCommandParser(commandName.toUpperCase(), commandParser);
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public Map<String, NexusBlock> getBlocks() {
		return blocks;
	}

	public void setBlocks(Map<String, NexusBlock> blocks) {
		this.blocks = blocks;
	}

}
