package edu.cmu.cs.compbio.notung.ftree;

/**
 * One incidence of a node on an edge; a node is a ring of links sharing one FNodeData. The ring
 * walk (startLoop, hasCurrent, next, ...) belongs to rooting (issue 7).
 */
public class FNodeLink {
    public FNodeLink current;
    private FNodeLink link;
    private FBranch branch;
    private FNodeData data;

    public FNodeLink getLink() { return link; }
    public void setLink(FNodeLink l) { link = l; }
    public FBranch getBranch() { return branch; }
    public void setBranch(FBranch b) { branch = b; }
    public FNodeData getData() { return data; }
    public void setData(FNodeData d) { data = d; }

    public FNodeLink getOutLink() { return branch == null ? null : branch.getLink(this); }
    public boolean isLeaf() { return link == this; }
    public boolean isPolytomy() { throw new UnsupportedOperationException("--root: issue 7"); }
    public boolean hasMemos() { throw new UnsupportedOperationException("--root: issue 7"); }
    public void startLoop() { throw new UnsupportedOperationException("--root: issue 7"); }
    public boolean hasCurrent() { throw new UnsupportedOperationException("--root: issue 7"); }
    public boolean hasNext() { throw new UnsupportedOperationException("--root: issue 7"); }
    public void next() { throw new UnsupportedOperationException("--root: issue 7"); }
}
