/*
 * Block parser preset with command parsers for DIMENSIONS and TAXLABELS, shared through a lazily
 * created singleton.
 */
package de.dorrivik.leipzig.informatik.pacosy.nexus.block.parser;

import de.dorrivik.leipzig.informatik.pacosy.nexus.command.parser.NexusEquationStyleCommandParser;
import de.dorrivik.leipzig.informatik.pacosy.nexus.command.parser.NexusListOfStringsStyleCommandParser;

public class NexusTaxaBlockParser extends DefaultNexusBlockParser {
	private static NexusTaxaBlockParser singleton;	
	
	public static NexusTaxaBlockParser getSingleton(){
		if(singleton == null)
			singleton = new NexusTaxaBlockParser();
		return singleton;
	}
	
	/**
	 * No factory is set here, so getDaoFactory returns null until setDaoFactory is called.
	 */
	private NexusTaxaBlockParser(){
		super();
		super.registerCommandParser("DIMENSIONS", NexusEquationStyleCommandParser.getSingleton());
		super.registerCommandParser("TAXLABELS", NexusListOfStringsStyleCommandParser.getSingleton());
	}
}
