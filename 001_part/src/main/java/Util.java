/*
 * Turns Newick strings into Node trees and gives each node three labels: a prefixed preorder
 * number, a postorder number beside leaf names, and a prefixed preorder number over internal nodes
 * only. parse must run before label, and label before the map builders, lookups and ancestor
 * checks, since these all read the labels. The maps translate the second and third schemes into
 * the first.
 */
import java.util.Map;

public class Util {
    //Recursively parses a Newick tree string, attaching each new node to the current parent
    public static Node parse(String in, Node nLast, int index) {

        // Empty input ends the recursion and hands back the current node; for "(A,B)" the final
        // ")" has already climbed back, so the root is returned.
        if (in.equals(""))
            return nLast;

        if (in.startsWith("(")) {
            Node n = new Node();
            n.index = index; index++;

            if (nLast != null) {
                nLast.children.add(n);
                n.parent = nLast;
            }
            nLast = parse(in.substring(1), n, index);
        } else if (in.startsWith(")")) {
            // Both ")" and "," step up one parent from the most recent node, so in "((A,B),C)" the
            // ")" after B returns to the inner node and the next "," to the root, where C
            // attaches.
            nLast = parse(in.substring(1), nLast.parent, index);
        } else if (in.startsWith(",")) {
            nLast = parse(in.substring(1), nLast.parent, index);
        } else {

            String label = "";
            int strIndex=0;
            // A label runs to the next "(", "," or ")" and keeps any other character; a label
            // ending the string makes charAt throw StringIndexOutOfBoundsException.
            while (((in.charAt(strIndex) != '(') && (in.charAt(strIndex) != ',') && (in.charAt(strIndex) != ')')))
                label += in.charAt(strIndex++);

            Node n = new Node();
            n.index = index; index++;
            n.label = label;

            if (nLast != null) {
                nLast.children.add(n);
                n.parent = nLast;
            }
            nLast = parse(in.substring(strIndex), n, index);
        }

        return nLast;
    }

    public static void label(Node n, boolean isHost) {
        labelC(n, 0, isHost ? "H" : "P");
        labelJ(n, 0, "");
        labelT(n, 0, isHost ? "h" : "p");
    }

    /**
     * Preorder numbering after the prefix. Each child starts one past the last number used, so for a
     * root with two leaf children the labels are H0, H1, H2.
     */
    private static int labelC(Node n, int i, String prefix) {
        n.cLabel = prefix + i;
        for (Node c : n.children)
            i = labelC(c, i + 1, prefix);
        return i;
    }

    /**
     * Postorder: every node, leaf or not, uses one number, but leaves store their Newick label
     * instead. For a root with leaves A and B, A uses 0, B uses 1, and the root's label is "2".
     */
    private static int labelJ(Node n, int i, String x) {
        for (Node c : n.children)
            i = labelJ(c, i, x);
        if (n.isLeaf())
            n.jLabel = n.label;
        else
            n.jLabel = String.valueOf(i);
        return i + 1;
    }

    /**
     * Preorder numbering over internal nodes only, after the prefix. Leaves keep their Newick label
     * and use up no number.
     */
    private static int labelT(Node n, int i, String prefix) {
        if (n.isLeaf()) {
            n.tLabel = n.label;
        } else {
            n.tLabel = prefix + i;
            i++;
            for (Node c : n.children)
                i = labelT(c, i, prefix);
        }
        return i;
    }

    public static void getJMap(Map<String, String> cLabels, Node n) {
        // Preorder walk; a later node with the same label, such as a second leaf with an equal
        // name, overwrites the earlier entry.
        cLabels.put(n.jLabel, n.cLabel);
        for (Node c : n.children)
            getJMap(cLabels, c);
    }

    public static void getTMap(Map<String, String> cLabels, Node n) {
        cLabels.put(n.tLabel, n.cLabel);
        for (Node c : n.children)
            getTMap(cLabels, c);
    }

    public static Node getJNode(Node n, String jLabel) {
        // Checks the node itself, then the whole first subtree, then the second; only children 0
        // and 1 are searched, and null means no match.
        if (n.jLabel.equals(jLabel))
            return n;
        if (!n.isLeaf()) {
            Node node = getJNode(n.children.get(0), jLabel);
            if (node != null) {
                return node;
            }
            else
                return getJNode(n.children.get(1), jLabel);
        }
        return null;
    }

    public static Node getTNode(Node n, String tLabel) {
        if (n.tLabel.equals(tLabel))
            return n;
        if (!n.isLeaf()) {
            Node node = getTNode(n.children.get(0), tLabel);
            if (node != null) {
                return node;
            }
            else
                return getTNode(n.children.get(1), tLabel);
        }
        return null;
    }

    public static boolean isJAncestor(String ancestor, Node descendant) {
        // The walk starts at the descendant itself, so a node counts as its own ancestor; a null
        // descendant gives false.
        while(descendant != null) {
            if(descendant.jLabel.equals(ancestor))
                return true;
            descendant = descendant.parent;
        }
        return false;
    }

    public static boolean isTAncestor(String ancestor, Node descendant) {
        while(descendant != null) {
            if(descendant.tLabel.equals(ancestor))
                return true;
            descendant = descendant.parent;
        }
        return false;
    }
}
