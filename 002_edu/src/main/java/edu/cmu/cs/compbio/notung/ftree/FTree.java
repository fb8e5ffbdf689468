package edu.cmu.cs.compbio.notung.ftree;

import edu.cmu.cs.compbio.notung.GNode;
import edu.cmu.cs.compbio.notung.throwables.UnexpectedError;

import forester.tree.Node;
import forester.tree.Tree;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/*** An FTree is built from separate objects for nodes and branches.

    A non-binary tree can be reformated to a virtual binary tree in which
two nodes V and W are connected by an edge whenever they are connected by an
edge in the actual tree or if one of them has outdegree zero (in which case no
virtual node is created).  * The non-binary tree can be recovered from this
virtual binary tree simply by removing some of the edges: 1) remove all edges
between two nodes of outdegree zero which are adjacent in the virtual binary
tree, 2) remove all edges between one node of outdegree zero and one node of
positive outdegree, if these two nodes are adjacent in the virtual binary tree,
3) remove all edges of length 0. **/

public class FTree {
    /**
     * A pointer to the root of the tree represented as a sub-tree
     */
    private FTreePart root = null;
    /**
     * The name of the tree.
     */
    private String tree_name = "default ftree name";
    /**
     * A flag to indicate if this tree should be treated as a gene tree
     */
    private boolean isGeneTree;
    /**
     * A hash to retrieve an FNodeData given its original node
     */
    public Hashtable original_nodes_to_links = new Hashtable();
    /**
     * A hash to retrieve an FBranch given its original node
     */
    public Hashtable original_nodes_to_branches = new Hashtable();
    // global variables for storing rooting scores, etc.
    public Vector ordered_rootings;
    /**
     * Copied into every Tree built by toTree so rooting results travel with the converted tree.
     */
    public int number_of_optimal_roots;
    public double low_rooting_score;
    public double high_rooting_score;

    /**
     * Gets the root of the tree represented as a sub-tree.
     */
    public FTreePart getRoot() {
        return root;
    }

    /**
     * Sets the root of the tree represented as a sub-tree.
     */
    public void setRoot(FTreePart root) {
        if (root == null) {
            throw new UnexpectedError("Cannot root an FTree on null!");
        }
        // The branch check has no body, so branch and node roots are accepted alike.
        if (root.isBranch()) {
        }
        this.root = root;
    }

    /**
     * Whether or not a sub-tree is the root of the tree
     */
    private boolean isThisTheRoot(FTreePart part) {
        if (part == root) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes the link of the root node that has no outlink: its precursor
     * is connected to the link that follows it, and the root becomes either
     * the merged branch or the node data of the precursor.
     */
    private void removeRootLink() {
        // Assumes the root node's loop holds exactly one link with no outlink; if none is found,
        // root_link stays null and the precursor search or the setLink call fails.
        FNodeLink next = root.getThisNode().getLink();
        // root link = the one without outlink
        FNodeLink root_link = null;
        FNodeLink root_link_precursur = null;
        // looking for the root link= the one without outlink
        next.startLoop();
        while (next.hasCurrent()) {
            if (next.current.getOutLink() == null) {
                root_link = next.current;
                break;
            }
            next.next();
        }
        // looking for the precursor of the root link
        next.startLoop();
        while (next.hasCurrent()) {
            if (next.current.getLink() == root_link) {
                root_link_precursur = next.current;
                break;
            }
            next.next();
        }
        // skip the root link in the loop and detach it
        root_link_precursur.setLink(root_link.getLink());
        root_link.setLink(null);
        // if root_link_precursur is part of a branch
        if (root_link_precursur.getLink().getLink() == root_link_precursur) {
            FNodeLink l1 = root_link_precursur;
            FNodeLink l2 = root_link_precursur.getLink();
            root = mergeBranches(l1, l2);
        } else {
            root = root_link_precursur.getData();
        }
    }

    /**
     * Turns this FTree into a forester Tree.
     *
     * Retrieve data from each link and branch, and convert them to a new
     * tree. (first convert all the fresh node into nodes and update
     * tree.root and all links and nodes, then add all other data in each GNode)
     * 
     * @param for_rooting_algorithm - indicates whether we are converting this to a
     *        Tree in order to pass it to the rooting algorithm. This is also
     *        used to match up the GNodes with the FLinks by storing the original
     *        links after conversion
     */
    public Tree toTree(boolean for_rooting_algorithm) {
        // creating a new tree
        Tree tree = new Tree();
        Node top = null;
        // if root is a branch
        if (root.isBranch()) {
            // Link1 becomes child2 and link2 becomes child1, so the child order is swapped
            // relative to the branch links.
            Node right = toTree(root.getThisBranch().getLink1(),
                    for_rooting_algorithm);
            Node left = toTree(root.getThisBranch().getLink2(),
                    for_rooting_algorithm);
            // create a new node from the branch
            top = new GNode();
            // A root branch with no stored node info gets a freshly generated sequence name for
            // its virtual top node.
            if (root.getThisBranch().hasNodeInfo()) {
                copyData(root.getThisBranch().getNodeInfo(), top);
            } else {
                top.setSeqName(Node.generateNodeName());
            }
            top.setChild1(left);
            left.setParent(top);
            top.setChild2(right);
            right.setParent(top);
        } else {
            // if root is a node
            top = toTree(root.getThisNode().getLink(), for_rooting_algorithm);
            // A node root carries no parent branch, so its bootstrap values are reset to -99.
            top.setBootstrap(-99.0);
            top.setBootstrapBackup(-99.0);
        }
        // adding tree data
        tree.setRoot(top);
        tree.setName(getName());
        tree.setIsGeneTree(isGeneTree);
        // the root has no parent and its distanceToParent = -99
        top.setParent(null);
        top.setDistanceToParent(-99.0);
        tree.setRooted(true);
        // there are a number of sanity checks done when a tree is read in from
        // a Newick string
        // we can
        // reproduce some of them here
        tree.adjustValues();
        // this is to store the number of optimal rooting scores
        tree.number_of_optimal_roots = number_of_optimal_roots;
        tree.low_rooting_score = low_rooting_score;
        tree.high_rooting_score = high_rooting_score;
        return tree;
    }

    /**
     * Get the name of the tree.
     */
    private String getName() {
        return tree_name;
    }

    /**
     * Set the name of the tree.
     */
    private void setName(String name) {
        tree_name = name;
    }

    /**
     * Converts the subtree below a link into GNodes; nodes with more than two
     * children are expanded into a chain of pseudo-nodes.
     */
    private static GNode toTree(FNodeLink l, boolean for_rooting_algorithm) {
        // With for_rooting_algorithm true, each GNode keeps its source link so results on the Tree
        // can be mapped back to FNodeLinks.
        GNode top = new GNode();
        copyData(l, top);
        if (for_rooting_algorithm) {
            top.setAssociatedFLink(l);
        }
        // if l is a leaf
        if (l.isLeaf()) {
            return top;
        }
        // children
        l.startLoop();
        // The first child goes straight into child1 of top; the rest hang off child2 through a
        // chain of pseudo-nodes, e.g. four children a,b,c,d give top(a, p1(b, p2(c, d))).
        top.setChild1(toTree(l.current.getOutLink(), for_rooting_algorithm));
        top.getChild1().setParent(top);
        l.next();
        // adding all other children through pseudo-nodes
        GNode n = top;
        while (l.hasNext()) {
            GNode temp = new GNode();
            temp.setPseudoNode(true);
            // child1
            temp.setChild1(toTree(l.current.getOutLink(), for_rooting_algorithm));
            temp.getChild1().setParent(temp);
            // child2
            n.setChild2(temp);
            temp.setParent(n);
            n = temp;
            l.next();
        }
        // adding the last child without creating a new node
        n.setChild2(toTree(l.current.getOutLink(), for_rooting_algorithm));
        n.getChild2().setParent(n);
        return top;
    }

    /**
     * Builds an FTree from a forester Tree.
     */
    public FTree(Tree tree) {
        // fromTree leaves an extra parentless inlink in the root loop; removeRootLink below strips
        // it and sets the real root.
        FNodeLink root = fromTree(tree.getRoot());
        this.root = root.getData();
        // set the name
        setName(tree.getName());
        // update the root of this tree
        removeRootLink();
        if (this.root.isBranch()) {
            // A root that becomes a merged branch keeps the original root node's data as node info
            // so toTree can rebuild it.
            this.root.getThisBranch().createNodeInfo(tree.getRoot());
        }
        isGeneTree = tree.isGeneTree();
        this.number_of_optimal_roots = tree.number_of_optimal_roots;
        this.low_rooting_score = tree.low_rooting_score;
        this.high_rooting_score = tree.high_rooting_score;
    }

    /**
     * Recursively converts a node and its subtree into a loop of links.
     */
    private FNodeLink fromTree(Node node) {
        FNodeLink fl = new FNodeLink();
        FNodeLink orig = fl;
        // create a new branch and a new data
        fl.setBranch(new FBranch());
        fl.setData(new FNodeData());
        copyData(node, fl);
        // Maps are filled for every node, leaves included, so getBranchFromNode and
        // getLinkFromNode cover the whole input tree.
        original_nodes_to_branches.put(node, orig.getBranch());
        original_nodes_to_links.put(node, orig.getData());
        // if node is a leaf,
        // the link is his parent = himself
        if (node.isExternal()) {
            // A leaf's link loops onto itself, which is what marks it as a leaf.
            fl.setLink(fl);
            fl.getData().setLink(null);
            return fl;
        }
        // children
        Vector children = node.getAllChildren();
        Iterator i = children.iterator();
        while (i.hasNext()) {
            Node child = (Node) i.next();
            FNodeLink subtree = fromTree(child);
            FNodeLink link = new FNodeLink();
            // Each child gets its own link in the parent's loop, all sharing the parent's node
            // data, while the branch joins the child subtree's top link to this link.
            link.setData(fl.getData());
            link.setBranch(subtree.getBranch());
            link.getBranch().setLinks(subtree, link);
            // add child to l
            fl.setLink(link);
            fl = link;
        }
        // close the loop back to the original link
        fl.setLink(orig);
        // The inlink is the loop entry with no outlink, standing for the edge to the parent; the
        // node data refers to the loop through it.
        FNodeLink inlink = new FNodeLink();
        inlink.setLink(fl);
        inlink.setData(orig.getData());
        inlink.setBranch(new FBranch());
        fl.getData().setLink(inlink);
        return orig;
    }

    /**
     * Copies the data of a node into the node data and branch of a link.
     */
    static void copyData(Node n, FNodeLink l) {
        FNodeData d = l.getData();
        FBranch b = l.getBranch();
        // ***** node data
        // ID
        d.setNodeID(n.getID());
        // name = original sequence name
        d.setSeqName(n.getSeqName());
        d.setSeqNameBackup(n.getBackupSeqName());
        // species
        d.setSpecies(n.getSpecies());
        // ***** branch data
        b.setDistanceToParent(n.getDistanceToParent());
        b.setDistanceToParentBackup(n.getBackupDistanceToParent());
        // bootstrap
        b.setBootstrap(n.getBootstrap());
        b.setBootstrapBackup(n.getBootstrapBackup());
        b.setRootingScore(n.getRootingScore());
        d.setRootingScore(n.getNodeRootingScore());
        b.setRootValid(n.getRootValid());
        d.setRootValid(n.getNodeRootValid());
        d.setIsDuplication(n.isDuplication());
        b.setIsTransfer(n.isTransfer());
        if (n.hasEdgeNodeName()) {
            b.setEdgeNodeName(n.getEdgeNodeName());
        }
        if (n.hasBranchNodeInfo()) {
            b.createNodeInfo(n.getBranchNodeInfo());
        }
    }

    /**
     * Copies the node data and branch of a link into a node.
     */
    private static void copyData(FNodeLink l, Node n) {
        FNodeData d = l.getData();
        FBranch b = l.getBranch();
        // ***** node data
        // ID
        n.setID(d.getNodeID());
        // name = edge name
        n.setSeqName(d.getSeqName());
        n.setBackupSeqName(d.getSeqNameBackup());
        // species
        n.setSpecies(d.getSpecies());
        // ***** branch data
        n.setDistanceToParent(b.getDistanceToParent());
        n.setBackupDistanceToParent(b.getDistanceToParentBackup());
        n.setBootstrap(b.getBootstrap());
        n.setBootstrapBackup(b.getBootstrapBackup());
        n.setRootingScore(b.getRootingScore());
        n.setNodeRootingScore(d.getRootingScore());
        n.setRootValid(b.getRootValid());
        n.setNodeRootValid(d.getRootValid());
        n.setDuplication(d.isDuplication());
        // infered transfers are not transfer
        if (b.hasEdgeNodeName()) {
            n.setEdgeNodeName(b.getEdgeNodeName());
        }
        // Set unconditionally, unlike edge node name and node info, which are copied only when
        // present.
        n.could_be_cond_dup = d.can_be_cond_dup;
        if (b.hasNodeInfo()) {
            Node nodeinfo = new Node();
            copyData(b.getNodeInfo(), nodeinfo);
            n.setBranchNodeInfo(nodeinfo);
        }
    }

    /**
     * Merges the data of b2 into b1, keeping the higher bootstrap values and
     * the larger backup distance.
     */
    private static void mergeBranchDataIntoB1(FBranch b1, FBranch b2) {
        // choose highest bootstrap for new branch data
        if (b2.getBootstrap() > b1.getBootstrap()) {
            b1.setBootstrap(b2.getBootstrap());
        }
        if (b2.getBootstrapBackup() > b1.getBootstrapBackup()) {
            b1.setBootstrapBackup(b2.getBootstrapBackup());
        }
        // prefer branches with distances over ones without
        if (b2.getDistanceToParentBackup() > b1.getDistanceToParentBackup()) {
            b1.setDistanceToParent(b2.getDistanceToParent());
            b1.setDistanceToParentBackup(b2.getDistanceToParentBackup());
        }
    }

    /**
     * Merges the branches of l1 and l2 into the branch of l1: l1 is replaced
     * in its branch by the other link of l2's branch.
     */
    private static FBranch mergeBranches(FNodeLink l1, FNodeLink l2) {
        // get branches
        FBranch b1 = l1.getBranch(); // the one to keep
        FBranch b2 = l2.getBranch(); // the one to remove
        // replace l1 in b1 by the other end of b2
        if (b1.getLink1() == l1) {
            b1.setLink1(b2.getLink(l2));
            b1.getLink1().setBranch(b1);
        } else {
            b1.setLink2(b2.getLink(l2));
            b1.getLink2().setBranch(b1);
        }
        mergeBranchDataIntoB1(b1, b2);
        return b1;
    }

    /*
     * public methods
     */
    /**
     * Gets the branch corresponding to a given original node.
     */
    public FBranch getBranchFromNode(Node n) {
        return (FBranch) original_nodes_to_branches.get(n);
    }

    /**
     * Gets the node data corresponding to a given original node.
     */
    public FNodeData getLinkFromNode(Node n) {
        return (FNodeData) original_nodes_to_links.get(n);
    }

    /**
     * Returns the tree in Newick format.
     */
    @Override
    public String toString() {
        String s;
        if (getRoot().isBranch()) {
            s = "(";
            s += toNHString("", getRoot().getThisBranch().getLink1());
            s += ",";
            s += toNHString("", getRoot().getThisBranch().getLink2());
            s += ");";
        } else {
            s = toNHString("", getRoot().getThisNode().getLink());
            s += ";";
        }
        return s;
    }

    /**
     * Newick string of the subtree below a link.
     */
    private String toNHString(String spacer, FNodeLink n) {
        if (n == null) {
            // A null link means no subtree was reached and is printed as the marker "*root*".
            return "*root*";
        }
        // if n is a tip
        if (n.isLeaf()) {
            return n.getData().getSeqName();
        }
        String s = "(";
        n.startLoop();
        while (n.hasCurrent()) {
            s += toNHString(spacer + " ", n.current.getBranch().getLink(n.current))
                    + ",";
            n.next();
        }
        // remove last ",", replaces it with a ")" add the node name
        s = s.substring(0, s.length() - 1);
        return s + ")" + n.getData().getSeqName();
    }

    /**
     * Returns a vector consisting of Nodes or Branches that represent possible
     * roots of this tree: all branches in this tree, and all polytomy nodes.
     */
    public Vector getRoots() {
        Vector roots = new Vector();
        if (getRoot().isBranch()) {
            // start at the top
            roots.add(getRoot());
            // fill roots with all possible rooting locations
            getRoots(roots, getRoot().getThisBranch().getLink1());
            getRoots(roots, getRoot().getThisBranch().getLink2());
        } else {
            getRoots(roots, getRoot().getThisNode().getLink());
        }
        return roots;
    }

    /**
     * Visits the subtree below a link, adding each polytomy node and each
     * branch with an outlink as a possible root.
     */
    private void getRoots(Vector roots, FNodeLink n) {
        // if n is a tip
        if (n.isLeaf()) {
            return;
        }
        // A polytomy node is added as a root candidate itself, in addition to its branches.
        if (n.isPolytomy()) {
            roots.add(n.getData());
        }
        // if n is an internal node
        n.startLoop();
        while (n.hasCurrent()) {
            // Only links with an outlink lead to children; the one without is the edge back toward
            // the root and is skipped to avoid revisiting.
            if (n.current.getOutLink() != null) {
                // add the branch
                roots.add(n.current.getBranch());
                getRoots(roots, n.current.getOutLink());
            }
            n.next();
        }
    }
}
