package edu.cmu.cs.compbio.notung;

import edu.cmu.cs.compbio.notung.throwables.AlgorithmError;
import edu.cmu.cs.compbio.notung.throwables.CancelledException;
import edu.cmu.cs.compbio.notung.throwables.MultifurcatingTreeException;
import edu.cmu.cs.compbio.notung.throwables.NotMappedException;
import edu.cmu.cs.compbio.notung.throwables.UnexpectedError;

import forester.tree.Node;
import forester.tree.Tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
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
        if (resolve && NotungOptions.function == 2 && !gTree.isCompletelyBinary() && gTree.getAllWCCAlternates() == null) {
            // a polytomy: label its chain of pseudo-nodes, then reconcile its optimal resolutions
            reconcileGeneTree(gTree, opts, false, false);
            opts.reconcile_polytomies = true;
            try {
                new Notung().rearrangementAlgorithm(gTree, opts);
            } catch (CancelledException e) {
                throw new UnexpectedError("Cancelled exception in rearrangement algorithm", e);
            }
            return;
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
        gTree.cond_dups = 0;
        gTree.explicit_losses = 0;
        count(gTree, (GNode) gTree.getRoot(), opts.minimizeCombinedLosses());
        gTree.cost = opts.cDelta * gTree.dups + opts.cCondDelta * gTree.cond_dups + opts.cLambda * gTree.losses;
        gTree.explicit_cost = gTree.cost + opts.cLambda * (gTree.explicit_losses - gTree.losses);
        if (opts.add_loss_nodes) {
            gTree.addLossNodes(opts);
        }
        if (!rooting && gTree.isCompletelyBinary()) {
            String cd = gTree.reportConditionalDups() ? ", " + gTree.cond_dups + " co-divergences" : "";
            opts.report("Reconciled: " + gTree.dups + " duplications" + cd + " and " + gTree.losses
                    + (opts.minimizeCombinedLosses() ? " exact" : "") + " losses, D" + (cd.isEmpty() ? "" : "/cD") + "/L score is " + gTree.cost);
            if (opts.minimizeCombinedLosses() && NotungOptions.report_explicit_losses_also) {
                opts.report(" With " + gTree.explicit_losses + " heuristic losses the score is " + gTree.explicit_cost);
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

    /** The species name in a gene leaf: prefix (longest species name it starts with), postfix (after the last '_') or NHX S=. */
    static String speciesOf(Node leaf, int tag, Map<String, SNode> species) {
        String n = leaf.getSeqName();
        if (tag == 4) {
            return leaf.getSpecies();
        }
        if (tag == 2) {
            return n.substring(n.lastIndexOf('_') + 1);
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
        // At a polytomy a child mapped to m makes a duplication only when both sides reach a same
        // child of m; otherwise g is a co-divergence (a duplication under some resolutions only).
        g.could_be_cond_dup = a != null && b != null && (m == a || m == b) && m.getAllChildren().size() > 2 && Collections.disjoint(below(g.getLeft(), m), below(g.getRight(), m));
        g.setDuplication(m != null && (m == a || m == b) && !g.could_be_cond_dup);
    }

    /** The children of s (M(c) or above it) whose subtrees hold species of c. */
    private static Set<SNode> below(GNode c, SNode s) {
        Set<SNode> k = new HashSet<SNode>();
        SNode m = c.getSpeciesLabel();
        if (m != s) {
            for (; m.getSParent() != s; m = m.getSParent()) {
            }
            k.add(m);
        } else if (c.isExternal()) {
            k.addAll(s.getAllChildren());
        } else {
            k.addAll(below(c.getLeft(), s));
            k.addAll(below(c.getRight(), s));
        }
        return k;
    }

    /**
     * The species lineages lost on the edge from g to its child c, lowest first: the children of
     * M(c) that c does not reach (none unless M(c) is a polytomy), the siblings of each species
     * passed on the way up, and, below a duplication, the children of M(g) that c does not reach.
     * Each list stands for one loss when losses are combined, else for one loss per species.
     */
    public static List<List<SNode>> lostLineages(GNode g, GNode c) {
        List<List<SNode>> lost = new ArrayList<List<SNode>>();
        SNode top = g.getSpeciesLabel(), s = c.getSpeciesLabel();
        if (s != top) {
            lost.add(missing(s, below(c, s)));
            for (; s.getSParent() != top; s = s.getSParent()) {
                lost.add(missing(s.getSParent(), Collections.singleton(s)));
            }
        }
        if (g.isDuplication()) {
            lost.add(missing(top, below(c, top)));
        }
        lost.removeIf(List::isEmpty);
        return lost;
    }

    private static List<SNode> missing(SNode s, Set<SNode> reached) {
        List<SNode> m = new ArrayList<SNode>();
        for (Object o : s.getAllChildren()) {
            if (!reached.contains(o)) {
                m.add((SNode) o);
            }
        }
        return m;
    }

    /** Counts duplications, co-divergences and losses (exact ones with combine, heuristic ones always). */
    private static void count(Tree t, GNode g, boolean combine) {
        if (g.isExternal()) {
            return;
        }
        if (g.isDuplication()) {
            t.dups++;
        }
        if (g.could_be_cond_dup) {
            t.cond_dups++;
        }
        for (GNode c : new GNode[] { g.getLeft(), g.getRight() }) {
            for (List<SNode> lost : lostLineages(g, c)) {
                t.losses += combine ? 1 : lost.size();
                t.explicit_losses += lost.size();
            }
            count(t, c, combine);
        }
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
