/*
 * Reads a taxa block, taking the taxon count from DIMENSIONS and the label list from TAXLABELS
 * after the generic command parsing.
 */
package de.dorrivik.leipzig.informatik.pacosy.nexus.block;

import de.dorrivik.leipzig.informatik.pacosy.nexus.block.parser.NexusTaxaBlockParser;
import de.dorrivik.leipzig.informatik.pacosy.nexus.command.NexusCommand;
import de.dorrivik.leipzig.informatik.pacosy.nexus.command.NexusEquationStyleCommand;
import de.dorrivik.leipzig.informatik.pacosy.nexus.command.NexusListOfStringsStyleCommand;
import de.dorrivik.leipzig.informatik.pacosy.nexus.exception.NexusFormatException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NexusTaxaBlock extends NexusBlock {
	private int dimensions;
	private List<String> taxlabels;

	/**
	 * taxlabels starts as an empty list so it is non-null when no TAXLABELS command appears;
	 * dimensions stays 0 in that case.
	 */
	@Override
	protected void initialize() {
		this.taxlabels = new ArrayList<String>();
		setBlockParser(NexusTaxaBlockParser.getSingleton());
	}

	@Override
	public void read(NexusBlock rawBlock, Map<String, NexusBlock> blocks)
			throws NexusFormatException {
		super.read(rawBlock, blocks);

		// Commands are matched by name ignoring case and by class; a name match with another class
		// is skipped, and a later TAXLABELS replaces an earlier one.
		for (NexusCommand command : getCommands()) {
			if ((command.getCommandName().equalsIgnoreCase("DIMENSIONS"))
					&& (command instanceof NexusEquationStyleCommand)) {
				try {
					// The right-hand side must be a plain integer: "4" gives 4, while "four"
					// raises NexusFormatException.
					this.dimensions = Integer
							.parseInt(((NexusEquationStyleCommand) command)
									.getRightHandSide());
				} catch (NumberFormatException e) {
					throw new NexusFormatException("number expected in DIMENSIONS", e);
				}
			} else if ((command.getCommandName().equalsIgnoreCase("TAXLABELS"))
					&& (command instanceof NexusListOfStringsStyleCommand)) {
				this.taxlabels = ((NexusListOfStringsStyleCommand) command)
						.getList();
			}
		}
	}

	public int getDimensions() {
		return dimensions;
	}

	public List<String> getTaxlabels() {
		return taxlabels;
	}
}
