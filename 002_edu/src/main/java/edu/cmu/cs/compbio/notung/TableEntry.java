package edu.cmu.cs.compbio.notung;

import java.util.HashSet;

/** An optimal root label of the transfer (DTL) table and its companion set (issue 9). */
public class TableEntry {
    private SNode c_label;
    private HashSet<SNode> n_set;

    public SNode getcLabel() { return c_label; }
    public HashSet<SNode> getNset() { return n_set; }
}
