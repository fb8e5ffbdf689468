package edu.cmu.cs.compbio.notung;

import forester.tree.Tree;

/** The timing graph of a species tree, for the temporal consistency of transfers (issue 9). */
public class ReconciliationValidation {
    public ReconciliationValidation(Tree species_tree) {
        throw new UnsupportedOperationException("timing graph of transfers: issue 9");
    }
}
