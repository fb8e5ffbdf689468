/*
 * Supplies the fallback command parser: deserialize hands back the raw command unchanged, so its
 * name and tokens stay as read. getSingleton creates one shared instance on its first call. The
 * subclasses in this package keep their own static instance, so a factory set on this instance
 * doesn't reach them.
 */
package de.dorrivik.leipzig.informatik.pacosy.nexus.command.parser;

import de.dorrivik.leipzig.informatik.pacosy.datastructure.api.factory.IDaoFactory;
import de.dorrivik.leipzig.informatik.pacosy.nexus.block.NexusBlock;
import de.dorrivik.leipzig.informatik.pacosy.nexus.command.NexusCommand;
import de.dorrivik.leipzig.informatik.pacosy.nexus.exception.NexusFormatException;

import java.util.List;
import java.util.Map;

/**
 * NexusCommandParser which by default only sets name and list of tokens.
 *
 */
public class DefaultNexusCommandParser implements INexusCommandParser {
	private static DefaultNexusCommandParser singleton;
	
	private IDaoFactory daoFactory;
	
	public static DefaultNexusCommandParser getSingleton() {
		if (DefaultNexusCommandParser.singleton == null) {
			DefaultNexusCommandParser.singleton = new DefaultNexusCommandParser();
		}
		return DefaultNexusCommandParser.singleton;
	}
	
	/**
	 * Protected so subclasses can chain to it while outside code goes through getSingleton.
	 */
	protected DefaultNexusCommandParser() {
	}
	
	@Override
	public IDaoFactory getDaoFactory() {
		return this.daoFactory;
	}
	
	@Override
	public void setDaoFactory(IDaoFactory factory) {
		this.daoFactory = factory;
	}
	
	@Override
	public NexusCommand deserialize(NexusCommand rawCommand, List<NexusCommand> commands, Map<String, NexusBlock> blocks)
			throws NexusFormatException {
		return rawCommand;
	}
}
