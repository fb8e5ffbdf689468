package edu.cmu.cs.compbio.notung;

import edu.cmu.cs.compbio.notung.throwables.AlgorithmError;
import edu.cmu.cs.compbio.notung.throwables.MultifurcatingTreeException;
import edu.cmu.cs.compbio.notung.throwables.NotMappedException;

import forester.tree.Node;
import forester.tree.Tree;
import forester.tree.TreeHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Reconciliation of a gene tree with its target species tree: each leaf maps to its species by
 * the species tag, each internal node to the LCA of its children's species; a node is a
 * duplication when a child maps to the same species; the losses are the species lineages that
 * the gene edges skip.
 */
public class NotungTree {

    public static void reconcileGeneTree(Tree gTree, NotungOptions opts, boolean rooting)
            throws NotMappedException, AlgorithmError, MultifurcatingTreeException {
        reconcileGeneTree(gTree, opts, rooting, true);
    }

    public static void reconcileGeneTree(Tree gTree, NotungOptions opts, boolean rooting, boolean resolve)
            throws NotMappedException, MultifurcatingTreeException {
        Tree sTree = gTree.getTargetSpeciesTree();
        if (opts.inferTransfers()) {
            throw new UnsupportedOperationException("--infertransfers true: issue 9");
        }
        if (opts.prune_ings) {
            throw new UnsupportedOperationException("--prune: issue 10");
        }
        if (!sTree.isCompletelyBinary()) {
            throw new UnsupportedOperationException("non-binary species tree: issue 7");
        }
        if (!gTree.isCompletelyBinary()) {
            throw new UnsupportedOperationException("non-binary gene tree: issue 8");
        }
        gTree.removeLossNodes();
        Map<String, SNode> species = new HashMap<String, SNode>();
        addSpecies((SNode) sTree.getRoot(), species);
        Set<SNode> found = new LinkedHashSet<SNode>();
        Set<String> not_found = new LinkedHashSet<String>();
        Set<GNode> not_matched = new LinkedHashSet<GNode>();
        map((GNode) gTree.getRoot(), opts.species_tag, species, found, not_found, not_matched);
        if (found.isEmpty()) {
            throw new NotMappedException("No species found");
        }
        if (!not_matched.isEmpty()) {
            throw new NotMappedException("Genes not mapped", found, not_found, not_matched, null);
        }
        gTree.dups = 0;
        gTree.losses = 0;
        count(gTree, (GNode) gTree.getRoot());
        gTree.cost = opts.cDelta * gTree.dups + opts.cLambda * gTree.losses;
        if (opts.add_loss_nodes) {
            gTree.addLossNodes(opts);
        }
        if (!rooting) {
            opts.report("Reconciled: " + gTree.dups + " duplications and " + gTree.losses
                    + " losses, D/L score is " + gTree.cost);
        }
    }

    /**
     * --gtpruned*: takes out the genes whose species is not in the target species tree;
     * --gtprunedbygene f: the genes not named in f (first word of each line).
     */
    public static void pruneGeneTree(Tree gTree, NotungOptions opts) throws IOException {
        Map<String, SNode> species = new HashMap<String, SNode>();
        addSpecies((SNode) gTree.getTargetSpeciesTree().getRoot(), species);
        Set<String> genes = new HashSet<String>();
        if (opts.output_pruned_gene_treeByGene) {
            for (String line : TreeHelper.readFile(new File(NotungOptions.gene_Map_file)).split("\n")) {
                genes.add(line.trim().split("\\s+")[0]);
            }
        }
        for (Object o : gTree.getAllExternalNodes()) {
            Node leaf = (Node) o;
            String s = speciesOf(leaf, opts.species_tag, species);
            if (leaf.getParent() != null && (NotungOptions.output_pruned_gene_treeBySpecies && !species.containsKey(s)
                    || opts.output_pruned_gene_treeByGene && !genes.contains(leaf.getSeqName()))) {
                gTree.pruneLeaf(leaf, s);
            }
        }
    }

    private static void addSpecies(SNode s, Map<String, SNode> species) {
        if (s == null) {
            return;
        }
        if (s.isExternal() || !species.containsKey(s.getSeqName())) {
            species.put(s.getSeqName(), s);
        }
        addSpecies(s.getLeft(), species);
        addSpecies(s.getRight(), species);
    }

    /**
     * The species name in a gene leaf: prefix (longest species name it starts with), postfix (after
     * the last '_'; with --fullspecies the longest species name it ends with after a '_') or NHX S=.
     */
    static String speciesOf(Node leaf, int tag, Map<String, SNode> species) {
        String n = leaf.getSeqName();
        if (tag == 4) {
            return leaf.getSpecies();
        }
        if (tag == 2) {
            String post = n.substring(n.lastIndexOf('_') + 1);
            for (String s : species.keySet()) {
                if (!NotungOptions.clean_species_name && n.endsWith("_" + s) && s.length() > post.length()) {
                    post = s;
                }
            }
            return post;
        }
        String best = null;
        for (String s : species.keySet()) {
            if (s.length() > 0 && n.startsWith(s) && (best == null || s.length() > best.length())) {
                best = s;
            }
        }
        return best != null ? best : n;
    }

    private static void map(GNode g, int tag, Map<String, SNode> species, Set<SNode> found, Set<String> not_found, Set<GNode> not_matched) {
        if (g.isExternal()) {
            String name = speciesOf(g, tag, species);
            SNode s = species.get(name);
            g.setSpeciesLabel(s);
            g.setDuplication(false);
            if (s == null) {
                not_found.add(name);
                not_matched.add(g);
            } else {
                g.setSpecies(name);
                found.add(s);
            }
            return;
        }
        map(g.getLeft(), tag, species, found, not_found, not_matched);
        map(g.getRight(), tag, species, found, not_found, not_matched);
        SNode a = g.getLeft().getSpeciesLabel(), b = g.getRight().getSpeciesLabel();
        SNode m = compute_lca(a, b, true);
        g.setSpeciesLabel(m);
        g.setDuplication(m != null && (m == a || m == b));
    }

    /** Counts duplications and losses: an edge to a child skips depth(child) - depth(node) - 1 species (one more below a duplication). */
    private static void count(Tree t, GNode g) {
        if (g.isExternal()) {
            return;
        }
        if (g.isDuplication()) {
            t.dups++;
        }
        for (GNode c : new GNode[] { g.getLeft(), g.getRight() }) {
            t.losses += depth(c.getSpeciesLabel()) - depth(g.getSpeciesLabel()) - (g.isDuplication() ? 0 : 1);
            count(t, c);
        }
    }

    private static int depth(SNode s) {
        int d = 0;
        for (; s.getSParent() != null; s = s.getSParent()) {
            d++;
        }
        return d;
    }

    /** The lowest common ancestor of a and b; with nullOk, a null side yields the other. */
    public static SNode compute_lca(SNode a, SNode b, boolean nullOk) {
        if (a == null || b == null) {
            if (nullOk) {
                return a == null ? b : a;
            }
            throw new NullPointerException("compute_lca of a null species");
        }
        Set<SNode> above = new HashSet<SNode>();
        for (SNode s = a; s != null; s = s.getSParent()) {
            above.add(s);
        }
        while (!above.contains(b)) {
            b = b.getSParent();
        }
        return b;
    }

    public static boolean atLeastOneValidSolution(Tree t, NotungOptions opts) {
        if (opts.inferTransfers()) {
            throw new UnsupportedOperationException("--root with transfers: issue 9");
        }
        return true;
    }

    public static void checkAllSolutions(Tree t, NotungOptions opts) {
        throw new UnsupportedOperationException("--multsols: issue 9");
    }
}
