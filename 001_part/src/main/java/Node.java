/*
 * Tree vertex built by Util.parse, holding its Newick label, the three extra labels that
 * Util.label fills in, a parent link and a child list.
 */
import java.util.ArrayList;
import java.util.List;

public class Node {
    public int index;
    public String label;
    public String cLabel;
    public String jLabel;
    public String tLabel;
    public Node parent;
    public List<Node> children = new ArrayList<>();

    public String getId() {
        return label;
    }

    public void setId(String id) {
        label = id;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public List<Node> getChildren() {
        return children;
    }

    /** Only appends; the parent link is set apart with setParent. */
    public void addChild(Node child) {
        children.add(child);
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public String toString() {
        // Internal nodes print only their first two children, as "(A,B)"; a node with one child
        // makes get(1) throw IndexOutOfBoundsException.
        return isLeaf() ? label : "(" + children.get(0) + "," + children.get(1) + ")";
    }
}
