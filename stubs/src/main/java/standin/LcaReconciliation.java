package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in helper shared by the stand-ins for the Jane CLI and TreeMap (stubs/ only; neither outside
 * program can be had here). It reads a TreeMap/Jane NEXUS file (HOST and PARASITE "TREE * NAME= newick;"
 * blocks and a DISTRIBUTION RANGE block) and reconciles the parasite tree with the host tree by the least
 * duplication-and-loss mapping: a parasite leaf sits on its (first) host, an internal parasite node on the
 * LCA of its children's hosts. It is a cospeciation when both children sit strictly below that host, else a
 * duplication; losses count the host nodes skipped on each parasite edge. Host switches are never inferred.
 */
public class LcaReconciliation {

    public static class TreeNode {
        public String name;
        public TreeNode parent;
        public final List<TreeNode> children = new ArrayList<>();
        public int depth;
        /** For a parasite node: the host node it sits on. */
        public TreeNode host;

        public boolean isLeaf() {
            return children.isEmpty();
        }
    }

    public final TreeNode hostRoot;
    public final TreeNode parasiteRoot;
    public int cospeciations, duplications, losses;

    public LcaReconciliation(File file) throws IOException {
        String input = new String(Files.readAllBytes(file.toPath()));
        Matcher trees = Pattern.compile("TREE \\* \\w*= ([^;]*);").matcher(input);
        hostRoot = nextTree(trees);
        parasiteRoot = nextTree(trees);
        Map<String, TreeNode> hosts = new HashMap<>();
        for (TreeNode h : preorder(hostRoot))
            hosts.put(h.name, h);
        Matcher range = Pattern.compile("RANGE([^;]*);").matcher(input);
        if (!range.find())
            throw new IOException("No DISTRIBUTION RANGE in " + file);
        Map<String, TreeNode> hostOf = new HashMap<>();
        for (String pair : range.group(1).split(",")) {
            String[] ph = pair.split(":");
            if (ph.length == 2)
                hostOf.putIfAbsent(ph[0].trim(), hosts.get(ph[1].trim()));
        }
        map(parasiteRoot, hostOf);
    }

    private static TreeNode nextTree(Matcher trees) throws IOException {
        if (!trees.find())
            throw new IOException("Missing TREE block");
        int[] at = {0};
        return parse(trees.group(1).trim(), at, null);
    }

    /** Newick without branch data: a label runs up to "(", ",", ")"; internal labels are skipped. */
    private static TreeNode parse(String s, int[] at, TreeNode parent) {
        TreeNode n = new TreeNode();
        n.parent = parent;
        n.depth = parent == null ? 0 : parent.depth + 1;
        if (at[0] < s.length() && s.charAt(at[0]) == '(') {
            do {
                at[0]++;
                n.children.add(parse(s, at, n));
            } while (s.charAt(at[0]) == ',');
            at[0]++;
        }
        int start = at[0];
        while (at[0] < s.length() && "(),".indexOf(s.charAt(at[0])) < 0)
            at[0]++;
        n.name = s.substring(start, at[0]).trim();
        return n;
    }

    private void map(TreeNode p, Map<String, TreeNode> hostOf) throws IOException {
        if (p.isLeaf()) {
            p.host = hostOf.get(p.name);
            if (p.host == null)
                throw new IOException("No host for parasite " + p.name);
            return;
        }
        TreeNode lca = null;
        for (TreeNode c : p.children) {
            map(c, hostOf);
            lca = lca == null ? c.host : lca(lca, c.host);
        }
        p.host = lca;
        boolean duplication = false;
        for (TreeNode c : p.children)
            duplication |= c.host == lca;
        if (duplication)
            duplications++;
        else
            cospeciations++;
        for (TreeNode c : p.children)
            losses += c.host.depth - lca.depth - (duplication ? 0 : 1);
    }

    private static TreeNode lca(TreeNode a, TreeNode b) {
        while (a.depth > b.depth)
            a = a.parent;
        while (b.depth > a.depth)
            b = b.parent;
        while (a != b) {
            a = a.parent;
            b = b.parent;
        }
        return a;
    }

    public static List<TreeNode> preorder(TreeNode n) {
        List<TreeNode> nodes = new ArrayList<>();
        nodes.add(n);
        for (TreeNode c : n.children)
            nodes.addAll(preorder(c));
        return nodes;
    }
}
