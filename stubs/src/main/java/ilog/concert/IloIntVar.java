// Stand-in replacement for the IBM CPLEX Concert API (only what this project calls); IloCplex solves the model with ojAlgo.

package ilog.concert;

/** An integer variable. */
public interface IloIntVar extends IloNumVar, IloIntExpr {
}
