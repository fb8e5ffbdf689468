package de.dorrivik.leipzig.informatik.pacosy.cophylogeny.main;

import de.dorrivik.leipzig.informatik.pacosy.cophylogeny.solver.cplex.CplexCophylogenySolver;
import de.dorrivik.leipzig.informatik.pacosy.datastructure.dao.Tanglegramm;
import de.dorrivik.leipzig.informatik.pacosy.nexus.Nexus;
import de.dorrivik.leipzig.informatik.pacosy.nexus.block.NexusCophylogenyBlock;
import de.dorrivik.leipzig.informatik.pacosy.nexus.block.NexusTaxaBlock;
import de.dorrivik.leipzig.informatik.pacosy.nexus.block.NexusTreesBlock;
import de.dorrivik.leipzig.informatik.pacosy.nexus.exception.NexusFormatException;

import ilog.concert.IloException;

import java.io.IOException;

public class Main {

	@SuppressWarnings("unused")
	public static void main(String[] args) throws IOException, IloException {
		/* Read input data: */
		
		long time = System.currentTimeMillis();
		String filename = "";
		 filename = "data/gopher-lice-2.nex";
		 filename = "data/simulation.nex";
		 // Only the command-line path is used; the two earlier assignments are overwritten, so
		 // args[0] is required and an empty array throws.
		 filename = args[0];
		Nexus nexus = new Nexus(filename);
		NexusTaxaBlock taxaBlock = new NexusTaxaBlock();
		NexusTreesBlock treesBlock = new NexusTreesBlock();
		NexusCophylogenyBlock cophylogenyBlock = new NexusCophylogenyBlock();
		// Blocks are registered by name before reading so the parser can fill them; the
		// cophylogeny block supplies the tanglegramm.
		nexus.addNexusBlock("TAXA", taxaBlock);
		nexus.addNexusBlock("TREES", treesBlock);
		nexus.addNexusBlock("COPHYLOGENY", cophylogenyBlock);
		try {
			// A format error is printed and ends the program, as the tanglegramm read below may
			// be incomplete.
			nexus.read();
		} catch (NexusFormatException e) {
			e.printStackTrace();
			System.exit(1);
		}
		
		Tanglegramm t = (Tanglegramm) cophylogenyBlock.getTanglegramm();

		/* Solve: */
		
		CplexCophylogenySolver solver = new CplexCophylogenySolver(t);
		// Number of solutions to print
		// 1: just find the best solution;
		// >1: also print further solutions with the same objective function value
		int noSoln = 1;
		// Temporal upper and lower bounds
		double lb = 0.25;
		double ub = 4.0;
		lb = 0.5;
		ub = 2.0;
		// Bounds come from the command line only when both are given; otherwise 0.5 and 2.0 apply.
		if(args.length >= 3) { lb = Double.parseDouble(args[1]); ub = Double.parseDouble(args[2]); }
		// Solution parameter; minimize host switches
		boolean minHostSwitches = true;
		// Solution parameter; minimize number of associations
		boolean minAssociations = false;
		// Solution parameter; force single associations
		boolean singleAssociations = true;
		// Verbose output
		boolean verbose = false;
		// Start solver
		solver.solve(noSoln, lb, ub, minHostSwitches, minAssociations, singleAssociations, verbose);
	}
}
