package edu.cmu.cs.compbio.notung;

import edu.cmu.cs.compbio.notung.throwables.AlgorithmError;
import edu.cmu.cs.compbio.notung.throwables.CancelledException;
import edu.cmu.cs.compbio.notung.throwables.MultifurcatingTreeException;
import edu.cmu.cs.compbio.notung.throwables.NotMappedException;
import edu.cmu.cs.compbio.notung.throwables.UnexpectedError;

import forester.tree.Node;
import forester.tree.Tree;
import forester.tree.TreeHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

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
        if (opts.inferTransfers() && !sTree.isCompletelyBinary()) {
            throw new MultifurcatingTreeException(MultifurcatingTreeException.species_multi_transfer_message);
        }
        if (opts.inferTransfers() && !gTree.isCompletelyBinary()) {
            throw new MultifurcatingTreeException(gTree.isUnrootedBinary() ? MultifurcatingTreeException.rooting_gtnb_transfer_message
                    : MultifurcatingTreeException.gene_multi_transfer_message);
        }
        if (opts.prune_ings) {
            // --prune: the species tree keeps only the species of the genes (labelled first against it); once
            Map<String, SNode> all = new HashMap<String, SNode>();
            addSpecies((SNode) sTree.getRoot(), all);
            // Leaves are labelled first so that copyPrunedTo knows which species the genes reach.
            // Errors are ignored here; the full mapping below reports them.
            map((GNode) gTree.getRoot(), opts.species_tag, all, new HashSet<SNode>(), new HashSet<String>(), new HashSet<GNode>());
            Tree pruned = sTree.copyPrunedTo(gTree);
            // The species tree is replaced only when pruning removed species, and then keeps its
            // name.
            if (pruned.external_nodes_ < sTree.external_nodes_) {
                pruned.setName(sTree.getName());
                gTree.setTargetSpeciesTree(sTree = pruned);
            }
        }
        // The nested call passes resolve = false, so it labels the tree without coming back here.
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
        // Loss nodes of an earlier reconciliation are removed first; otherwise they would be
        // mapped as genes.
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
        if (opts.inferTransfers()) {
            reconcileWithTransfers(gTree, opts, rooting);
            return;
        }
        // count only adds, so the totals start at zero on every reconciliation.
        gTree.dups = 0;
        gTree.losses = 0;
        gTree.cond_dups = 0;
        gTree.explicit_losses = 0;
        // Loss parts are computed once for the whole tree, because the split of a set depends on
        // every set under the same species polytomy.
        count(gTree, (GNode) gTree.getRoot(), lossParts((GNode) gTree.getRoot(), opts.minimizeCombinedLosses()));
        gTree.cost = opts.cDelta * gTree.dups + opts.cCondDelta * gTree.cond_dups + opts.cLambda * gTree.losses;
        // The heuristic losses replace the exact ones: with cLambda 1, 2 losses and 3 heuristic
        // losses, explicit_cost is cost + 1.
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

    /**
     * The transfer (DTL) reconciliation: fills the table of every gene node (fill), puts the
     * optimal labels of the gene root in bestLabels, their number of optimal solutions in
     * multipleSolutions, and sets the tree to the first solution.
     */
    private static void reconcileWithTransfers(Tree gTree, NotungOptions opts, boolean rooting) {
        ArrayList<Node> sp = new ArrayList<Node>();
        gTree.getTargetSpeciesTree().getRoot().NodeInlineOrder(sp);
        GNode root = (GNode) gTree.getRoot();
        Map<SNode, Double> n = fill(root, sp, opts);
        double best = Collections.min(root.totalNumbers.values()), count = 0;
        HashSet<SNode> nset = new HashSet<SNode>();
        gTree.bestLabels = new ArrayList<TableEntry>();
        for (SNode s : n.keySet()) {
            if (root.totalNumbers.get(s) <= best + 1e-9) {
                nset.add(s);
                gTree.bestLabels.add(new TableEntry(s, nset));
                count += n.get(s);
            }
        }
        // The count is kept as a double so large products do not overflow, then capped to the int
        // range.
        gTree.multipleSolutions = (int) Math.min(count, Integer.MAX_VALUE);
        nextSolution(gTree, opts, true);
        if (!rooting) {
            opts.report("Reconciled: " + gTree.dups + " duplications, " + gTree.transfers + " transfers and " + gTree.losses
                    + " losses, DTL score is " + gTree.cost);
        }
    }

    /**
     * The DTL table of g's subtree: g.totalNumbers gets, for each species s where g can be placed,
     * the cheapest cost of the subtree with g at s, and g.choices the pairs of child labels that
     * give it. Returns the number of optimal solutions of the subtree at each such s.
     */
    private static Map<SNode, Double> fill(GNode g, List<Node> sp, NotungOptions opts) {
        g.totalNumbers = new HashMap<SNode, Double>();
        g.choices = new HashMap<SNode, Vector<SNode[]>>();
        Map<SNode, Double> n = new LinkedHashMap<SNode, Double>();
        if (g.isExternal()) {
            // A leaf can sit only at its own species, at cost 0, in one way.
            g.totalNumbers.put(g.getSpeciesLabel(), 0.0);
            n.put(g.getSpeciesLabel(), 1.0);
            return n;
        }
        Map<SNode, Double> na = fill(g.getLeft(), sp, opts), nb = fill(g.getRight(), sp, opts);
        for (Node x : sp) {
            SNode s = (SNode) x;
            double best = Double.POSITIVE_INFINITY, count = 0;
            Vector<SNode[]> ch = new Vector<SNode[]>();
            for (SNode a : na.keySet()) {
                for (SNode b : nb.keySet()) {
                    char e = event(s, a, b);
                    if (e == 0) {
                        continue;
                    }
                    double c = g.getLeft().totalNumbers.get(a) + g.getRight().totalNumbers.get(b) + opts.cLambda * lossCount(e, s, a, b)
                            + (e == 'D' ? opts.cDelta : e == 'S' ? 0 : opts.cTrans);
                    // The 1e-9 tolerance lets float sums of equal costs tie. A strictly lower cost
                    // drops the earlier choices and their count.
                    if (c < best - 1e-9) {
                        best = c;
                        ch.clear();
                        count = 0;
                    }
                    if (c <= best + 1e-9) {
                        ch.add(new SNode[] { a, b });
                        // Optimal solutions multiply: each pair of child labels adds the product
                        // of the children's solution counts.
                        count += na.get(a) * nb.get(b);
                    }
                }
            }
            // Species where no event fits are left out, so the parent only pairs labels its
            // children can take.
            if (!ch.isEmpty()) {
                g.totalNumbers.put(s, best);
                g.choices.put(s, ch);
                n.put(s, count);
            }
        }
        return n;
    }

    /**
     * The event at a gene node placed at species s whose children are at a and b: 'S' speciation
     * (a and b below different children of s), 'D' duplication (both at or below s), 'L' or 'R'
     * transfer of the left or right child (the other at or below s, the moved one on a lineage
     * neither above nor below s), 0 when none fits.
     */
    static char event(SNode s, SNode a, SNode b) {
        boolean ia = below(a, s), ib = below(b, s);
        if (ia && ib) {
            // Speciation needs both children strictly below s and on different sides of s's left
            // child. Transfers require a binary species tree, so that means different children of
            // s.
            return a != s && b != s && below(a, s.getLeft()) != below(b, s.getLeft()) ? 'S' : 'D';
        }
        // Here b is neither at or below s nor an ancestor of s, so the right child moved sideways.
        if (ia && !below(s, b)) {
            return 'R';
        }
        // 0 when neither child is at or below s, or when the one outside is an ancestor of s.
        return ib && !below(s, a) ? 'L' : 0;
    }

    /** The species lineages lost on the edges to the children for event e (the moved child of a transfer loses none). */
    static int lossCount(char e, SNode s, SNode a, SNode b) {
        int da = depth(a) - depth(s), db = depth(b) - depth(s);
        // With a and b each one level below s, a speciation gives 1 + 1 - 2 = 0 losses. For a
        // transfer only the staying child's edge counts, so 'R' counts da and 'L' counts db.
        return e == 'S' ? da + db - 2 : e == 'D' ? da + db : e == 'R' ? da : db;
    }

    private static int depth(SNode s) {
        int d = 0;
        for (; s.getSParent() != null; s = s.getSParent()) {
            d++;
        }
        return d;
    }

    /** Whether x is s or below it. */
    private static boolean below(SNode x, SNode s) {
        for (; x != null; x = x.getSParent()) {
            if (x == s) {
                return true;
            }
        }
        return false;
    }

    /** Moves gTree to its next optimal solution (the first with fromStart) and reads its events; false when none is left. */
    private static boolean nextSolution(Tree gTree, NotungOptions opts, boolean fromStart) {
        // The loss nodes of the previous solution are removed before tracing back the next.
        gTree.removeLossNodes();
        GNode root = (GNode) gTree.getRoot();
        TableEntry en = gTree.bestLabels.get(gTree.currentLabel);
        if (!root.nextAvailableSolution(gTree, en.getcLabel(), en.getNset(), fromStart)) {
            return false;
        }
        // The entry is read again because nextAvailableSolution may move currentLabel.
        en = gTree.bestLabels.get(gTree.currentLabel);
        root.unMapTraceBack(en.getcLabel(), en.getNset(), gTree, opts);
        return true;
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
        // Internal names may repeat. In this pre-order walk the highest internal node keeps a
        // name, and a leaf always takes it over.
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
                // For leaf "g1_ab_cd" the postfix is "cd", but a species "ab_cd" is longer and
                // ends the name after a '_', so it is taken.
                if (!NotungOptions.clean_species_name && n.endsWith("_" + s) && s.length() > post.length()) {
                    post = s;
                }
            }
            return post;
        }
        String best = null;
        for (String s : species.keySet()) {
            // Empty species names are skipped, since every name starts with one.
            if (s.length() > 0 && n.startsWith(s) && (best == null || s.length() > best.length())) {
                best = s;
            }
        }
        // With no matching prefix the whole name comes back, so that not_found can list it.
        return best != null ? best : n;
    }

    private static void map(GNode g, int tag, Map<String, SNode> species, Set<SNode> found, Set<String> not_found, Set<GNode> not_matched) {
        if (g.isExternal()) {
            String name = speciesOf(g, tag, species);
            SNode s = species.get(name);
            g.setSpeciesLabel(s);
            g.setDuplication(false);
            // An unmatched leaf keeps a null label. compute_lca with nullOk passes the other side
            // up, so one pass collects every unmatched leaf.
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
            // Precondition: M(c) lies strictly below s. The loop climbs to the child of s on
            // M(c)'s path.
            for (; m.getSParent() != s; m = m.getSParent()) {
            }
            k.add(m);
        } else if (c.isExternal() || c.getLeft().isTransfer() || c.getRight().isTransfer()) {
            // a transfer's own edges hold the lineages its staying child misses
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
     * passed on the way up, and, below a duplication (or beside a transfer), the children of M(g)
     * that c does not reach. A transferred child loses none.
     * Each list stands for one loss when losses are combined, else for one loss per species.
     */
    public static List<List<SNode>> lostLineages(GNode g, GNode c) {
        List<List<SNode>> lost = new ArrayList<List<SNode>>();
        SNode top = g.getSpeciesLabel(), s = c.getSpeciesLabel();
        if (c.isTransfer()) {
            return lost;
        }
        if (s != top) {
            lost.add(missing(s, below(c, s)));
            // Precondition: top is an ancestor of s. Each species passed on the way up loses its
            // siblings, which are the lineages the gene skips.
            for (; s.getSParent() != top; s = s.getSParent()) {
                lost.add(missing(s.getSParent(), Collections.singleton(s)));
            }
        }
        if (g.isDuplication() || g.getLeft().isTransfer() || g.getRight().isTransfer()) {
            lost.add(missing(top, below(c, top)));
        }
        // Empty lists are dropped so that no set stands for zero losses, and so that lostSets can
        // take the parent of the first element.
        lost.removeAll(Collections.singleton(Collections.emptyList()));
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

    /** Counts duplications, co-divergences and losses (exact ones by parts, heuristic ones always). */
    private static void count(Tree t, GNode g, Map<List<SNode>, List<List<SNode>>> parts) {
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
                // Parts are keyed by list content, so equal sets from different edges share their
                // split.
                t.losses += parts.get(lost).size();
                t.explicit_losses += lost.size();
            }
            count(t, c, parts);
        }
    }

    /**
     * Each set of lineages that lostLineages gives in g's subtree, split into its losses: one per
     * species, or with combine the fewest clades that make it up exactly in one binary resolution
     * of the species polytomy whose children it holds. That resolution is the one under which the
     * sets of that polytomy take the fewest losses in all: a search over the resolutions of the
     * children the sets hold (dynamic programming over their subsets; the other children add none).
     */
    public static Map<List<SNode>, List<List<SNode>>> lossParts(GNode g, boolean combine) {
        Map<SNode, List<List<SNode>>> sets = new HashMap<SNode, List<List<SNode>>>();
        lostSets(g, sets);
        Map<List<SNode>, List<List<SNode>>> parts = new HashMap<List<SNode>, List<List<SNode>>>();
        for (List<List<SNode>> lists : sets.values()) {
            List<SNode> ch = new ArrayList<SNode>();
            int[] masks = new int[lists.size()];
            for (int i = 0; i < masks.length; i++) {
                for (SNode s : lists.get(i)) {
                    if (!ch.contains(s)) {
                        ch.add(s);
                    }
                    // ch gives each child of the polytomy a bit in first-seen order, and masks[i]
                    // holds the bits of set i; with three children full is 0b111 = 7.
                    masks[i] |= 1 << ch.indexOf(s);
                }
            }
            // cost[s]: the fewest losses inside s made a clade, split into split[s] and the rest
            int full = (1 << ch.size()) - 1;
            // Without combine both arrays have length 0, so the loop below does nothing and every
            // lineage later becomes a part of its own.
            int[] cost = new int[combine ? full + 1 : 0], split = new int[cost.length];
            for (int s = 1; s < cost.length; s++) {
                cost[s] = Integer.bitCount(s) == 1 ? 0 : Integer.MAX_VALUE;
                // a runs through every nonempty proper subset of s, largest first, since (a - 1) &
                // s steps down within s's bits; for s = 0b111 that is 110, 101, 100, 011, 010,
                // 001.
                for (int a = (s - 1) & s; a > 0; a = (a - 1) & s) {
                    // s & -s is the lowest bit of s, so only the half holding it is taken as a;
                    // each unordered split {a, b} is then tried once. For s = 0b110, a = 0b100 is
                    // skipped and a = 0b010 kept.
                    if ((a & s & -s) == 0) {
                        continue; // each split once: a holds the first child of s
                    }
                    int b = s & ~a, c = cost[a] + cost[b];
                    for (int m : masks) {
                        // a clade inside a set is one of its losses when its parent clade is not inside it
                        c += (s & ~m) == 0 ? 0 : ((a & ~m) == 0 ? 1 : 0) + ((b & ~m) == 0 ? 1 : 0);
                    }
                    if (c < cost[s]) {
                        cost[s] = c;
                        split[s] = a;
                    }
                }
            }
            for (int i = 0; i < masks.length; i++) {
                // each lineage's part: the largest clade inside the set that holds it
                List<List<SNode>> p = new ArrayList<List<SNode>>();
                for (SNode s : lists.get(i)) {
                    int bit = 1 << ch.indexOf(s), c = combine ? full : 0;
                    // Walks down the chosen splits from the whole polytomy, taking the side that
                    // holds bit, until the clade lies inside the set. It always stops, because the
                    // singleton bit is in masks[i]. Without combine c starts at 0 and never enters
                    // the loop.
                    while ((c & ~masks[i]) != 0) {
                        c = (split[c] & bit) != 0 ? split[c] : c & ~split[c];
                    }
                    List<SNode> part = new ArrayList<SNode>();
                    for (SNode x : lists.get(i)) {
                        if (x == s || (c & 1 << ch.indexOf(x)) != 0) {
                            part.add(x);
                        }
                    }
                    // Species in the same clade give equal parts; each part is kept once.
                    if (!p.contains(part)) {
                        p.add(part);
                    }
                }
                parts.put(lists.get(i), p);
            }
        }
        return parts;
    }

    /** The sets of lost lineages below g, by the species node whose children they are. */
    private static void lostSets(GNode g, Map<SNode, List<List<SNode>>> sets) {
        for (GNode c : g.isExternal() ? new GNode[0] : new GNode[] { g.getLeft(), g.getRight() }) {
            for (List<SNode> lost : lostLineages(g, c)) {
                // Every list from missing holds children of one species node, so the first
                // element's parent names the polytomy the set belongs to.
                SNode p = lost.get(0).getSParent();
                if (!sets.containsKey(p)) {
                    sets.put(p, new ArrayList<List<SNode>>());
                }
                sets.get(p).add(lost);
            }
            lostSets(c, sets);
        }
    }

    /** The lowest common ancestor of a and b; with nullOk, a null side yields the other. */
    public static SNode compute_lca(SNode a, SNode b, boolean nullOk) {
        if (a == null || b == null) {
            if (nullOk) {
                // When both sides are null the result is null.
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

    /**
     * With transfers, moves t to its first temporally consistent optimal solution; false when it
     * has none. Without transfers every solution is valid.
     */
    public static boolean atLeastOneValidSolution(Tree t, NotungOptions opts) {
        if (!opts.inferTransfers()) {
            return true;
        }
        for (boolean more = nextSolution(t, opts, true); more; more = nextSolution(t, opts, false)) {
            if (!t.cycle_mar2012) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs through every optimal solution: t.feasibleSolutions counts the temporally consistent
     * ones, and with --highway each of their transfers adds one to transferCountBetweenSp[donor][recipient]
     * (when a batch run has set it up). Leaves t at its first solution.
     */
    public static void checkAllSolutions(Tree t, NotungOptions opts) {
        t.feasibleSolutions = 0;
        for (boolean more = nextSolution(t, opts, true); more; more = nextSolution(t, opts, false)) {
            if (!t.cycle_mar2012) {
                t.feasibleSolutions++;
                if (NotungOptions.output_entire_run_transfer_highway && NotungOptions.transferCountBetweenSp != null) {
                    countTransfers(t.getRoot());
                }
            }
        }
        // The loop ends past the last solution, so the tree is moved back to the first.
        nextSolution(t, opts, true);
    }

    private static void countTransfers(Node n) {
        if (n == null) {
            return;
        }
        if (n.isTransfer()) {
            // The donor is the parent's species and the recipient the transferred child's.
            Integer from = NotungOptions.snode_to_colid.get(((GNode) n.getParent()).getSpeciesLabel().getSeqName());
            Integer to = NotungOptions.snode_to_colid.get(((GNode) n).getSpeciesLabel().getSeqName());
            NotungOptions.transferCountBetweenSp[from][to]++;
        }
        countTransfers(n.getChild1());
        countTransfers(n.getChild2());
    }
}
