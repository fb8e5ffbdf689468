// Stand-in replacement for the IBM CPLEX Concert API (only what this project calls); IloCplex solves the model with ojAlgo.

package ilog.concert;

/** Something that can be added to a model. */
public interface IloAddable {
}
