/*
 * Block parser preset with command parsers for TRANSLATE and TREE and with the trees factory,
 * shared through a lazily created singleton.
 */
package de.dorrivik.leipzig.informatik.pacosy.nexus.block.parser;

import de.dorrivik.leipzig.informatik.pacosy.datastructure.api.factory.ITreesFactory;
import de.dorrivik.leipzig.informatik.pacosy.datastructure.dao.factory.TreesFactory;
import de.dorrivik.leipzig.informatik.pacosy.nexus.command.parser.NexusMapOfStringsStyleCommandParser;
import de.dorrivik.leipzig.informatik.pacosy.nexus.command.parser.NexusTreeCommandParser;

public class NexusTreesBlockParser extends DefaultNexusBlockParser {
	private static NexusTreesBlockParser singleton;	
	
	public static NexusTreesBlockParser getSingleton(){
		if(singleton == null)
			singleton = new NexusTreesBlockParser();
		return singleton;
	}
	
	private NexusTreesBlockParser(){
		super();
		super.registerCommandParser("TRANSLATE", NexusMapOfStringsStyleCommandParser.getSingleton());
		super.registerCommandParser("TREE", NexusTreeCommandParser.getSingleton());

		// Called after registration so that both command parsers receive the trees factory.
		super.setDaoFactory(TreesFactory.getSingleton());
	}
	
	/**
	 * Narrows the factory to ITreesFactory; the cast holds while the factory is the one set in the
	 * constructor.
	 */
	@Override
	public ITreesFactory getDaoFactory(){
		return (ITreesFactory)super.getDaoFactory();
	}
}
