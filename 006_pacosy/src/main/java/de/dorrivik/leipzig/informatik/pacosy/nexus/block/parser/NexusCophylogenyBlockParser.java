/*
 * Block parser preset with command parsers for ASSOCIATIONS, ASSOCIATIONMATRIX and PHI and with
 * the cophylogeny factory, shared through a lazily created singleton.
 */
package de.dorrivik.leipzig.informatik.pacosy.nexus.block.parser;

import de.dorrivik.leipzig.informatik.pacosy.datastructure.dao.factory.CophylogenyFactory;
import de.dorrivik.leipzig.informatik.pacosy.nexus.command.parser.NexusCophylogenyAssociationMatrixCommandParser;
import de.dorrivik.leipzig.informatik.pacosy.nexus.command.parser.NexusCophylogenyAssociationsCommandParser;
import de.dorrivik.leipzig.informatik.pacosy.nexus.command.parser.NexusCophylogenyPhiCommandParser;

public class NexusCophylogenyBlockParser extends DefaultNexusBlockParser {
	private static NexusCophylogenyBlockParser singleton;	
	
	public static NexusCophylogenyBlockParser getSingleton(){
		if(singleton == null)
			singleton = new NexusCophylogenyBlockParser();
		return singleton;
	}
	
	private NexusCophylogenyBlockParser(){
		super();
		super.registerCommandParser("ASSOCIATIONS", NexusCophylogenyAssociationsCommandParser.getSingleton());
		super.registerCommandParser("ASSOCIATIONMATRIX", NexusCophylogenyAssociationMatrixCommandParser.getSingleton());
		super.registerCommandParser("PHI", NexusCophylogenyPhiCommandParser.getSingleton());

		// Set after registration so the factory reaches all three command parsers; during
		// registration the factory is still null, so registerCommandParser assigns nothing then.
		super.setDaoFactory(CophylogenyFactory.getSingleton());
	}
}
