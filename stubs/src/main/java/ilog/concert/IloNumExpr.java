// Stand-in replacement for the IBM CPLEX Concert API (only what this project calls); IloCplex solves the model with ojAlgo.

package ilog.concert;

/** A linear expression over numeric variables. */
public interface IloNumExpr {
}
