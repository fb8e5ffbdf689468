// Stand-in replacement for the IBM CPLEX Concert API (only what this project calls); IloCplex solves the model with ojAlgo.

package ilog.concert;

/** A linear expression that takes integer values. */
public interface IloIntExpr extends IloNumExpr {
}
