/*
 * Builds an integer linear program with CPLEX that reconciles the parasite tree with the host
 * tree, solves it, and prints the resulting events and associations. The constructor pulls the
 * "HOST" and "PARASITE" trees out of the tanglegramm. solve then creates the variables, adds the
 * structural, temporal, cospeciation and host-switch constraints, and minimizes a layered
 * objective. After that it can enumerate further solutions that have the same event counts.
 * printSolution reads the shared solver and variable arrays, so it only works after a successful
 * solve and before solver.end(). Each Node.getNumber() is used as an array index, so node numbers
 * must run from 0 to size-1.
 */
package de.dorrivik.leipzig.informatik.pacosy.cophylogeny.solver.cplex;

import de.dorrivik.leipzig.informatik.pacosy.datastructure.dao.Edge;
import de.dorrivik.leipzig.informatik.pacosy.datastructure.dao.Node;
import de.dorrivik.leipzig.informatik.pacosy.datastructure.dao.Tanglegramm;
import de.dorrivik.leipzig.informatik.pacosy.datastructure.dao.Tree;
import de.dorrivik.leipzig.informatik.pacosy.datastructure.util.NodeUtil;

import ilog.concert.IloException;
import ilog.concert.IloIntExpr;
import ilog.concert.IloIntVar;
import ilog.concert.IloNumExpr;
import ilog.concert.IloNumVar;
import ilog.cplex.IloCplex;

import java.io.PipedOutputStream;
import java.util.Collection;

/**
 * ILP formulation for legal reconciled tanglegramms
 */
public class CplexCophylogenySolver extends AbstractCplexSolver{
	
	private Tanglegramm tanglegramm;
	private IloCplex solver;
	private IloNumExpr objFn;
	private IloNumVar[] fp, fh;
	/**
	 * Integer node times on a grid scaled by blFactor; leaves sit at 0 and inner nodes grow toward
	 * the root.
	 */
	private IloIntVar[] t2p, t2h;
	/**
	 * All five matrices are indexed [parasite number][host number]; h is only created when host
	 * switches are minimized, and every use of it is guarded by the same flag.
	 */
	private IloIntVar[][] a, s, e, c, h;
	private Tree hostTree;
	private int noHosts;
	private Tree parasiteTree;
	private int noParasites;

	/**
	 * Power-of-ten scale that turns real branch lengths into integer time units; solve sets it and
	 * justifyBranchlengths divides by it.
	 */
	double blFactor = 1;
	
	/**
	 * Start timestamp of solve; printSolution moves it forward after each print.
	 */
	long time;

	/**
	 * The two tree sizes fix the length of every variable array, so node numbers of each tree must
	 * be below its size.
	 */
	public CplexCophylogenySolver(Tanglegramm tanglegramm) {
		this.tanglegramm = tanglegramm;
		hostTree = tanglegramm.getTrees().get("HOST");
		noHosts = hostTree.getSize();
		parasiteTree = tanglegramm.getTrees().get("PARASITE");
		noParasites = parasiteTree.getSize();	
	}
	
	/**
	 * Returns whether the first optimization succeeded. noSoln greater than 1 makes it try to
	 * print more solutions with equal event counts. lb and ub bound the branch-length stretch
	 * factors, and the flags add objective layers.
	 */
	@SuppressWarnings("unused")
	public boolean solve(int noSoln, double lb, double ub, boolean minHostSwitches, boolean minAssociations, boolean singleAssociations, boolean verbose) throws IloException {
		
		time = System.currentTimeMillis();
		
		int M;
		double maxTime;
		
		// Big-M constant: smaller of the maximum outdegrees of both trees
		M = Math.min(NodeUtil.getMaxOutdegree(parasiteTree.getRoot()), NodeUtil.getMaxOutdegree(hostTree.getRoot()));

		// The smaller of the two trees' largest branch lengths feeds the scale factor below.
		double maxBranchLength = Math.min(NodeUtil.getMaxBranchLength(parasiteTree), NodeUtil.getMaxBranchLength(hostTree));
		
		// Chooses the smallest power of ten that makes lb*maxBranchLength*blFactor at least
		// noHosts+noParasites. Example: 7 hosts and 6 parasites, lb 0.5 and maxBranchLength 1 give
		// 26, log10 about 1.41, ceil 2, so blFactor is 100.
		blFactor = Math.pow(10, Math.ceil(Math.log10((noHosts + noParasites) / (lb * maxBranchLength))));
		
		solver = new IloCplex();
		solver.setName("CplexCophylogenySolver");
		
		// One stretch factor per node, applied to the edge above that node, as the time
		// constraints below use fh[child].
		fh = solver.numVarArray(noHosts, lb, ub); // Branch length coefficient within [lb, ub]
		fp = solver.numVarArray(noParasites, lb, ub); // Branch length coefficient within [lb, ub]
		// Upper bound on any stretched node time: ub times the deepest root-to-leaf depth of
		// either tree. Scaled by blFactor, it also serves as the big-M of the temporal
		// constraints.
		maxTime = ub * Math.max(NodeUtil.getMaxDepth(hostTree.getRoot(), hostTree), NodeUtil.getMaxDepth(parasiteTree.getRoot(), parasiteTree));
		// Example: maxTime 8 and blFactor 10 allow integer times from 0 to 80.
		t2h = solver.intVarArray(noHosts, 0, (int) Math.ceil(maxTime * blFactor)); // Node time multiplied by blFactor
		t2p = solver.intVarArray(noParasites, 0, (int) Math.ceil(maxTime * blFactor));
		
		// Variable a: association between parasite p and host h?
		a = new IloIntVar[noParasites][noHosts]; // Association; 0 | 1
		for(int pIndex=0; pIndex<noParasites; pIndex++) {
			a[pIndex] = solver.boolVarArray(noHosts);
			// With single associations every parasite node sits on exactly one host node;
			// otherwise it sits on at least one.
			if(singleAssociations) solver.addEq(solver.sum(a[pIndex]), 1);
			else solver.addGe(solver.sum(a[pIndex]), 1);
		}
		
		// Variable s: parasite p associated with some host in the subtree of host h?
		s = new IloIntVar[noParasites][noHosts];
		for(int pIndex=0; pIndex<noParasites; pIndex++) {
			s[pIndex] = solver.boolVarArray(noHosts);
		}

		// Variable e: parasite p occurs in host subtree h while none of its siblings does and p occurs in no sibling subtree of h?
		e = new IloIntVar[noParasites][noHosts];
		for(int pIndex=0; pIndex<noParasites; pIndex++) {
			e[pIndex] = solver.boolVarArray(noHosts);
		}
		
		// Variable c: a cospeciation for a reconstruction with parasite p and host h?
		c = new IloIntVar[noParasites][noHosts]; // Cospeciation; 0 .. M
		for(int pIndex=0; pIndex<noParasites; pIndex++) {
			// Cospeciation counts may reach M, the big-M bound used in the cospeciation
			// constraints.
			c[pIndex] = solver.intVarArray(noHosts, 0, M);
		}

		// Variable h: a host switch in the reconstruction?
		if(minHostSwitches){
			h = new IloIntVar[noParasites][noHosts]; // Host switches; 0 | 1
			for(int pIndex=0; pIndex<noParasites; pIndex++) {
				h[pIndex] = solver.boolVarArray(noHosts);
			}
		}

		// -----------------------------------------------------------------------------------------
		
		Collection<Node> hostNodes = tanglegramm.getTrees().get("HOST").getNodes();
		Collection<Node> parasiteNodes = tanglegramm.getTrees().get("PARASITE").getNodes();

		for(Node pFull : parasiteNodes) {
			for(Node hFull : hostNodes) {

				int pIndex = pFull.getNumber();
				int hIndex = hFull.getNumber();
				
				// Fix given associations; leaf parasites may only be associated with given leaf hosts
				if(pFull.getAssociations().containsKey(hFull) && pFull.getAssociations().get(hFull) >= 0.5) {
					// A given association with weight at least 0.5 is fixed to 1.
					solver.addEq(a[pIndex][hIndex], 1);
				}
				else if (pFull.isLeaf() && hFull.isLeaf()){
					// Leaf pairs without a given association are forbidden. Together with the next
					// rule, a leaf parasite can only sit on its given leaf hosts.
					solver.addEq(a[pIndex][hIndex], 0);
				}
				
				if (pFull.isLeaf() && !hFull.isLeaf()){
					solver.addEq(a[pIndex][hIndex], 0);
				}
				
				// A leaf on either side has no children to split, so no cospeciation can happen
				// there.
				if (pFull.isLeaf() || hFull.isLeaf()){
					solver.addEq(c[pIndex][hIndex], 0);
				}
			}
		}

		// No host switches at the roots
		if(minHostSwitches){
			// The parasite root cannot be a host switch.
			int pRootIndex = parasiteTree.getRoot().getNumber();
			for(Node hFull : hostNodes) {
				int hIndex = hFull.getNumber();
				solver.addEq(h[pRootIndex][hIndex], 0);
			}
			// Nothing can switch onto the host root.
			int hRootIndex = hostTree.getRoot().getNumber();
			for(Node pFull : parasiteNodes) {
				int pIndex = pFull.getNumber();
				solver.addEq(h[pIndex][hRootIndex], 0);
			}
		}

		// Node times: leaves are recent, inner nodes follow the scaled branch lengths
		for(Node pFull : parasiteNodes) {
			int pIndex = pFull.getNumber();
			if(pFull.isLeaf()) {
				// Leaves are fixed at time 0, so all times count back from the present.
				solver.addEq(t2p[pIndex], 0);
				continue;
			}
			for(Node pChild : pFull.getChildren()) {
				Edge edge = parasiteTree.getEdge(pFull.getId(), pChild.getId());
				int pChildIndex = pChild.getNumber();
				// These two rows keep the parent time within 0.5 of child time +
				// blFactor*length*fp[child], which rounds that sum to the nearest integer.
				// Example: length 1.2, blFactor 10 and fp 1.5 give 18, and a child at 0 forces the
				// parent to 18.
				solver.addLe(solver.sum(t2p[pIndex], -0.5), solver.sum(t2p[pChildIndex], solver.prod(blFactor * edge.getLength(), fp[pChildIndex])));
				solver.addGe(solver.sum(t2p[pIndex], 0.5), solver.sum(t2p[pChildIndex], solver.prod(blFactor * edge.getLength(), fp[pChildIndex])));
			}
		}
		
		for(Node hFull : hostNodes) {
			int hIndex = hFull.getNumber();
			if(hFull.isLeaf()) {
				solver.addEq(t2h[hIndex], 0);
				continue;
			}
			for(Node hChild : hFull.getChildren()) {
				Edge edge = hostTree.getEdge(hFull.getId(), hChild.getId());
				int hChildIndex = hChild.getNumber();
				// Same rounding rule for host edges, stretched by fh.
				solver.addLe(solver.sum(t2h[hIndex], -0.5), solver.sum(t2h[hChildIndex], solver.prod(blFactor * edge.getLength(), fh[hChildIndex])));
				solver.addGe(solver.sum(t2h[hIndex], 0.5), solver.sum(t2h[hChildIndex], solver.prod(blFactor * edge.getLength(), fh[hChildIndex])));
			}
		}
		
		// Temporal constraints: an associated parasite lies on the edge above its host
		for(Node pFull : parasiteNodes) {
			for(Node hFull : hostNodes) {
				
				int pIndex = pFull.getNumber();
				int hIndex = hFull.getNumber();
				
				// When a is 1, the parasite is no younger than its host (t2p ≥ t2h). When a is 0,
				// the maxTime*blFactor term switches the row off.
				solver.addGe(solver.sum(solver.prod(maxTime*blFactor, solver.sum(1, solver.negative(a[pIndex][hIndex]))), t2p[pIndex], solver.negative(t2h[hIndex])), 0);
				if(hFull.getParent() != null) {
					int hParentIndex = hFull.getParent().getNumber();
					// When a is 1 and the host has a parent, the parasite is at least one time
					// unit younger than that parent, which puts it on the edge above the host. A
					// root host has only the lower bound.
					solver.addGe(solver.sum(solver.prod(maxTime*blFactor, solver.sum(1, solver.negative(a[pIndex][hIndex]))), t2h[hParentIndex], solver.negative(t2p[pIndex])), 1);
				}
			}
		}

		// -----------------------------------------------------------------------------------------
				
		for(Node pFull : parasiteNodes) {
			for(Node hFull : hostNodes) {
				
				int pIndex = pFull.getNumber();
				int hIndex = hFull.getNumber();
				
				// Collects a[p][h] plus s over h's child subtrees.
				IloIntExpr constraintExpr = a[pIndex][hIndex];
				for(Node hChild : hFull.getChildren()) {
					constraintExpr = solver.sum(constraintExpr, s[pIndex][hChild.getNumber()]);
				}
				// These two rows make s the logical OR of that sum. If the sum is 0, s is 0. With
				// k children the sum is at most k+1, so (k+1)*s ≥ sum forces s to 1 as soon as any
				// term is 1.
				solver.addLe(s[pIndex][hIndex], constraintExpr);

				solver.addGe(solver.prod(s[pIndex][hIndex], (hFull.getChildren().size() +1)), constraintExpr);
			}
		}

		for(Node pFull : parasiteNodes) {
			if(!pFull.isLeaf()) {
				for(Node hFull : hostNodes) {
					
					int pIndex = pFull.getNumber();
					int hIndex = hFull.getNumber();
					
					IloIntExpr constraintExpr = solver.constant(0);
					for(Node pChild : pFull.getChildren()) {
						constraintExpr = solver.sum(constraintExpr, s[pChild.getNumber()][hIndex]);
					}
					// An inner parasite may only sit on host h if at least one of its children
					// occurs somewhere in h's subtree.
					solver.addLe(a[pIndex][hIndex], constraintExpr);
				}
			}
		}
		
		for(Node pFull : parasiteNodes) {
			if(pFull.getParent() != null) {
				for(Node hFull : hostNodes) {
					if(hFull.getParent() != null) {
						// c_nmax is larger than the biggest value the sibling part can take: 1 +
						// (parasite siblings − 1) + (host siblings − 1).
						int c_nmax = pFull.getParent().getChildren().size() + hFull.getParent().getChildren().size() +1;
						
						int pIndex = pFull.getNumber();
						int hIndex = hFull.getNumber();
						
						IloIntExpr constraintExpr = solver.sum(solver.prod(c_nmax, e[pIndex][hIndex]), solver.sum(1, solver.negative(s[pIndex][hIndex])));
						
						for(Node pSib : pFull.getParent().getChildren()) {
							int pSibIndex = pSib.getNumber();
							if(pIndex != pSibIndex) constraintExpr = solver.sum(constraintExpr, s[pSibIndex][hIndex]);
						}
						for(Node hSib : hFull.getParent().getChildren()) {
							int hSibIndex = hSib.getNumber();
							if(hIndex != hSibIndex) constraintExpr = solver.sum(constraintExpr, s[pIndex][hSibIndex]);
						}

						// If e is 1, everything else must be 0, so s[p][h] is 1 and no parasite
						// sibling or host sibling occurrence exists. If e is 0, at least one of
						// those conditions fails. Example: in binary trees c_nmax is 5.
						solver.addRange(1, constraintExpr, c_nmax);
					}
				}
			}
		}
		
		// Cospeciation constraints for inner parasite and host nodes
		for(Node pFull : parasiteNodes) {
			for(Node hFull : hostNodes) {
				if(!pFull.isLeaf() && !hFull.isLeaf()) {
					
					int pIndex = pFull.getNumber();
					int hIndex = hFull.getNumber();
					
					// Counts child pairs that occur exclusively in separate host child subtrees.
					IloIntExpr exclusiveExpr = solver.constant(0);
					for(Node pChild : pFull.getChildren()) {
						for(Node hChild : hFull.getChildren()) {
							int pChildIndex = pChild.getNumber();
							int hChildIndex = hChild.getNumber();
							exclusiveExpr = solver.sum(exclusiveExpr, e[pChildIndex][hChildIndex]);
						}
					}
					
					// Counts parasite children placed on the same host h; any such child relaxes
					// the rows below through M.
					IloIntExpr childExpr = solver.constant(0);
					for(Node pChild : pFull.getChildren()) {
						int pChildIndex = pChild.getNumber();
						childExpr = solver.sum(childExpr, a[pChildIndex][hIndex]);
					}
					
					IloIntExpr notExpr = solver.sum(1, solver.negative(a[pIndex][hIndex]));
					
					// When a is 1 and no child shares h, these three rows give c = max(0,
					// exclusive − 1). If c equalled the exclusive count, row 349 would need
					// exclusive ≤ 0.5. Example: 2 exclusive pairs give c = 1.
					solver.addGe(solver.sum(solver.prod(M, notExpr), solver.prod(M, childExpr), c[pIndex][hIndex], solver.negative(exclusiveExpr)), -1);
					solver.addGe(solver.sum(solver.prod(M, notExpr), solver.prod(M, childExpr), exclusiveExpr, solver.negative(c[pIndex][hIndex])), 0);
					solver.addLe(0, solver.sum(solver.prod(M, notExpr), solver.prod(M, childExpr), solver.sum(0.5, solver.negative(exclusiveExpr)), solver.prod(M, solver.sum(exclusiveExpr, solver.negative(c[pIndex][hIndex])))));
					// Cospeciation only counts where the parasite is actually on this host.
					solver.addGe(solver.prod(M, a[pIndex][hIndex]), c[pIndex][hIndex]);
					
					for(Node pChild : pFull.getChildren()) {
						int pChildIndex = pChild.getNumber();
						// A child parasite on the same host rules out cospeciation at h.
						solver.addGe(solver.prod(M, solver.sum(1, solver.negative(a[pChildIndex][hIndex]))), c[pIndex][hIndex]);
					}
				}
			}
		}
		
		if(minHostSwitches){
			for(Node pFull : parasiteNodes) {
				for(Node hFull : hostNodes) {
					if((pFull.getParent() != null) && (hFull.getParent() != null)) {
						int pIndex = pFull.getNumber();
						int hIndex = hFull.getNumber();
						
						IloIntExpr hExpr = solver.constant(0);
						Node pAnc = pFull.getParent();
						int pAncIndex = pAnc.getNumber();
						// Sums the parent parasite's associations on h and on every ancestor up to
						// the root.
						for(Node hAncSwitch = hFull; hAncSwitch != null; hAncSwitch = hAncSwitch.getParent()) {
							int hAncSwitchIndex = hAncSwitch.getNumber();
							hExpr = solver.sum(hExpr, a[pAncIndex][hAncSwitchIndex]);
						}
						
						// The rows here make h[p][h] = a[p][h] AND (the parent parasite is on no
						// node of the path from h to the root). This row forces the switch on; the
						// next rows force it off.
						solver.addGe( solver.sum(solver.sum(1, solver.negative(a[pIndex][hIndex])), hExpr, h[pIndex][hIndex]) , 1);
						solver.addGe(a[pIndex][hIndex], h[pIndex][hIndex]);
						
						for(Node hAncSwitch = hFull; hAncSwitch != null; hAncSwitch = hAncSwitch.getParent()){
							int hAncSwitchIndex = hAncSwitch.getNumber();
							solver.addGe(solver.sum(1, solver.negative(a[pAncIndex][hAncSwitchIndex])), h[pIndex][hIndex]);
						}
					}
				}
			
			}
		}

		
		for(Node pFull : parasiteNodes) {
			for(Node hFull : hostNodes) {
				
				int pIndex = pFull.getNumber();
				int hIndex = hFull.getNumber();
				
				// With row 254 this makes the parasite and host times equal at a cospeciation,
				// since c ≥ 1 needs a = 1.
				solver.add(solver.ifThen(solver.ge(c[pIndex][hIndex], 1), solver.le(t2p[pIndex], t2h[hIndex])));
			}
		}
		
		// -----------------------------------------------------------------------------------------
		
		objFn = solver.constant(0);
		
		for(Node pFull : parasiteNodes) {
			int pIndex = pFull.getNumber();
			// Cospeciations enter negatively, so minimizing maximizes them.
			objFn = solver.sum(objFn, solver.negative(solver.sum(c[pIndex])));
		}
		if(minHostSwitches){
			int noMax = noHosts * noParasites;
			// Scaling by noMax, which is at least the number of h variables, puts cospeciations
			// first and host switches second. Example: 3 hosts and 4 parasites give noMax 12, and
			// 2 cospeciations with 5 switches score -24+5 = -19.
			objFn = solver.prod(objFn, noMax);
			for(Node pFull : parasiteNodes) {
				int pIndex = pFull.getNumber();
				objFn = solver.sum(objFn, solver.sum(h[pIndex]));
			}
		}
		if(minAssociations){
			int noMax = noHosts * noParasites;
			// A second scaling makes the association count the lowest priority.
			objFn = solver.prod(objFn, noMax);
			for(Node pFull : parasiteNodes) {
				int pIndex = pFull.getNumber();
				objFn = solver.sum(objFn, solver.sum(a[pIndex]));
			}
		}
		
		solver.addMinimize(objFn);
        if (!verbose) {
        	// Without verbose, the CPLEX log and warnings go to a PipedOutputStream with no
        	// connected reader instead of the console.
        	solver.setOut(new PipedOutputStream());
        	solver.setWarning(new PipedOutputStream());
        }
        
		// Zero gaps make the first solve prove optimality, which the objective comparison in the
		// enumeration loop below relies on.
		solver.setParam(IloCplex.DoubleParam.SolnPoolAGap, 0); // Absolute tolerance on the objective value of the solutions in the solution pool
		solver.setParam(IloCplex.DoubleParam.SolnPoolGap, 0); // Relative tolerance on the objective value of the solutions in the solution pool
		solver.setParam(IloCplex.DoubleParam.EpAGap, 0); // Absolute gap tolerance
		solver.setParam(IloCplex.DoubleParam.EpGap, 0); // Relative gap tolerance

		boolean ret = solver.solve();
		int bestObjectiveValue;
		
		if(ret) {
			
			int solutions = 1;
			
			printSolution(minHostSwitches);
			bestObjectiveValue = (int) (solver.getObjValue() + 0.5);
			
			// The constraints added in each round stay in the model, so every new solution must
			// differ from all earlier ones.
			while(solutions < noSoln) {
				
				// Require the next solution to differ in at least one association
				IloIntExpr constraintExpr = solver.constant(0);
				for(IloIntVar[] a_p : a) {
					double[] a_pValues = solver.getValues(a_p);
					for(int a_phIndex=0; a_phIndex<a_p.length; a_phIndex++) {
						// A no-good cut: it adds a for every 0-valued association and 1 − a for
						// every 1-valued one. Example: values {1,0} add (1−a0)+a1, which is 0 only
						// for that exact assignment.
						if(a_pValues[a_phIndex] < 0.5) constraintExpr = solver.sum(constraintExpr, a_p[a_phIndex]);
						else {
							constraintExpr = solver.sum(constraintExpr, solver.sum(1, solver.negative(a_p[a_phIndex])));
						}
					}
				}
				
				IloIntExpr objFnC = solver.constant(0);
				IloIntExpr objFnH = solver.constant(0);
				IloIntExpr objFnA = solver.constant(0);
				
				int valObjFnC, valObjFnH, valObjFnA;
				valObjFnC = 0; valObjFnH = 0; valObjFnA = 0;
				// Counts the current solution's cospeciations, switches and associations and
				// builds the matching sum expressions.
				for(int pIndex=0; pIndex<noParasites; pIndex++) {
					
					double[] cValues = solver.getValues(c[pIndex]);
					double[] hValues = new double[noHosts];
					double[] aValues = new double[noHosts];
					if(minHostSwitches) hValues = solver.getValues(h[pIndex]);
					if(minAssociations) aValues = solver.getValues(a[pIndex]);
					for(int hIndex=0; hIndex < noHosts; hIndex++) {
						
						valObjFnC += Math.round(cValues[hIndex]);
						if(minHostSwitches) valObjFnH += (hValues[hIndex] <= 0.5) ? 0 : 1;
						if(minAssociations) valObjFnA += (aValues[hIndex] <= 0.5) ? 0 : 1;
					}
					objFnC = solver.sum(objFnC, solver.sum(c[pIndex]));
					if(minHostSwitches) objFnH = solver.sum(objFnH, solver.sum(h[pIndex]));
					objFnA = solver.sum(objFnA, solver.sum(a[pIndex]));
				}
				
				solver.addGe(constraintExpr, 1);
				// Fixing the counts keeps the enumerated solutions at the same event totals.
				solver.addEq(objFnC, valObjFnC);
				if(minHostSwitches) solver.addEq(objFnH, valObjFnH);
				if(minAssociations) solver.addEq(objFnA, valObjFnA);
				if(solver.solve()) {
					// Prints the new solution only if its rounded objective is not below
					// bestObjectiveValue; otherwise, or when no solution is left, enumeration
					// stops.
					if(bestObjectiveValue <= (int) (solver.getObjValue() + 0.5)) {
						solutions++;
						System.out.print("#Solution: "+solutions+"\n");
						printSolution(minHostSwitches);
					}
					else break;
				}
				else break;
			}
		}
		else {
			System.out.print("#No solution found.\n");
		}
		
		// Frees the CPLEX model; ret reflects only the first solve.
		solver.end();
		return ret;
	}
		
	/**
	 * Prints the elapsed time, then an EVENTS line with the cospeciation count, two '?' fields and
	 * the switch count (or '?'), then a RECONSTRUCTION list of tab-separated parasite and host ids
	 * for each association above 0.5.
	 */
	private void printSolution(boolean minHostSwitches) throws IloCplex.UnknownObjectException, IloException {
		
		String parasiteNames[] = new String[noParasites];
		String hostNames[] = new String[noHosts];
		// Names are stored by node number so that they line up with the variable indices.
		for(Node pFull : tanglegramm.getTrees().get("PARASITE").getNodes()) {
			parasiteNames[pFull.getNumber()] = pFull.getId();
		}
		for(Node hFull : tanglegramm.getTrees().get("HOST").getNodes()) {
			hostNames[hFull.getNumber()] = hFull.getId();
		}
		
		// Elapsed time since solve started; moves the start time up to now, so later prints
		// measure from the previous print.
		long duration = System.currentTimeMillis() - time;
		time += duration;

		System.out.print("Duration in milliseconds:"+"\n"+duration+"\n");

		System.out.print("EVENTS"+"\n");
		int parasiteCospeciationStatistic = 0;
		int parasiteHostswitchStatistic = 0;
		for(int pIndex=0; pIndex<noParasites; pIndex++) {
			double[] cValues = solver.getValues(c[pIndex]);
			double[] hValues = new double[noHosts];
			if(minHostSwitches) hValues = solver.getValues(h[pIndex]);
			for(int hIndex=0; hIndex < noHosts; hIndex++) {
				parasiteCospeciationStatistic += Math.round(cValues[hIndex]);
				if(minHostSwitches) parasiteHostswitchStatistic += (hValues[hIndex] <= 0.5) ? 0 : 1;
			}
		}
		
		// Cospeciations first, followed by two fields this solver does not compute.
		System.out.print(parasiteCospeciationStatistic+" ? ? ");
		
		if(minHostSwitches) System.out.print(parasiteHostswitchStatistic);
		else System.out.print("?");
		
		System.out.println();

		System.out.print("RECONSTRUCTION");
		
		int parasiteAssociationStatistic = 0;
		for(int pIndex=0; pIndex<noParasites; pIndex++) {
			double[] aValues = solver.getValues(a[pIndex]);
			for(int hIndex=0; hIndex < noHosts; hIndex++) {
				if(aValues[hIndex] > 0.5) {
					System.out.print("\n"+parasiteNames[pIndex]+"\t"+hostNames[hIndex]);
					parasiteAssociationStatistic++;
				}
			}
		}
	}
		
	/**
	 * Walks the tree in post-order and stores on each edge the branch length implied by the solved
	 * times, (t parent − t child)/blFactor. Example: times 18 and 0 with blFactor 10 give 1.8. It
	 * reads solver values, so it needs a solved model that has not yet been ended.
	 */
	@SuppressWarnings("unused")
	private void justifyBranchlengths(Node zFull, Tree z, IloNumVar[] f, IloNumVar[] t) throws IloCplex.UnknownObjectException, IloException {
		int zIndex = zFull.getNumber();
		for(Node uFull : zFull.getChildren()) {
			justifyBranchlengths(uFull, z, f, t);
			int uIndex = uFull.getNumber();
			Edge e = z.getEdge(zFull.getId(), uFull.getId());
			// Times are rounded before the difference because they are integer variables read as
			// doubles.
			double tz = Math.round(solver.getValue(t[zIndex]));
			double tu = Math.round(solver.getValue(t[uIndex]));
			double estimatedBranchlength;
			
			estimatedBranchlength = (tz - tu) / blFactor;
			
			e.setScaledLength(estimatedBranchlength);
		}
	}

}
