/*
 * Scores gene-tree rootings, rearranges weakly supported parts of a gene tree into minimum-cost
 * alternatives, and writes the reconciled results and their side files. run picks the work from
 * NotungOptions.function: 4 goes through rootingAlgorithm, 3 and 5 through rearrangementAlgorithm,
 * and 2 and 6 write the reconciled tree. Rearrangement walks the gene tree with findWeakComponent2
 * and hands each weak component to fixWeakComponent. That method seeds counts on the species tree,
 * fills a cost table bottom-up with dynamicAscend2, then alternates dynamicDescend3 and
 * readSpeciesTreeIntoGeneTree to build every equally cheap subtree. The alternative lists and a
 * counter array stored on the tree let getNextTree and constructTree step through combinations
 * like an odometer. Progress and cancel flags belong to the instance, while total_hists_so_far is
 * static and shared by all instances.
 */
package edu.cmu.cs.compbio.notung;

import edu.cmu.cs.compbio.notung.ftree.FTree;
import edu.cmu.cs.compbio.notung.ftree.FTreePart;
import edu.cmu.cs.compbio.notung.throwables.AlgorithmError;
import edu.cmu.cs.compbio.notung.throwables.AnnotationError;
import edu.cmu.cs.compbio.notung.throwables.CancelledException;
import edu.cmu.cs.compbio.notung.throwables.MalformedTreeException;
import edu.cmu.cs.compbio.notung.throwables.MultifurcatingTreeException;
import edu.cmu.cs.compbio.notung.throwables.NotMappedException;
import edu.cmu.cs.compbio.notung.throwables.UnexpectedError;

import forester.atv.ATVjframe;
import forester.tree.Branch;
import forester.tree.Node;
import forester.tree.Tree;
import forester.tree.TreeHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

public class Notung {

    /**
     * Static switch read by most methods here to print trace lines to System.out. constructTree,
     * buildOneGeneTreeFromDLHistory and dynamicDescend3 declare a local of the same name, so this
     * flag has no effect inside them.
     */
    public static boolean debug = false;
    /**
     * Passed as the incoming copy count when rearrangeTransfer calls dynamicDescendT; it starts at
     * zero.
     */
    public static int cDcount = 0;
    public static String cDvote = "";

    /**
     * Read through the getters below. rootingAlgorithm clears it on entry and sets it only after
     * the sorted rootings and statistics are stored, so a true value means the results are in
     * place.
     */
    private boolean rootingDone;
    /**
     * Counts candidate roots scored so far; it is reset on each call to rootingAlgorithm and
     * increased once per candidate.
     */
    private int rootingProgress;
    private boolean rearrangeDone;
    /**
     * Counts the alternative subtrees built across all weak components during one
     * rearrangementAlgorithm call; fixWeakComponent increases it once per history.
     */
    private int rearrangeProgress;
    /**
     * Holds the number of optimal histories of the weak component handled most recently by
     * fixWeakComponent. Each component overwrites it rather than adding to it.
     */
    private int rearrange_steps = 0;
    /**
     * Set by cancel and checked once per history in the fixWeakComponent loop; only
     * resetNumberOfRearrangementSteps clears it.
     */
    private boolean cancel_operation = false;
    /**
     * Product of the optimal-history counts of every weak component. rearrangementAlgorithm sets
     * it to 1 and run reports it; for example, components with 2 and 3 histories give 6.
     */
    private static int total_hists_so_far;

    public boolean isRootingDone() {
        return rootingDone;
    }

    public int getRootingProgress() {
        return rootingProgress;
    }

    public boolean isRearrangeDone() {
        return rearrangeDone;
    }

    public int getRearrangeProgress() {
        return rearrangeProgress;
    }

    public static void close(int status) {
        // Ends the whole JVM with the given exit status, not just this object's work.
        System.exit(status);
    }

    public FTree rootingAlgorithm(Tree origt, NotungOptions opt) throws NotMappedException, AlgorithmError, MultifurcatingTreeException {

        // Progress counters restart at zero so a poller does not see totals from an earlier call.
        rootingProgress = 0;
        rootingDone = false;

        // Loss nodes are stripped first so the FTree is built only from real gene nodes; each
        // candidate rooting recounts losses itself.
        origt.removeLossNodes();
        FTree ft = new FTree(origt);

        // Every candidate root position is an FTreePart. The loop re-roots the same FTree at each
        // one in turn, so the original root is saved beforehand and restored afterwards.
        Vector roots = ft.getRoots();

        Iterator i = roots.iterator();
        FTreePart b = null;
        FTreePart original_root = ft.getRoot();
        // The minimum starts at the largest double so the first candidate always becomes the
        // reference. The loss, duplication and transfer minima start at the largest int for the
        // same reason, and high starts at zero.
        double low = Double.MAX_VALUE;
        int low_loss = Integer.MAX_VALUE;
        int low_dup = Integer.MAX_VALUE;
        int low_trans = Integer.MAX_VALUE;
        // Stays true while every root tied at the lowest cost has the same duplication, transfer
        // and loss counts. Only the strict multiple-optimal-root mode uses it.
        boolean allOptSameEventHistory = true;
        double high = 0;
        // Number of candidates tied at the current lowest cost; it restarts at 1 whenever a
        // strictly cheaper root appears.
        int lowscores = 1;

        TreeSet root_score_list = new TreeSet();
        Vector ordered_roots_list = new Vector();

        while (i.hasNext()) {
            b = (FTreePart) i.next();

            ft.setRoot(b);

            // Builds a separate rooted Tree for this candidate. It gets origt's species tree and a
            // cleared RTree before reconciliation, so the scoring does not alter origt.
            Tree rooted_tree = ft.toTree(true);
            rooted_tree.setTargetSpeciesTree(origt.getTargetSpeciesTree());
            rooted_tree.setRTree(null);

            NotungTree.reconcileGeneTree(rooted_tree, opt, true);

            // Without transfer inference every rooting is marked valid. With transfers, validity
            // is left as reconciliation set it.
            if (!opt.inferTransfers()) {
                b.setRootValid(Node.RootIndicator.Valid);
            }

            // Losses are recounted from scratch and added back only in combined-loss mode, so the
            // cost compared below reflects that mode.
            rooted_tree.removeLossNodes();
            if (opt.minimizeCombinedLosses()) {
                rooted_tree.addLossNodes(opt);
            }

            // A strictly cheaper root starts a new tie group: its event counts become the
            // reference and the tie count returns to 1.
            if (rooted_tree.getCost() < low) {
                low = rooted_tree.getCost();
                low_loss = rooted_tree.getNumberOfLosses();
                low_dup = rooted_tree.getNumberOfDups();
                low_trans = rooted_tree.getNumberOfTransfers();
                allOptSameEventHistory = true;
                lowscores = 1;
            } else if (rooted_tree.getCost() == low) {
                // Equal cost. Without strict mode every tie counts. In strict mode with a zero
                // loss cost, fewer losses replace the reference, equal losses join the tie, and
                // more losses are ignored. For example, two roots both costing 3 with 2 and then 1
                // losses leave lowscores at 1. With a nonzero loss cost every tie counts, and any
                // difference in event counts clears allOptSameEventHistory.
                if (NotungOptions.strictMultOptRoot) {
                    if (opt.cLambda == 0) {
                        if (rooted_tree.getNumberOfLosses() < low_loss) {
                            low_loss = rooted_tree.getNumberOfLosses();
                            low_dup = rooted_tree.getNumberOfDups();
                            low_trans = rooted_tree.getNumberOfTransfers();
                            allOptSameEventHistory = true;
                            lowscores = 1;
                        } else if (rooted_tree.getNumberOfLosses() == low_loss) {
                            if (rooted_tree.getNumberOfDups() != low_dup ||
                                    rooted_tree.getNumberOfTransfers() != low_trans || rooted_tree.getNumberOfLosses() != low_loss) {
                                allOptSameEventHistory = false;
                            }
                            lowscores++;
                        }
                    } else {
                        lowscores++;
                        if (rooted_tree.getNumberOfDups() != low_dup ||
                                rooted_tree.getNumberOfTransfers() != low_trans || rooted_tree.getNumberOfLosses() != low_loss) {
                            allOptSameEventHistory = false;
                        }
                    }
                } else {
                    lowscores++;
                }
            }
            // Tracks the worst score so the report can show the full range of rooting scores.
            if (rooted_tree.getCost() > high) {
                high = rooted_tree.getCost();
            }

            root_score_list.add(new Double(rooted_tree.getCost()));

            // Score and loss count are kept on the candidate so the comparator below can sort on
            // them after the loop.
            b.setRootingScore(rooted_tree.getCost());
            b.setLossNumber(rooted_tree.getNumberOfLosses());
            ordered_roots_list.add(b);

            // Only in combined-loss mode is the reconciled tree kept on the candidate, so run can
            // write it without reconciling again.
            if (opt.minimizeCombinedLosses()) {
                b.setRootedTree(rooted_tree);
            }
            rootingProgress++;
        }

        // In strict mode, roots that tie and share identical event counts count as one optimal
        // root. For example, three roots each with 2 duplications and 1 loss give
        // number_of_optimal_roots = 1.
        if (NotungOptions.strictMultOptRoot && allOptSameEventHistory) {
            lowscores = 1;
        }
        // The original root goes back in before origt is rebuilt, so the caller's tree keeps the
        // rooting it came in with, and adjustValues runs on that rebuilt structure.
        ft.setRoot(original_root);

        Tree rooted_tree = ft.toTree(false);
        origt.setRoot(rooted_tree.getRoot());
        origt.setRTree(null);
        origt.adjustValues();

        origt.high_rooting_score = high;
        origt.low_rooting_score = low;

        // Create a comparator to sort the rootings by their score
        Collections.sort(ordered_roots_list, new Comparator() {
            // Orders by ascending rooting score. In strict mode equal scores are ordered by fewer
            // losses. Collections.sort is stable, so any remaining ties keep the order in which
            // getRoots produced the candidates.
            public int compare(Object o1, Object o2) {
                Double d1 = new Double(((FTreePart) o1).getRootingScore());
                Double d2 = new Double(((FTreePart) o2).getRootingScore());
                if (NotungOptions.strictMultOptRoot && d1.compareTo(d2) == 0) {
                    Integer l1 = new Integer(((FTreePart) o1).getLossNumber());
                    Integer l2 = new Integer(((FTreePart) o2).getLossNumber());
                    return l1.compareTo(l2);
                } else {
                    return d1.compareTo(d2);
                }
            }
        });

        // Both trees get the same list object, so a later change through one is visible through
        // the other.
        origt.ordered_rootings = ordered_roots_list;
        ft.ordered_rootings = ordered_roots_list;

        // Batch runs with rooting-score reporting also log the optimal-root count per tree for the
        // run summary.
        if (NotungOptions.report_rooting_scores && NotungOptions.isBatch()) {
            NotungOptions.batch_run_number_of_optimal_roots.add(new Double(lowscores));
        }

        origt.number_of_optimal_roots = lowscores;
        ft.number_of_optimal_roots = lowscores;
        ft.low_rooting_score = low;
        ft.high_rooting_score = high;
        rootingDone = true;
        return ft;
    }

    private void getRoots(Vector v, Node n, Node n1) {
        // Collects, in preorder, the two child branches of every internal node of n. Each branch
        // is paired with the matching branch of the parallel tree n1, so both trees must have the
        // same shape. A node missing either child adds nothing and stops that path.
        if (n.getChild1() == null || n.getChild2() == null) {
            return;
        }
        Branch b = new Branch(n, n.getChild1());
        b.setAssociatedBranch(new Branch(n1, n1.getChild1()));
        v.add(b);

        b = new Branch(n, n.getChild2());
        b.setAssociatedBranch(new Branch(n1, n1.getChild2()));
        v.add(b);

        getRoots(v, n.getChild1(), n1.getChild1());
        getRoots(v, n.getChild2(), n1.getChild2());
    }

    // -------------------------------
    // the main algorithm incorporated into this method
    // -------------------------------
    public void rearrangementAlgorithm(Tree t, NotungOptions options) throws CancelledException, MultifurcatingTreeException, NotMappedException {

        // Both the rearrange and resolve paths need a present, fully binary species tree, because
        // the dynamic programs below take exactly two children at each species node.
        if (t.getTargetSpeciesTree() == null || !t.getTargetSpeciesTree().isCompletelyBinary()) {
            throw new MultifurcatingTreeException("The selected species tree is non-binary. Notung's Rearrange and Resolve functions require binary, rooted species trees.  Please edit your tree before proceeding. See the Manual (Chapter 4: Non-Binary Trees; Appendix B: Building A Species Tree) for more information.");
        }

        rearrangeProgress = 0;
        rearrangeDone = false;
        // One is the neutral start for the product that fixWeakComponent multiplies into.
        total_hists_so_far = 1;

        // Loss nodes are removed so weak-component detection and the per-species copy counts see
        // only real gene nodes.
        t.removeLossNodes();

        // initialize
        Vector components = new Vector();
        // Component ids must start at 0. fixWeakComponent hands out ids in the same order it
        // appends lists to components, and constructTree uses the id to index the counter array.
        GNode.componentCounter = 0;

        // identify weak components & find optimal rearrangements in each; 
        // put in gene tree & return new root.
        t.setRoot(findWeakComponent2((GNode) t.getRoot(), components, options));

        t.setRooted(true);

        // These setters change the caller's options object, so later steps of run also see
        // transfers and prunings switched off.
        if (options.infer_transfers) {
            options.setInferTransfers(false);
        }
        options.setPrunings(false);
        NotungTree.reconcileGeneTree(t, options, false, false);

        // One list of alternative subtrees per weak component, in component-id order.
        t.setWCCAlternates(components);

        // All zeros select the first alternative of every component, which matches the tree that
        // fixWeakComponent just placed. getNextTree advances these counters later.
        int counters[] = new int[components.size()]; // counter for each weak component
        for (int i = 0; i < components.size(); i++) {
            counters[i] = 0;
        }
        t.setCurrentAlternates(counters); // store the counters on the tree
        t.adjustValues();

        rearrangeDone = true;
    }

    public static GNode constructTree(int[] counters, Vector components, GNode current) {
        // Leaves are kept as they are. Every other node is visited so that components nested
        // inside reused subtrees are swapped as well.
        if (current.getLeft() == null && current.getRight() == null) {
            return current;
        }

        // At a component root the whole node is replaced by the alternative that counters selects
        // for its component id. For example, counters {0, 2} puts in the third alternative of
        // component 1. The replacement can be any member of the shared list, because each
        // alternative carries the same alternateSolutions vector.
        if (current.isRootOfWC()) {
            boolean debug = false;
            if (debug) {
                System.out.println("weak component at: " + current);
                System.out.println("componentID: " + current.getWeakComponentID());
                System.out.println("counters: " + counters[current.getWeakComponentID()]);
            }
            // rooted at a weak component
            // get list of alternatives
            // counters contains current location
            int index = counters[current.getWeakComponentID()];
            GNode newRoot = (GNode) current.alternateSolutions.get(index);
            // The stored alternative may have lost its links after another alternative was used,
            // so they are rebuilt before its children are read.
            newRoot.connectNodes();
            current = newRoot;
        }
        // Recursion continues below the chosen alternative, and parent links are reset because the
        // subtrees may have hung under a different alternative last time.
        current.setLeft(constructTree(counters, components, current.getLeft()));
        current.setRight(constructTree(counters, components, current.getRight()));
        current.getLeft().setParent(current);
        current.getRight().setParent(current);
        return current;
    }

    public void buildOneGeneTreeFromDLHistory(SNode currSpecies, NotungOptions opts) {
        // The local flag is fixed to true, so every visited species node prints its counts. Nodes
        // are visited in preorder, a null node ends the branch, and a node with both positive
        // optDuplications and optLosses raises UnexpectedError.
        boolean debug = true;
        if (currSpecies == null) {
            return;
        }
        if (debug) {
            System.out.println("building gene tree, at species node " + currSpecies);
        }

        if (debug) {
            System.out.println(" number of duplications: " + currSpecies.optDuplications);
        }
        if (debug) {
            System.out.println(" number of losses: " + currSpecies.optLosses);
        }
        if (currSpecies.optDuplications > 0 && currSpecies.optLosses > 0) {
            throw new UnexpectedError("Expect dups (" + currSpecies.optDuplications + ") and losses (" + currSpecies.optLosses + ") at species " + currSpecies);
        }

        if (currSpecies.optDuplications > 0) {
        }

        if (currSpecies.optLosses > 0) {
        }

        buildOneGeneTreeFromDLHistory(currSpecies.getLeft(), opts);
        buildOneGeneTreeFromDLHistory(currSpecies.getRight(), opts);

    }

    public GNode readSpeciesTreeIntoGeneTree(SNode currSpecies, int id, NotungOptions opts, GNode root) {
        // Builds one gene subtree from the event counts that dynamicDescend3 left on the species
        // nodes. Each call at a species takes the first action still pending, in this order:
        // duplicate, lose, reuse an original subtree, speciate. The curr* counters record what has
        // been used, so repeated calls at one species do different things. For example, a species
        // with one duplication and two stored subtrees yields a duplication whose two children pop
        // one subtree each. resetSpeciesConstants must run before building the next history.
        GNode currGene = null;
        if (currSpecies != null) {
            if (debug) {
                System.out.println("constructing gene tree, at species node " + currSpecies);
            }
            // examine current species
            if (currSpecies.currDuplications < currSpecies.optDuplications) {
                // duplicate
                currGene = new GNode();
                currGene.setWeakComponentID(id);
                currGene.setWasRearranged(true);
                if (debug) {
                    System.out.println("duplicating at: " + currGene + ", " + currSpecies);
                }

                // The first internal node created becomes the tally holder for this history and is
                // marked as not rearranged; all later nodes are marked rearranged.
                if (root == null) {
                    root = currGene;
                    currGene.setWasRearranged(false);
                }
                // Duplications are counted on the history's top node, not on the node where they
                // happen.
                root.addDuplicationForWCC(); // count it in the tally

                // In polytomy modes new internal nodes are flagged as coming from a
                // multifurcation; reconcile mode also marks them as pseudo nodes.
                if (opts.reconcile_polytomies) {
                    currGene.setWasMulti(true);
                    currGene.setPseudoNode(true);
                }
                if (opts.resolve_polytomies) {
                    currGene.setWasMulti(true);
                }

                // The count rises before recursing, so both recursive calls at this same species
                // move on to the next pending action.
                currSpecies.currDuplications++;
                // Both children of a duplication stay at the same species, so the action order
                // decides what each child becomes.
                currGene.setLeft(readSpeciesTreeIntoGeneTree(currSpecies, id, opts, root));
                currGene.getLeft().setParent(currGene);
                currGene.setRight(readSpeciesTreeIntoGeneTree(currSpecies, id, opts, root));
                currGene.getRight().setParent(currGene);
            } // end ~~~DUPLICATING!!~~~
            else if (currSpecies.currLosses < currSpecies.optLosses) {
                // lose a gene
                currGene = new GNode();
                currGene.setLost(true);
                // A lost lineage becomes a leaf named after the species with a LOST suffix.
                currGene.setSeqName(currSpecies.getSeqName() + "*LOST");
                currSpecies.currLosses++;
                if (debug) {
                    System.out.println("loss at: " + currGene + ", " + currSpecies);
                }

                root.addLossForWCC(); // count it in the tally
            } // end ~~~LOSING GENE~~~
            else if (currSpecies.currCopiesHere < currSpecies.numGeneCopies) {
                // assign subtree
                currGene = currSpecies.popSubtree();


                currSpecies.currCopiesHere++;
                if (debug) {
                    System.out.println("assigning a subtree at: " + currGene + ", " + currSpecies);
                }

            }// end ~~~ASSIGNING PREVIOUSLY GENERATED SUBTREE~~~
            else if (currSpecies.currCopies < currSpecies.optCopies) {
                // speciate
                currGene = new GNode();
                currGene.setWeakComponentID(id);
                currGene.setWasRearranged(true);
                if (debug) {
                    System.out.println("speciating at: " + currGene + ", " + currSpecies);
                }

                if (root == null) {
                    root = currGene;
                    currGene.setWasRearranged(false);
                }
                if (opts.reconcile_polytomies) {
                    currGene.setWasMulti(true);
                    currGene.setPseudoNode(true);
                }
                if (opts.resolve_polytomies) {
                    currGene.setWasMulti(true);
                }

                currSpecies.currCopies++;

                if (currSpecies.getLeft() != null && currSpecies.getRight() != null) {
                    currGene.setLeft(readSpeciesTreeIntoGeneTree(currSpecies.getLeft(), id, opts, root));
                    currGene.getLeft().setParent(currGene);
                    currGene.setRight(readSpeciesTreeIntoGeneTree(currSpecies.getRight(), id, opts, root));
                    currGene.getRight().setParent(currGene);
                }
            } // end ~~~SPECIATING~~~
            else if (currSpecies.currCopies >= currSpecies.optCopies) {
                // error
                StringWriter sw = new StringWriter();
                PrintWriter ps = new PrintWriter(sw);
                ps.println("ERROR in readSpeciesTreeIntoGeneTree");
                ps.println("Species node has no actions to take, gene not constructed.");
                ps.println("add loss node   if: " + currSpecies.currLosses + " < " + currSpecies.optLosses);
                ps.println("assign subtree  if: " + currSpecies.currCopiesHere + " < " + currSpecies.numGeneCopies);
                ps.println("speciate        if: " + currSpecies.currCopies + " < " + currSpecies.optCopies);
                ps.println("duplicate       if: " + currSpecies.currDuplications + " < " + currSpecies.optDuplications);
                throw new UnexpectedError(sw.toString());
            }
            if (debug) {
                System.out.println("CurrentGene: " + currGene + ", being assigned this species: " + currSpecies);
            }
            // The parent is cleared here because every caller sets it after attaching the node.
            // The top node of a history keeps a null parent.
            currGene.setSpeciesLabel(currSpecies);
            currGene.setParent(null);
            return currGene;
        }
        // A null species means a speciation recursed past the species tree, which this method
        // treats as an internal error.
        throw new UnexpectedError("Null species");
    }

    /**
     * main initialization method
     *
     * @param current GNode, root of subtree
     */
    private int initializeSpeciesTree(GNode current, NotungOptions options) {
        // skip this root node
        // we just want the max # of descendants
        if (debug) {
            System.out.println("initroot: " + current + current.getSpeciesLabel());
        }
        // The weak root itself is not counted: only the strong subtrees below its two children
        // are. The sum becomes maxM, the largest copy count the cost table needs. For example, a
        // left strong child plus a right weak child over two strong subtrees gives 1 + 2 = 3.
        int leftm = initializeSpeciesTree_Gene(current.getLeft(), options);
        int rightm = initializeSpeciesTree_Gene(current.getRight(), options);
        // Runs after the gene scan because isGeneBelow is derived from the numGeneCopies the scan
        // has just set.
        initializeSpeciesTree_Spec(current.getSpeciesLabel());
        //how many maxCopies will live below me?
        return leftm + rightm;
    }

    /**
     * descend through gene tree to set max copies at each species
     * here maxCopies = # of gene nodes whose species label you encounter
     *
     * @param current GNode, root of subtree
     */
    private int initializeSpeciesTree_Gene(GNode current, NotungOptions options) {
        // step one: descend until at the leaf
        int m = 0;
        // Weak nodes are passed through. The first non-weak node on each path counts as one copy
        // at its species and is stored for popSubtree to hand back during construction.
        if (current.isWeak(options)) {
            if (debug) {
                System.out.println("init descend: " + current + current.getSpeciesLabel());
            }

            int leftm = initializeSpeciesTree_Gene(current.getLeft(), options);
            int rightm = initializeSpeciesTree_Gene(current.getRight(), options);
            m = leftm + rightm;
        } else {
            current.getSpeciesLabel().numGeneCopies++;
            if (debug) {
                System.out.println("init increment: " + current + current.getSpeciesLabel() + ", num: " + current.getSpeciesLabel().numGeneCopies);
            }
            // add the subtree - mark it as needing changing later
            current.getSpeciesLabel().addSubtree(current);

            m = 1;
        }
        return m;
    }

    /**
     * Post-order pass over the species subtree. isGeneBelow becomes true when some proper
     * descendant holds a copy, and the return value also counts the node's own copies. For
     * example, a leaf species with one copy keeps isGeneBelow false but returns true, which makes
     * its parent's flag true.
     */
    private boolean initializeSpeciesTree_Spec(SNode current) {
        if (current == null) {
            return false;
        }
        boolean l = initializeSpeciesTree_Spec(current.getLeft());
        boolean r = initializeSpeciesTree_Spec(current.getRight());
        current.isGeneBelow = (l || r);
        return (current.isGeneBelow || current.numGeneCopies > 0);
    }

    /**
     * Recursive method to reset the construction counters
     */
    private void resetSpeciesConstants(SNode currSpecies) {
        // Preorder pass that clears the construction counters over the whole species subtree.
        // Those counters are used up while a history is built, so the next build needs them reset.
        if (currSpecies == null) {
            return;
        }

        currSpecies.resetConstructionCounters();
        resetSpeciesConstants(currSpecies.getLeft());
        resetSpeciesConstants(currSpecies.getRight());
    }

    private int max(int a, int b) {
        if (a < b) {
            return b;
        }
        return a;
    }

    /**
     * Fills the cost table bottom-up. For each species node and each incoming copy count m from 1
     * to maxM, dlCosts[m] becomes the cheapest duplication and loss cost below, with every tied
     * choice kept in alternateSolutions[m]. numOptSol[m] counts the full histories those choices
     * lead to. The method always returns true.
     */
    private boolean dynamicAscend2(SNode current, int maxM, NotungOptions options) {
        if (debug) {
            System.out.println("initializing " + current);
        }
        //set up arrays
        current.initDPInfo(maxM);

        // This node is a frontier of the region: no genes lie below it. Each of the m incoming
        // lineages must match its numGeneCopies stored subtrees, so the gap is made up by
        // duplications or losses. For example, 3 copies with m = 1 gives 2 duplications costing
        // 2·cDelta; 1 copy with m = 3 gives 2 losses.
        if (!current.isGeneBelow) {
            for (int m = 1; m <= maxM; m++) {
                current.numDuplications[m] = max(current.numGeneCopies - m, 0);
                current.numLosses[m] = max(m - current.numGeneCopies, 0);
                current.dlCosts[m] = options.cDelta * (current.numDuplications[m]) + options.cLambda * (current.numLosses[m]);
                AlternateSolution sol = new AlternateSolution();
                sol.numDuplications = max(current.numGeneCopies - m, 0);
                sol.numLosses = max(m - current.numGeneCopies, 0);
                sol.dlCosts = current.dlCosts[m];
                sol.rank = 0; //only one solution stored

                current.alternateSolutions[m].add(sol);
                current.numOptSol[m] = 1;
                if (debug) {
                    System.out.println("Ascend at " + current + ", " + sol);
                }
            }
            if (debug) {
                System.out.println(" copies: " + current.numGeneCopies);
            }
            // logicalLCA marks where genes actually sit: null when this frontier node holds none,
            // itself otherwise.
            if (current.numGeneCopies == 0) {
                current.logicalLCA = null;
            } else {
                current.logicalLCA = current;
            }
        } else {
            // Children are filled first because each entry here reads their dlCosts and numOptSol.
            dynamicAscend2(current.getLeft(), maxM, options);
            dynamicAscend2(current.getRight(), maxM, options);
            if (debug) {
                System.out.println("ascend: " + current);
            }
            for (int m = 1; m <= maxM; m++) {

                // The minimum starts at the largest int; tied choices are all kept and a strictly
                // cheaper one clears the list.
                current.dlCosts[m] = Integer.MAX_VALUE;
                for (int i = 1; i <= maxM; i++) {

                    // i is the number of copies sent to each child; both children get the same i,
                    // and the smallest i tried is 1. The node needs i + numGeneCopies lineages
                    // from m incoming ones. For example, m = 1, no own copies, i = 2 gives 1
                    // duplication; m = 3, one own copy, i = 1 gives 1 loss.
                    int tempd = max(i - m + current.numGeneCopies, 0);
                    int templ = max(m - current.numGeneCopies - i, 0);

                    double tempc = options.cDelta * tempd + options.cLambda * templ +
                            current.getLeft().dlCosts[i] + current.getRight().dlCosts[i];
                    if (debug) {
                        System.out.print("m=" + m + " i=" + i + " c=" + tempc + " (" + i + "-" + m + "+" + current.numGeneCopies + ")");
                    }
                    if (debug) {
                        System.out.print(" + (" + m + "-" + current.numGeneCopies + "-" + i + ")");
                    }
                    if (debug) {
                        System.out.println(" + " + current.getLeft() +
                                "(" + current.getLeft().dlCosts[i] + ")" + " + " +
                                current.getRight() + "(" + current.getRight().dlCosts[i] + ")");
                    }
                    if (tempc <= current.dlCosts[m]) {
                        boolean to_add = true;
                        // With a loss cost of zero, choices with losses are not kept. A
                        // duplication is kept only where this node is its own logical LCA, meaning
                        // it holds copies or the LCA of the children's genes is this node.
                        if (options.cLambda == 0) {
                            if (templ > 0) {
                                to_add = false;
                            }
                            if (current.numGeneCopies > 0) {
                                current.logicalLCA = current;
                            } else {
                                current.logicalLCA = NotungTree.compute_lca(current.getLeft().logicalLCA, current.getRight().logicalLCA, true);
                            }
                            if (tempd > 0 && current.logicalLCA != current) {
                                to_add = false;
                            }
                        }
                        if (to_add) {
                            if (tempc < current.dlCosts[m]) {
                                // A strictly cheaper choice drops the earlier ties; an equal one
                                // is appended, and its rank is its position in the list.
                                current.alternateSolutions[m] = new Vector();
                            }

                            AlternateSolution sol = new AlternateSolution();
                            sol.numDuplications = tempd;
                            sol.numLosses = templ;
                            sol.dlCosts = tempc;
                            sol.out = i;

                            current.numDuplications[m] = tempd;
                            current.numLosses[m] = templ;
                            current.dlCosts[m] = tempc;

                            sol.rank = current.alternateSolutions[m].size();
                            current.alternateSolutions[m].add(sol);
                            if (debug) {
                                System.out.println("Adding solution in ascend: " + current + ", " + sol);
                            }
                        }
                    }
                }
                // The history count sums, over the kept choices, the product of both children's
                // counts at that choice's out value. For example, choices with out 1 and out 2,
                // where the left counts are 1 and 2 and the right counts are 1 and 1, give 1·1 +
                // 2·1 = 3.
                current.numOptSol[m] = 0;
                for (int i = 0; i < current.alternateSolutions[m].size(); i++) {

                    AlternateSolution sol = (AlternateSolution) current.alternateSolutions[m].get(i);
                    int numLeft = current.getLeft().numOptSol[sol.out];
                    int numRight = current.getRight().numOptSol[sol.out];
                    if (debug) {
                        if (i == 0) {
                            System.out.print("  * ");
                        } else {
                            System.out.print("    ");
                        }
                        System.out.println("For i=" + m + ", o=" + sol.out + " opt = " + current.numOptSol[m] + " + " + numLeft + " * " + numRight);
                    }
                    current.numOptSol[m] += (numLeft * numRight);

                }
                if (debug) {
                    System.out.println("    logical lca: " + current.logicalLCA + ", " + current.getLeft().logicalLCA + " + " + current.getRight().logicalLCA);
                }
            }
        }
        if (debug) {
            System.out.println("Optimal Solutions for node: " + current + " with children " + current.getLeft() + ", " + current.getRight());
            for (int i = 1; i <= maxM; i++) {
                System.out.print(" " + current.numOptSol[i]);
            }
            System.out.print("\n");
        }
        return true;
    }

    // For transfers
    public static boolean dynamicAscendT(SNode current, int maxM, NotungOptions options, Vector<GNode> children) {

        //set up arrays
        if (debug) {
            System.out.println("initializing " + current);
        }
        current.initDPInfo(maxM);

        HashMap<HashSet<Integer>, Tracker[]> Mtable = new HashMap<HashSet<Integer>, Tracker[]>();
        // Each subset of children is coded as the set bits of g, so the loop takes 2^n rounds and
        // needs n below the width of an int. Every child's number maps must hold an entry for this
        // species, or unboxing fails.
        if (current.isExternal()) {
            double[] optimals = new double[maxM + 1];
            for (int i = 0; i < optimals.length; i++) {
                optimals[i] = Double.MAX_VALUE;
            }
            int n = children.size();
            for (int i = 0; i <= maxM; i++) {
                for (int m = 0; m <= maxM; m++) {
                }
            }
            // bit code represents subset M
            for (int g = 0; g < (1 << n); g++) {
                int z = 0, d = 0, l = 0;
                HashSet<Integer> subset = new HashSet<Integer>();
                Tracker score = new Tracker();
                for (int k = 0; k < n; k++) {
                    if ((g & (1 << k)) > 0) {
                        GNode currentGnode = children.get(k);
                        subset.add(k);
                        score.tnum += currentGnode.transferNumbers.get(current);
                        score.dnum += currentGnode.duplicationNumbers.get(current);
                        score.lnum += currentGnode.lossNumbers.get(current);
                        score.cost += currentGnode.totalNumbers.get(current);
                    }
                }
                // For a subset of size m and i incoming copies: extra copies become transfers when
                // a duplication costs more than a transfer. Otherwise they become duplications,
                // except that one transfer is used when i is 0. A surplus of incoming copies
                // becomes losses. For example, m = 3, i = 1, cDelta 2, cTrans 1 gives 2 transfers.
                Tracker[] toStore = new Tracker[maxM + 1];

                for (int i = 0; i <= maxM; i++) {
                    z = d = l = 0;
                    int m = subset.size();
                    if (m - i > 0) {
                        if (options.cDelta > options.cTrans) {
                            z = m - i;
                            d = 0;
                        } else {
                            if (i == 0) {
                                z = 1;
                                d = m - i - z;
                            } else {
                                z = 0;
                                d = m - i;
                            }
                        }
                    } else {
                        l = i - m;
                    }
                    // Each i gets its own copy of the subset totals, so adding events for one i
                    // does not change another i's entry.
                    Tracker forEachI = new Tracker(score);
                    forEachI.dnum += d;
                    forEachI.tnum += z;
                    forEachI.lnum += l;
                    forEachI.cost += (options.cDelta * d + options.cLambda * l + options.cTrans * z);
                    forEachI.mSet = subset;
                    forEachI.nGeneDecending = m;
                    toStore[i] = forEachI;
                }
                Mtable.put(subset, toStore);
            }
        } else {
            // Children are scored first because the excess rule below reads their dlCosts.
            dynamicAscendT(current.getLeft(), maxM, options, children);
            dynamicAscendT(current.getRight(), maxM, options, children);
            int m = current.numGeneCopies;
            for (int i = 0; i <= maxM; i++) {
                int tempd = 0, templ = 0;
                int tempt = 0;
                double tempc = 0;
                current.dlCosts[i] = Integer.MAX_VALUE;
                for (int j = 0; j <= maxM; j++) {
                    int z = 0, d = 0, l = 0;
                    double tmpTotal = 0;
                    // Same split rule as at external nodes, with m + j − i as the excess: m own
                    // copies plus j sent to each child against i incoming. For example, m = 1, j =
                    // 2, i = 1 gives an excess of 2.
                    if (m + j - i > 0) {
                        if (options.cDelta > options.cTrans) {
                            z = m + j - i;
                            d = 0;
                        } else {
                            if (i == 0) {
                                z = 1;
                                d = m + j - i - z;
                            } else {
                                z = 0;
                                d = m + j - i;
                            }
                        }
                    } else {
                        l = i - m - j;
                    }
                    tmpTotal = (options.cDelta * d + options.cLambda * l + options.cTrans * z
                            + current.getLeft().dlCosts[j] + current.getRight().dlCosts[j]);

                    if (debug) {
                        System.out.print("m=" + i + " i=" + j + " c=" + tempc + " (" + j + "-" + i + "+" + m + ")");
                    }
                    if (debug) {
                        System.out.print(" + (" + i + "-" + m + "-" + j + ")");
                    }
                    if (debug) {
                        System.out.println(" + " + current.getLeft() +
                                "(" + current.getLeft().dlCosts[j] + ")" + " + " +
                                current.getRight() + "(" + current.getRight().dlCosts[j] + ")");
                    }
                    if (tmpTotal <= current.dlCostsT[i]) {
                        boolean to_add = true;
                        if (options.cLambda == 0) {
                            if (templ > 0) {
                                to_add = false;
                            }
                            if (current.numGeneCopies > 0) {
                                current.logicalLCA = current;
                            } else {
                                current.logicalLCA = NotungTree.compute_lca(current.getLeft().logicalLCA, current.getRight().logicalLCA, true);
                            }
                            if (tempd > 0 && current.logicalLCA != current) {
                                to_add = false;
                            }
                        }
                        if (to_add) {
                            if (tmpTotal < current.dlCostsT[i]) {
                                current.alternateSolutions[i] = new Vector();
                            }

                            // add properties with alternate solution
                            AlternateSolution sol = new AlternateSolution();
                            sol.numTransfers = z;
                            sol.numDuplications = d;
                            sol.numLosses = l;
                            sol.dlCosts = tmpTotal;
                            sol.out = j;

                            current.numTransT[i] = z;
                            current.numDuplicationsT[i] = d;
                            current.numLossesT[i] = l;
                            current.dlCostsT[i] = tmpTotal;

                            sol.rank = current.alternateSolutions[i].size();
                            current.alternateSolutions[i].add(sol);
                            if (debug) {
                                System.out.println("Adding solution in ascend: " + current + ", " + sol);
                            }
                        }
                    }
                }
                // Counts histories as in dynamicAscend2: for each kept choice, left count times
                // right count at its out value.
                current.numOptSol[i] = 0;
                for (int k = 0; k < current.alternateSolutions[i].size(); k++) {
                    AlternateSolution sol = (AlternateSolution) current.alternateSolutions[i].get(k);
                    int numLeft = current.getLeft().numOptSol[sol.out];
                    int numRight = current.getRight().numOptSol[sol.out];
                    if (debug) {
                        if (k == 0) {
                            System.out.print("  * ");
                        } else {
                            System.out.print("    ");
                        }
                        System.out.println("For i=" + i + ", o=" + sol.out + " opt = " + current.numOptSol[i] + " + " + numLeft + " * " + numRight);
                    }
                    current.numOptSol[i] += (numLeft * numRight);

                }
                if (debug) {
                    System.out.println("    logical lca: " + current.logicalLCA + ", " + current.getLeft().logicalLCA + " + " + current.getRight().logicalLCA);
                }
            }
        }
        return true;
    }

    /**
     * Running event totals and cost for one subset of gene children. The copy constructor copies
     * the counts and nGeneDecending but not the sets, so the caller sets mSet afterwards.
     */
    static class Tracker {

        public Tracker(Tracker t) {
            nGeneDecending = t.nGeneDecending;
            tnum = t.tnum;
            dnum = t.dnum;
            lnum = t.lnum;
            cost = t.cost;
        }

        public Tracker() {
        }
        int nGeneDecending;
        Set mSet;
        int mSize;
        int tnum;
        int dnum;
        int lnum;
        double cost;
        // temp
        Set lSet, rSet;
    };

    /**
     * Descends like dynamicDescend3 but also carries transfers: the copies sent to each child are
     * numCopies − numGeneCopies + duplications + transfers − losses. For example, 1 incoming, no
     * own copies and 1 duplication gives 2 per child. Where no genes lie below, it only applies
     * stored event counts and returns reset unchanged.
     */
    public static boolean dynamicDescendT(SNode current, int numCopies, boolean reset) {
        current.resetConstructionCounters();
        if (current.isGeneBelow) {
            //initially if we're on this node, we're certainly done with everything
            //	below
            if (!reset) {
                //first time at this particular node
                //first examine first child
                current.getLeft().changed = dynamicDescendT(current.getLeft(), current.optCopies, false);
                if (debug) {
                    System.out.println(" is the left done? " + current.getLeft().changed);
                }
                if (current.getLeft().changed) {
                    //this child has more solutions, that's it
                    if (debug) {
                        System.out.println("  more histories for child: " + current.getLeft());
                    }
                    return true;
                }
                //check out this child
                current.getRight().changed = dynamicDescendT(current.getRight(), current.optCopies, false);
                if (current.getRight().changed) {
                    //says right has just started anew, so i reset them all
                    current.getLeft().changed = dynamicDescendT(current.getLeft(), current.optCopies, true);
                    if (debug) {
                        System.out.println("  more histories for child: " + current.getRight());
                    }
                    return true;
                }
                //ok, we're done for this node. go to next one
                current.altSolPosition++;
                if (current.altSolPosition >= current.alternateSolutions[numCopies].size()) {
                    //all done!
                    if (debug) {
                        System.out.println("  no more solutions for current: " + current);
                    }
                    return false;
                }
            } else {
                current.altSolPosition = 0;
            }
            //we have more, so we start
            AlternateSolution sol = (AlternateSolution) current.alternateSolutions[numCopies].elementAt(current.altSolPosition);
            current.optDuplications = sol.numDuplications;
            current.optTransfers = sol.numTransfers;
            current.optLosses = sol.numLosses;
            current.optCopies = numCopies - current.numGeneCopies + current.optDuplications + current.optTransfers - current.optLosses;
            //	keep in mind the new output of this particular node
            if (debug) {
                System.out.println(current + " with children " + current.getLeft() + ", " + current.getRight());
                System.out.println("  i=" + numCopies + " o=" + current.optCopies);
            }
            //	get copies i'm going to get from each child
            current.getLeft().changed = dynamicDescendT(current.getLeft(), current.optCopies, true);
            current.getRight().changed = dynamicDescendT(current.getRight(), current.optCopies, true);
            current.changed = true;
            return true;
        } else {
            AlternateSolution optimalSol = new AlternateSolution();
            optimalSol.dlCosts = Double.MAX_VALUE;
            // stops when there's nothing below it
            // find and apply optimal event
            for (int z = 0; z < current.alternateSolutions[numCopies].size(); z++) {
                AlternateSolution sol = (AlternateSolution) current.alternateSolutions[numCopies].elementAt(z);
                if (sol.dlCosts < optimalSol.dlCosts) {
                    current.optDuplications = sol.numDuplications;
                }
                current.optLosses = sol.numLosses;
                current.optTransfers = sol.numTransfers;
                current.optCopies = numCopies - current.numGeneCopies + current.optDuplications + current.optTransfers - current.optLosses;
                if (debug && reset) {
                    System.out.println("leaf node " + current + " with children " + current.getLeft() + ", " + current.getRight());
                    System.out.println("  i=" + numCopies);
                }
            }
            return reset;
        }
    }

    private void rearrangeTransfer(SNode label, Tree sTree) {
        dynamicDescendT(label, cDcount, debug);

        // After the descent from label, its copies and below-flag are cleared before a second
        // descent runs from the species root.
        label.numGeneCopies = 0;
        label.isGeneBelow = false;

        SNode root = (SNode) sTree.getRoot();
        dynamicDescendT(root, cDcount, debug);
    }


    /**
     * Transfer-aware counterpart of readSpeciesTreeIntoGeneTree with the same counter contract. A
     * pending transfer is taken before duplication, loss, subtree reuse and speciation. When
     * nothing is pending and optCopies is zero it descends into both species children; any other
     * exhausted state raises UnexpectedError with the counter values.
     */
    private GNode convertSTreetoGeneTree(SNode currSpecies, int id, NotungOptions opts, GNode root) {
        GNode currGene = null;
        if (currSpecies != null) {
            if (debug) {
                System.out.println("constructing gene tree, at species node " + currSpecies);
            }
            // examine current species
            if (currSpecies.curTransfers < currSpecies.optTransfers) {
                // transfer
                currGene = new GNode();
                currGene.setWeakComponentID(id);
                currGene.setWasRearranged(true);
                if (debug) {
                    System.out.println("duplicating at: " + currGene + ", " + currSpecies);
                }

                if (root == null) {
                    root = currGene;
                    currGene.setWasRearranged(false);
                }
                // Transfers are counted on the history's top node, as duplications and losses are.
                root.addTransferForWCC(); // count it in the tally

                if (opts.reconcile_polytomies) {
                    currGene.setWasMulti(true);
                    currGene.setPseudoNode(true);
                }
                if (opts.resolve_polytomies) {
                    currGene.setWasMulti(true);
                }

                currSpecies.curTransfers++;
                convertSTreetoGeneTree(currSpecies, id, opts, currGene);
                if (currSpecies.getSParent().currCopies != 0) {
                    currGene = convertSTreetoGeneTree(currSpecies, id, opts, root);
                }
            } // end ~~~TRANSFERRING~~~
            else if (currSpecies.currDuplications < currSpecies.optDuplications) {
                // duplicate
                currGene = new GNode();
                currGene.setWeakComponentID(id);
                currGene.setWasRearranged(true);
                if (debug) {
                    System.out.println("duplicating at: " + currGene + ", " + currSpecies);
                }

                if (root == null) {
                    root = currGene;
                    currGene.setWasRearranged(false);
                }
                root.addDuplicationForWCC(); // count it in the tally

                if (opts.reconcile_polytomies) {
                    currGene.setWasMulti(true);
                    currGene.setPseudoNode(true);
                }
                if (opts.resolve_polytomies) {
                    currGene.setWasMulti(true);
                }

                currSpecies.currDuplications++;
                currGene.setLeft(convertSTreetoGeneTree(currSpecies, id, opts, root));
                currGene.getLeft().setParent(currGene);
                currGene.setRight(convertSTreetoGeneTree(currSpecies, id, opts, root));
                currGene.getRight().setParent(currGene);
            }// end ~~~ DUPLICATING
            else if (currSpecies.currLosses < currSpecies.optLosses) {
                // lose a gene
                currGene = new GNode();
                currGene.setLost(true);
                currGene.setSeqName(currSpecies.getSeqName() + "*LOST");
                currSpecies.currLosses++;
                if (debug) {
                    System.out.println("loss at: " + currGene + ", " + currSpecies);
                }

                root.addLossForWCC(); // count it in the tally
            } // end ~~~LOSING GENE~~~
            else if (currSpecies.currCopiesHere < currSpecies.numGeneCopies) {
                // assign subtree
                currGene = currSpecies.popSubtree();


                currSpecies.currCopiesHere++;
                if (debug) {
                    System.out.println("assigning a subtree at: " + currGene + ", " + currSpecies);
                }

            }// end ~~~ASSIGNING PREVIOUSLY GENERATED SUBTREE~~~
            else if (currSpecies.currCopies < currSpecies.optCopies) {
                // speciate
                currGene = new GNode();
                currGene.setWeakComponentID(id);
                currGene.setWasRearranged(true);
                if (debug) {
                    System.out.println("speciating at: " + currGene + ", " + currSpecies);
                }

                if (root == null) {
                    root = currGene;
                    currGene.setWasRearranged(false);
                }
                if (opts.reconcile_polytomies) {
                    currGene.setWasMulti(true);
                    currGene.setPseudoNode(true);
                }
                if (opts.resolve_polytomies) {
                    currGene.setWasMulti(true);
                }

                currSpecies.currCopies++;

                if (currSpecies.getLeft() != null && currSpecies.getRight() != null) {
                    currGene.setLeft(convertSTreetoGeneTree(currSpecies.getLeft(), id, opts, root));
                    currGene.getLeft().setParent(currGene);
                    currGene.setRight(convertSTreetoGeneTree(currSpecies.getRight(), id, opts, root));
                    currGene.getRight().setParent(currGene);
                }
            } // end ~~~SPECIATING~~~
            else {
                if (currSpecies.optCopies == 0) {
                    convertSTreetoGeneTree(currSpecies.getLeft(), id, opts, root);
                    convertSTreetoGeneTree(currSpecies.getRight(), id, opts, root);
                } else {
                    // error
                    StringWriter sw = new StringWriter();
                    PrintWriter ps = new PrintWriter(sw);
                    ps.println("ERROR in readSpeciesTreeIntoGeneTree");
                    ps.println("Species node has no actions to take, gene not constructed.");
                    ps.println("add loss node   if: " + currSpecies.currLosses + " < " + currSpecies.optLosses);
                    ps.println("assign subtree  if: " + currSpecies.currCopiesHere + " < " + currSpecies.numGeneCopies);
                    ps.println("speciate        if: " + currSpecies.currCopies + " < " + currSpecies.optCopies);
                    ps.println("duplicate       if: " + currSpecies.currDuplications + " < " + currSpecies.optDuplications);
                    throw new UnexpectedError(sw.toString());
                }
            }// still speciating but sub tree has nothing changed
            if (debug) {
                System.out.println("CurrentGene: " + currGene + ", being assigned this species: " + currSpecies);
            }
            currGene.setSpeciesLabel(currSpecies);
            currGene.setParent(null);
            return currGene;
        }
        throw new UnexpectedError("Null species");
    }

    /**
     * Steps through combinations of stored choices like an odometer over the species tree. A call
     * with reset true puts every node below at its first choice and returns true. A call with
     * reset false advances to the next history and returns false once every combination has been
     * produced.
     */
    private boolean dynamicDescend3(SNode current, int numCopies, boolean reset) {
        boolean debug = false;
        // Construction counters are cleared for every visited node so the next
        // readSpeciesTreeIntoGeneTree starts from zero here.
        current.resetConstructionCounters();
        if (current.isGeneBelow) {
            //initially if we're on this node, we're certainly done with everything
            //	below
            if (!reset) {
                //first time at this particular node
                //first examine first child
                current.getLeft().changed = dynamicDescend3(current.getLeft(), current.optCopies, false);
                if (debug) {
                    System.out.println(" is the left done? " + current.getLeft().changed);
                }
                if (current.getLeft().changed) {
                    //this child has more solutions, that's it
                    if (debug) {
                        System.out.println("  more histories for child: " + current.getLeft());
                    }
                    return true;
                }
                //check out this child
                current.getRight().changed = dynamicDescend3(current.getRight(), current.optCopies, false);
                // Once left is used up, the right child advances, and left starts again from its
                // first choice under the same copy count.
                if (current.getRight().changed) {
                    //says right has just started anew, so i reset them all
                    current.getLeft().changed = dynamicDescend3(current.getLeft(), current.optCopies, true);
                    if (debug) {
                        System.out.println("  more histories for child: " + current.getRight());
                    }
                    return true;
                }
                //ok, we're done for this node. go to next one
                current.altSolPosition++;
                if (current.altSolPosition >= current.alternateSolutions[numCopies].size()) {
                    //all done!
                    if (debug) {
                        System.out.println("  no more solutions for current: " + current);
                    }
                    return false;
                }
            } else {
                current.altSolPosition = 0;
            }
            //we have more, so we start
            AlternateSolution sol = (AlternateSolution) current.alternateSolutions[numCopies].elementAt(current.altSolPosition);
            current.optDuplications = sol.numDuplications;
            current.optLosses = sol.numLosses;
            // The copies sent to each child follow from the chosen events. For example, 1
            // incoming, no own copies, 1 duplication and 0 losses gives optCopies = 2, which is
            // then used to restart both children.
            current.optCopies = numCopies - current.numGeneCopies + current.optDuplications - current.optLosses;
            //	keep in mind the new output of this particular node
            if (debug) {
                System.out.println(current + " with children " + current.getLeft() + ", " + current.getRight());
                System.out.println("  i=" + numCopies + " o=" + current.optCopies);
            }
            //	get copies i'm going to get from each child
            current.getLeft().changed = dynamicDescend3(current.getLeft(), current.optCopies, true);
            current.getRight().changed = dynamicDescend3(current.getRight(), current.optCopies, true);
            current.changed = true;
            return true;
        } else {
            // stops when there's nothing below it
            AlternateSolution sol = (AlternateSolution) current.alternateSolutions[numCopies].elementAt(0);
            current.optDuplications = sol.numDuplications;
            current.optLosses = sol.numLosses;
            current.optCopies = numCopies - current.numGeneCopies + current.optDuplications - current.optLosses;
            if (debug && reset) {
                System.out.println("leaf node " + current + " with children " + current.getLeft() + ", " + current.getRight());
                System.out.println("  i=" + numCopies);
            }
            return reset;
        }
    }

    private String speciesDescendInfo(SNode n) {
        // Text dump of the lTerm, rTerm and meTerm values, recursing only through nodes that have
        // genes below.
        String s = "" + n + ", l:" + n.lTerm + " r:" + n.rTerm + " me:" + n.meTerm;
        if (!n.isGeneBelow) {
            return s;
        } else {
            return s + "\n" + speciesDescendInfo(n.getLeft()) + "\n" + speciesDescendInfo(n.getRight());
        }
    }

    /**
     * this method constructs a new gene tree from the one passed in
     * in such a way that no weak components remain.
     */
    public GNode fixWeakComponent(GNode weakRoot, Vector components, NotungOptions options) throws CancelledException {

        // All alternatives of this component go into one list that is shared by every alternative
        // root, so constructTree can switch between them from any of them.
        GNode newRoot = null;
        boolean reset = true;
        weakRoot.alternateSolutions = new Vector();
        int id = GNode.componentCounter++;
        int count = 0;
        // maxM bounds the copy counts the table must cover: no count can exceed the strong
        // subtrees under the component.
        int maxM = initializeSpeciesTree(weakRoot, options);

        SNode currSpecies = weakRoot.getSpeciesLabel();
        dynamicAscend2(currSpecies, maxM, options);
        // Exactly one lineage enters the component's top species, so numOptSol[1] is the number of
        // histories for this component.
        rearrange_steps = currSpecies.numOptSol[1];

        // This count is multiplied into the running total so run can report how many combined
        // trees exist across all components.
        total_hists_so_far *= currSpecies.numOptSol[1];

        while (true) {
            // Cancellation is checked once per history, so a cancel during the cost table takes
            // effect only when the loop starts.
            if (cancel_operation) {
                throw new CancelledException("Rearrangement");
            }
            if (debug) {
                System.out.print("\n");
                System.out.println("****************************");
            }
            // The first pass uses reset true to set every first choice; later passes use false to
            // advance, and the loop ends when no new history remains.
            currSpecies.changed = dynamicDescend3(currSpecies, 1, reset);
            if (!currSpecies.changed) {
                break;
            }
            //output current history
            newRoot = readSpeciesTreeIntoGeneTree(currSpecies, id, options, null);
            weakRoot.alternateSolutions.add(newRoot);
            newRoot.alternateSolutions = weakRoot.alternateSolutions;
            if (debug) {
                newRoot.printTreeRecursive(System.out, new NotungOptions());
                System.out.println(";");
                System.out.print("\n");
            }
            // From now on each pass must advance rather than restart, or the first history would
            // repeat forever.
            reset = false;
            //set parent appropriately
            weakRoot.setWeakComponentID(id);
            // The new root takes on the weak root's node data and FLink so it can stand in the
            // tree in the weak root's place; it is marked as not a pseudo node.
            Node.copyNodeData(weakRoot, newRoot);
            newRoot.setPseudoNode(false);
            newRoot.setAssociatedFLink(weakRoot.getAssociatedFLink());
            count++;
            rearrangeProgress++;
            //	reset all the construction constants
            resetSpeciesConstants(currSpecies);
        }
        if (debug) {
            System.out.println("\nFound " + count + "/" + currSpecies.numOptSol[1] + " alternate topologies.\n");
            System.out.println("#########################################");
        }
        // The species nodes' tables are cleared for maxM so the next weak component starts fresh
        // on the shared species tree.
        currSpecies.resetConstants(maxM);
        // return first solution as the return value of this method
        newRoot = (GNode) (newRoot.alternateSolutions.firstElement());
        newRoot.connectNodes();  // make sure all the nodes are connected properly

        // The list goes into components in id order, so its index equals this component's id.
        components.add(newRoot.alternateSolutions);
        return newRoot;
    }

    private void printConstructionInfo(SNode currSpecies, String spacer) {
        // Debug dump of each species node's four construction conditions, indented one space more
        // per level and stopping at species leaves.
        System.out.println(spacer + "*** " + currSpecies + " ***");
        System.out.println(spacer + "add loss node   if: " + currSpecies.currLosses + " < " + currSpecies.optLosses);
        System.out.println(spacer + "assign subtree  if: " + currSpecies.currCopiesHere + " < " + currSpecies.numGeneCopies);
        System.out.println(spacer + "speciate        if: " + currSpecies.currCopies + " < " + currSpecies.optCopies);
        System.out.println(spacer + "duplicate       if: " + currSpecies.currDuplications + " < " + currSpecies.optDuplications);

        if (currSpecies.getLeft() == null && currSpecies.getRight() == null) {
            return;
        }
        printConstructionInfo(currSpecies.getLeft(), spacer + " ");
        printConstructionInfo(currSpecies.getRight(), spacer + " ");
    }

    /**
     * just finds weak components.
     *
     * @param current GNode
     */
    public GNode findWeakComponent2(GNode current, Vector components, NotungOptions options) throws CancelledException {
        // Leaves end the search and come back unchanged.
        if (current.getLeft() == null && current.getRight() == null) {
            return current;
        }

        /* check if incident to a flink that has already been memoized.
         * If it is memoized, then this node is above or equal to ALL
         * tiebreakers.
         */
        if (options.memoize_rooting_algorithm && current.getAssociatedFLink() != null && current.getAssociatedFLink().hasMemos()) {
            return current;
        }

        // A strong node with at least one weak child is the top of a weak component, so the whole
        // component is rebuilt at once and replaced by its first alternative.
        if (!current.isWeak(options)) {
            if (current.getLeft().isWeak(options) || current.getRight().isWeak(options)) {
                current = fixWeakComponent(current, components, options);
            }
        }
        // Recursion runs after any replacement, so it searches below the new root, including the
        // strong subtrees that the alternative reused.
        current.setLeft(findWeakComponent2(current.getLeft(), components, options));
        current.setRight(findWeakComponent2(current.getRight(), components, options));
        current.getLeft().setParent(current);
        current.getRight().setParent(current);
        return current;
    }

    public int getNumberOfRearrangementSteps() {
        // Reports only the history count of the weak component processed last.
        return rearrange_steps;
    }

    public void resetNumberOfRearrangementSteps() {
        // Also clears a pending cancel, so call it before starting a new rearrangement.
        rearrange_steps = 0;
        cancel_operation = false;
    }

    public void cancel() {
        // Takes effect only at the next loop check in fixWeakComponent, which then throws
        // CancelledException.
        cancel_operation = true;
    }

    /**
     * This method iterates over the possible combinations of gene trees that come from various gene choices.
     *
     *
     * the vector "counters" gives the points in the "cycle" for each component
     *
     *
     */
    private Tree getNextTree(int counters[], Tree gTree) {
        int i;
        Vector v;
        // Odometer step: counter 0 goes up, and a counter that reaches its list size wraps to 0
        // and carries to the next one. For example, list sizes {2, 3} with counters {1, 0} become
        // {0, 1}.
        for (i = 0; i < gTree.getAllWCCAlternates().size(); i++) {
            v = gTree.getWCCAlternates(i);
            counters[i]++;
            if (counters[i] < v.size()) {
                break;
            } else {
                counters[i] = 0;
            }
        }

        GNode newRoot = null;

        // If every counter wrapped, all combinations have been seen and null ends the caller's
        // loop. With no components the loop never runs, so only the first tree is produced.
        if (i < counters.length) {
            // The same Tree object is rebuilt in place, so earlier results must be written out
            // before this call.
            newRoot = constructTree(counters, gTree.getAllWCCAlternates(), (GNode) gTree.getRoot());
            gTree.setRoot(newRoot);

            return gTree;
        }
        return null;
    }

    public void run(NotungOptions opts, Tree gTree, Tree sTree, String annotationsString)
            throws IOException, MultifurcatingTreeException, NotMappedException,
            AlgorithmError, AnnotationError, MalformedTreeException {


        // A tag value of 5 is replaced by the location that guessLocationOfSpeciesTag infers from
        // the gene tree.
        if (opts.species_tag == 5) {
            opts.species_tag = gTree.guessLocationOfSpeciesTag();
        }

        if (sTree != null) {
            gTree.setTargetSpeciesTree(sTree);
            // When rooting with transfers, an unrooted binary gene tree is turned into a binary
            // tree and no longer counted as unrooted.
            if (NotungOptions.function == 4) {
                if (gTree.isUnrootedBinary() && opts.infer_transfers) {
                    gTree.makeBinary();
                    gTree.setWasUnrooted(false);
                }
            }
            // The cost line shows the co-divergence cost only for a non-binary species tree and
            // the transfer cost only when transfers are inferred.
            String coststring = "\tCosts:   --costdup " + opts.cDelta;
            if (!sTree.isCompletelyBinary()) {
                coststring += ", --costcodiv " + opts.cCondDelta;
            }
            if (opts.inferTransfers()) {
                coststring += ", --costtrans " + opts.cTrans;
            }
            coststring += ", --costloss " + opts.cLambda;
            opts.report(coststring);
            opts.report("");
            opts.report("Reconciling " + gTree.getName() + " with " + sTree.getName());
            // Pruning happens before reconciliation so the gene tree is reconciled in its pruned
            // form.
            if (opts.output_pruned_gene_treeByGene || NotungOptions.output_pruned_gene_treeBySpecies) {
                NotungTree.pruneGeneTree(gTree, opts);
            }
            NotungTree.reconcileGeneTree(gTree, opts, false);
            if (NotungOptions.output_stats_for_entire_run) {
                // Run-wide statistics: a species tree with no polytomy is logged with polytomy
                // size 2; otherwise its largest polytomy size is added to the totals and maxima.
                Tree.TreeInfo info = Tree.getTreeInfo(gTree.new TreeInfo(), gTree.getTargetSpeciesTree().getRoot(), 0, 0);
                if (info.largest_polytomy_without_losses == 0) {
                    NotungOptions.number_of_binary_species_trees++;
                    NotungOptions.max_polytomy_sizes.add(new Integer(2));
                    NotungOptions.max_species_tree_sizes.add(new Integer(info.real_external_nodes));
                    NotungOptions.sum_of_binary_species_tree_sizes += info.real_external_nodes;
                    if (info.real_external_nodes > NotungOptions.max_binary_species_tree_size_leaves) {
                        NotungOptions.max_binary_species_tree_size_leaves = info.real_external_nodes;
                    }
                } else {
                    NotungOptions.sum_of_largest_polytomy_sizes += info.largest_polytomy_without_losses;
                    NotungOptions.max_polytomy_sizes.add(new Integer(info.largest_polytomy_without_losses));
                    NotungOptions.max_species_tree_sizes.add(new Integer(info.real_external_nodes));
                    NotungOptions.sum_of_nonbinary_species_tree_sizes += info.real_external_nodes;
                    if (info.real_external_nodes > NotungOptions.max_nonbinary_species_tree_size_leaves) {
                        NotungOptions.max_nonbinary_species_tree_size_leaves = info.real_external_nodes;
                    }
                    if (info.largest_polytomy_without_losses > NotungOptions.max_polytomy_size) {
                        NotungOptions.max_polytomy_size = info.largest_polytomy_without_losses;
                    }
                }
            }
            if (opts.output_pruned_species_tree) {
                File st_pruned_f = NotungOptions.makeOutputFile(gTree, "species");
                TreeHelper.writeNHtree(gTree.getTargetSpeciesTree().copyPrunedTo(gTree), st_pruned_f, annotationsString, opts, "pruned species tree");
            }

            /* -output-pruned-genetrees */
            if (opts.output_pruned_gene_treeByGene || NotungOptions.output_pruned_gene_treeBySpecies) {
                ((GNode) gTree.getRoot()).unReconcile();
                gTree.setTargetSpeciesTree(null);
                File gt_pruned_f = NotungOptions.makeOutputFile(gTree, "gtpruned");
                TreeHelper.writeNHtree(gTree, gt_pruned_f, annotationsString, opts, "pruned gene tree");
                // Writes three text files: counts of pruned leaves, pruned bootstrap values, and a
                // per-node detail table with its header appended at the end.
                if (opts.output_pruned_leaves) {
                    String message = gTree.getNumPruned();
                    File pruned_numbers_f = NotungOptions.makeOutputFile(gTree, "numPruned.txt");
                    PrintStream ps = new PrintStream(new FileOutputStream(pruned_numbers_f));
                    opts.report("Saving numbers pruned to file " + pruned_numbers_f);
                    ps.println(message);
                    ps.close();
                    message = gTree.getNumPrunedBoots();
                    File pruned_boots_f = NotungOptions.makeOutputFile(gTree, "bootsPruned.txt");
                    PrintStream psPB = new PrintStream(new FileOutputStream(pruned_boots_f));
                    opts.report("Saving pruned bootstraps to file " + pruned_boots_f);
                    psPB.println(message);
                    psPB.close();

                    message = gTree.getPrunedDetails();
                    message += "kept gene,parent,current node,lost node,bootstrap\n";
                    File pruned_details_f = NotungOptions.makeOutputFile(gTree, "prunedNodes.txt");
                    PrintStream psPD = new PrintStream(new FileOutputStream(pruned_details_f));
                    opts.report("Saving details of gene pruning to file " + pruned_details_f);
                    psPD.println(message);
                    psPD.close();
                }
            }
        }



        // single gene tree related commands
        if (NotungOptions.function == 2 && gTree.isCompletelyBinary()) {
            // With transfers and multiple optimal solutions, candidates are checked for temporal
            // consistency and then stepped through. Solutions flagged cyclic are skipped, or
            // written with a cycle suffix in cycle-debug mode. i counts files written and
            // goodsolution counts non-cyclic ones.
            if (opts.inferTransfers() && NotungOptions.mult_opt_solutions) {
                opts.report("Candidate optimal solutions: " + gTree.multipleSolutions);
                if (NotungOptions.output_entire_run_transfer_highway || NotungOptions.count_num_solutions) {
                    opts.report("Checking for temporal consistency");
                    NotungTree.checkAllSolutions(gTree, opts);
                    ((GNode) gTree.getRoot()).resetMOSTracker();
                }
                opts.report("Temporally consistent optimal solutions: " + gTree.feasibleSolutions);
                if (NotungOptions.MOS_output > 0) {
                    GNode gTroot = (GNode) gTree.getRoot();
                    int i = 0;
                    int goodsolution = 0;
                    boolean fromStart = true;
                    while (i < NotungOptions.MOS_output) {
                        gTree.removeLossNodes();
                        int curEntry = gTree.currentLabel;
                        TableEntry en = gTree.bestLabels.get(curEntry);
                        SNode l = en.getcLabel();
                        HashSet<SNode> set = en.getNset();
                        boolean succeed = gTroot.nextAvailableSolution(gTree, l, set, fromStart);
                        if (!succeed) {
                            break;
                        }
                        fromStart = false;
                        curEntry = gTree.currentLabel;
                        en = gTree.bestLabels.get(curEntry);
                        l = en.getcLabel();
                        set = en.getNset();
                        gTroot.unMapTraceBack(l, set, gTree, opts);
                        if (!gTree.cycle_mar2012) {
                            String msg = "Solution " + i + ":  " + gTree.getNumberOfDups() + " duplications, ";
                            if (gTree.reportConditionalDups()) {
                                msg += gTree.getNumberOfConditionalDups() + " co-divergences, ";
                            }
                            msg += gTree.getNumberOfTransfers() + " transfers and " + gTree.getNumberOfLosses() + " losses; score is " + gTree.getCost() + ".";
                            opts.report(msg);
                            File r_f = NotungOptions.makeOutputFile(gTree, "reconciled." + i);
                            TreeHelper.writeNHtree(gTree, r_f, annotationsString, opts, "reconciled gene tree");
                            saveExtraInfoToFiles(gTree, annotationsString, "reconciled." + i, opts);
                            i++;
                            goodsolution++;
                        } else if (NotungOptions.cycle_debug) {
                            File r_f = NotungOptions.makeOutputFile(gTree, "reconciled." + i + "_cycle");
                            TreeHelper.writeNHtree(gTree, r_f, annotationsString, opts, "reconciled gene tree");
                            saveExtraInfoToFiles(gTree, annotationsString, "reconciled." + i, opts);
                            i++;
                        }
                    }
                    // A feasible count of −1 means none was computed, so the number of non-cyclic
                    // solutions found is used.
                    if (gTree.feasibleSolutions == -1) {
                        gTree.feasibleSolutions = goodsolution;
                    }
                    opts.report("Summary: Candidate solutions: " + gTree.multipleSolutions + ", Feasible solutions: " + gTree.feasibleSolutions + ", Saved solutions: " + i);
                    opts.report("======================================================");
                }
            } else {
                String prefix = "";
                if (NotungOptions.batch_run_triples_analysis) {
                    prefix = "_" + opts.getPolytomyID() + "_";
                }
                // Only one reconciliation exists here, so the feasible count is set to 1.
                gTree.feasibleSolutions = 1;
                File r_f = NotungOptions.makeOutputFile(gTree, prefix + "reconciled");
                TreeHelper.writeNHtree(gTree, r_f, annotationsString, opts, "reconciled gene tree");
                saveExtraInfoToFiles(gTree, annotationsString, prefix + "reconciled", opts);
                if (opts.inferTransfers()) {
                    opts.report("Summary: Candidate solutions: " + gTree.multipleSolutions + ", Feasible solutions: " + gTree.feasibleSolutions + ", Saved solutions: " + 1);
                }
                opts.report("======================================================");
            }
            // output triple/polytomy stats
            if (gTree.feasibleSolutions > 0 && NotungOptions.isBatch()) {
                gTree.tallyEventsByGT();
            }
        } else if (NotungOptions.function == 4) {
            opts.report("Rooting gene tree");
            // Rooting scores are not reported with transfers, and the static option is switched
            // off for the rest of the run.
            if (opts.inferTransfers() && NotungOptions.report_rooting_scores) {
                opts.report(" --rootscores does not work with transfers");
                NotungOptions.report_rooting_scores = false;
            }
            FTree analyzedTree = rootingAlgorithm(gTree, opts);

            String optimalRootString = "";
            int lowest_rooting_only = 0;
            optimalRootString += " Best rooting score: " + gTree.low_rooting_score + ", worst rooting score: " + gTree.high_rooting_score + "\n";
            if (!NotungOptions.report_rooting_scores) {
                if (!opts.inferTransfers()) {
                    optimalRootString += " Use --rootscores option to report all rooting scores.\n";
                }
            } else {
                String rooting_scores = " All rooting scores: [";
                for (int i = 0; i < gTree.ordered_rootings.size(); i++) {
                    if (i != 0) {
                        rooting_scores += ", ";
                    }
                    rooting_scores += ((FTreePart) gTree.ordered_rootings.get(i)).getRootingScore();
                    if (((FTreePart) gTree.ordered_rootings.get(i)).getRootingScore() == gTree.low_rooting_score) {
                        lowest_rooting_only++;
                    }
                }
                rooting_scores += "]";
                optimalRootString += rooting_scores + "\n";
            }

            optimalRootString += " Outputing up to " + opts.max_trees_output + " rootings.  Use --maxtrees option to output more.\n";
            int optSolCounter = 0;
            double prevrootingscore = 0;
            boolean failed = false;
            // Writes rootings in ascending score order until max_trees_output have been saved.
            // With optSolprint it stops at the first rise in score after one has been written. For
            // example, scores [2, 2, 3] give two files and stop at 3.
            for (int i = 0; optSolCounter < opts.max_trees_output && i < gTree.ordered_rootings.size() && !failed; i++) {
                FTreePart b = (FTreePart) gTree.ordered_rootings.get(i);
                double currootingscore = b.getRootingScore();
                if (opts.optSolprint && currootingscore > prevrootingscore) {
                    if (optSolCounter > 0) {
                        break;
                    } else {
                        prevrootingscore = currootingscore;
                    }
                }


                Tree rooted_tree;
                // In combined-loss mode the tree reconciled during scoring is reused; otherwise
                // the FTree is re-rooted and reconciled again with output settings.
                if (opts.minimizeCombinedLosses()) {
                    rooted_tree = b.getRootedTree();
                    rooted_tree.low_rooting_score = gTree.low_rooting_score;
                    rooted_tree.high_rooting_score = gTree.high_rooting_score;
                } else {
                    // convert to tree
                    analyzedTree.setRoot(b);
                    rooted_tree = analyzedTree.toTree(false);
                    rooted_tree.setTargetSpeciesTree(gTree.getTargetSpeciesTree());

                    NotungTree.reconcileGeneTree(rooted_tree, opts, false);
                    if (debug) {
                        System.out.println(rooted_tree.toString());
                    }
                    if (rooted_tree.getNumberOfConditionalDups() == 0 && debug) {
                        System.out.println("no cDs after reconcile");
                    }
                    rooted_tree.adjustValues();
                    if (opts.add_loss_nodes) {
                        rooted_tree.addLossNodes(opts);
                    } else {
                        rooted_tree.removeLossNodes();
                    }
                }

                String prefix = "rooting.";
                // Rootings without a valid solution are skipped and do not count toward
                // max_trees_output.
                if (NotungTree.atLeastOneValidSolution(rooted_tree, opts)) {
                    prefix += optSolCounter;
                    if (NotungOptions.batch_run_triples_analysis) {
                        prefix = "_" + opts.getPolytomyID() + "_" + prefix;
                    }
                    File f = NotungOptions.makeOutputFile(rooted_tree, prefix);
                    TreeHelper.writeNHtree(rooted_tree, f, annotationsString, opts, "rooted gene tree");
                    // The score label lists the event types that were charged, for example D/T/L
                    // when transfers and losses are inferred.
                    String scoretext = "D";
                    String s = " With --costdup " + opts.cDelta;
                    String duptext = " Has: " + rooted_tree.getNumberOfDups() + " duplications";
                    String cduptext = "";
                    String transtext = "";
                    String losstext = " and " + rooted_tree.getNumberOfLosses() + " losses, ";
                    if (rooted_tree.reportConditionalDups()) {
                        s += ", --costcodiv " + opts.cCondDelta;
                        scoretext += "/cD";
                        cduptext = ", " + rooted_tree.getNumberOfConditionalDups() + " Co-Divergences";
                    }
                    if (opts.inferTransfers()) {
                        s += ", --costtrans " + opts.cTrans;
                        scoretext += "/T";
                        transtext = ", " + rooted_tree.getNumberOfTransfers() + " transfers";
                    }
                    if (opts.inferLosses()) {
                        s += ", --costloss " + opts.cLambda;
                        scoretext += "/L";
                    }
                    scoretext += " score is ";
                    rooted_tree.getCost();
                    // In combined-loss mode the exact loss count is reported, plus the heuristic
                    // count and a note on the reduction when those are requested and differ.
                    if (opts.minimizeCombinedLosses()) {
                        if (NotungOptions.report_explicit_losses_also) {
                            losstext = " and " + rooted_tree.getNumberOfExplicitLosses() + " heuristic losses, ";
                            optimalRootString += duptext + cduptext + transtext + losstext + scoretext + rooted_tree.getExplicitLossesCost() + "\n";
                        }
                        losstext = " and " + rooted_tree.getNumberOfLosses() + " exact losses, ";
                        optimalRootString += duptext + cduptext + transtext + losstext + scoretext + rooted_tree.getCost() + "\n";
                        if (NotungOptions.report_explicit_losses_also && rooted_tree.getNumberOfExplicitLosses() != rooted_tree.getNumberOfLosses()) {
                            optimalRootString += " Number of losses has been reduced from " + rooted_tree.getNumberOfExplicitLosses() + " to " + rooted_tree.getNumberOfLosses() + ".\n";
                        }
                    } else {
                        optimalRootString += duptext + cduptext + transtext + losstext + scoretext + rooted_tree.getCost() + "\n";
                    }
                    saveExtraInfoToFiles(rooted_tree, annotationsString, prefix, opts);
                    optSolCounter++;
                }
            }
            // The optimal-root count is the one rootingAlgorithm computed, including the
            // strict-mode tie rule.
            opts.report(" Number of optimal roots: " + gTree.number_of_optimal_roots + " out of " + gTree.ordered_rootings.size());
            opts.report(optimalRootString);
        } else if (NotungOptions.function == 3 || NotungOptions.function == 5) {
            boolean rearrange = true;
            // Function 5 resolves polytomies only: it forces resolve mode and skips the
            // edge-weight threshold.
            if (NotungOptions.function == 5) {
                rearrange = false;
                opts.resolve_polytomies = true;
            }
            if (rearrange) {
                gTree.setPercentageThreshold(opts);
                opts.report("Rearranging gene tree");
                opts.report(" With --threshold " + opts.getThreshold());
            } else {
                opts.report("Resolving polytomies in gene tree");
            }

            try {
                rearrangementAlgorithm(gTree, opts);
            } catch (CancelledException e) {
                throw new UnexpectedError("Cancelled exception in rearrangement algorithm", e);
            }
        }
        // Writes one tree per combination of component alternatives. The first pass uses the tree
        // as it stands with all counters at zero; later passes come from getNextTree until
        // max_trees_output is reached or it returns null.
        if (NotungOptions.function == 3 || NotungOptions.function == 5 || (NotungOptions.function == 2 && !gTree.isCompletelyBinary())) {
            Tree pruned_stree = gTree.getTargetSpeciesTree();
            opts.report(" " + total_hists_so_far + " optimal histories found, reporting up to " + opts.max_trees_output + " of them.  Use --maxtrees option to output more.");
            int[] current_alternate = gTree.getCurrentAlternates();
            int i;
            for (i = 0; i < opts.max_trees_output && gTree != null; gTree = getNextTree(current_alternate, gTree), i++) {
                // put the pruned tree back in
                gTree.setTargetSpeciesTree(pruned_stree);
                opts.setInferTransfers(false);
                NotungTree.reconcileGeneTree(gTree, opts, false);
                gTree.setNbgtHistoryNumber(i);
                gTree.adjustValues();
                // Loss nodes are added or removed per option before each tree is written.
                if (opts.add_loss_nodes) {
                    gTree.addLossNodes(opts);
                } else {
                    gTree.removeLossNodes();
                }
                if (NotungOptions.function == 3) {
                    File f = NotungOptions.makeOutputFile(gTree, "rearrange." + i);
                    TreeHelper.writeNHtree(gTree, f, annotationsString, opts, "rearranged gene tree");
                } else if (NotungOptions.function == 5) {
                    File f = NotungOptions.makeOutputFile(gTree, "resolve." + i);
                    TreeHelper.writeNHtree(gTree, f, annotationsString, opts, "resolved gene tree");
                } else if (NotungOptions.function == 2) {
                    File f = NotungOptions.makeOutputFile(gTree, "reconciled." + i);
                    TreeHelper.writeNHtree(gTree, f, annotationsString, opts, "reconciled gene tree");
                } else {
                    throw new UnexpectedError("Function is incorrect when outputing optimal histories: " + NotungOptions.function);
                }
                opts.report(" Has " + gTree.getNumberOfDups() + " duplications and " + gTree.getNumberOfLosses() + " losses, Event Score is "
                        + gTree.getCost());
                if (NotungOptions.function == 3) {
                    saveExtraInfoToFiles(gTree, annotationsString, "rearrange." + i, opts);
                } else if (NotungOptions.function == 5) {
                    saveExtraInfoToFiles(gTree, annotationsString, "resolve." + i, opts);
                } else if (NotungOptions.function == 2) {
                    saveExtraInfoToFiles(gTree, annotationsString, "reconciled." + i, opts);
                } else {
                    throw new UnexpectedError("Function is incorrect when outputing optimal histories: " + NotungOptions.function);
                }
            }
        }
        // Function 6 only writes the side files for the tree as given.
        if (NotungOptions.function == 6) {
            saveExtraInfoToFiles(gTree, annotationsString, "", opts);
        }
    }

    private void saveExtraInfoToFiles(Tree tree, String annotationsString, String operation_tag, NotungOptions opts) throws NotMappedException, IOException, AnnotationError, MultifurcatingTreeException {
        // Loss nodes are added here except in combined-loss mode.
        if (!opts.minimizeCombinedLosses()) {
            tree.addLossNodes(opts);
        }

        // A tag gets a trailing dot so each file reads as tag plus suffix, for example
        // rearrange.0.events.txt; a null tag becomes an empty prefix.
        if (operation_tag != null && operation_tag != "") {
            operation_tag += ".";
        } else {
            operation_tag = "";
        }
        if (NotungOptions.output_bounds) {
            File dl_f = NotungOptions.makeOutputFile(tree, operation_tag + "events.txt");
            PrintStream ps = new PrintStream(new FileOutputStream(dl_f));
            opts.report("Saving " + dl_f);
            tree.printDuplicationBoundsInfo(opts, ps);
            ps.close();
        } else if (NotungOptions.report_batch_dup_loss_stats || NotungOptions.batch_run_triples_analysis) {
            tree.printDuplicationBoundsInfo(opts, NotungOptions.null_print_stream);
        }
        if (NotungOptions.output_tree_stats) {
            File dl_f = NotungOptions.makeOutputFile(tree, operation_tag + "stats.txt");
            PrintStream ps = new PrintStream(new FileOutputStream(dl_f));
            opts.report("Saving " + dl_f);
            ps.println(tree.getTreeStatistics(opts));
            ps.close();
        }
        if (NotungOptions.output_tree_parsable) {
            File dl_f = NotungOptions.makeOutputFile(tree, operation_tag + "parsable.txt");
            PrintStream ps = new PrintStream(new FileOutputStream(dl_f));
            opts.report("Saving " + dl_f);
            tree.getParsableInfo(opts, ps);
            ps.close();
        }
        // The three homolog tables differ only in the format code passed: 0 for CSV, 1 for
        // tab-separated, 2 for HTML.
        if (NotungOptions.output_table_of_homologs_csv) {
            File dl_f = NotungOptions.makeOutputFile(tree, operation_tag + "homologs.csv");
            PrintStream ps = new PrintStream(new FileOutputStream(dl_f));
            opts.report("Saving homolog table to csv file " + dl_f);
            tree.calculateHomologTable(opts, ps, 0);
            ps.close();
        }
        if (NotungOptions.output_table_of_homologs_tab) {
            File dl_f = NotungOptions.makeOutputFile(tree, operation_tag + "homologs.txt");
            PrintStream ps = new PrintStream(new FileOutputStream(dl_f));
            opts.report("Saving homolog table to tab file " + dl_f);
            tree.calculateHomologTable(opts, ps, 1);
            ps.close();
        }
        if (NotungOptions.output_table_of_homologs_html) {
            File dl_f = NotungOptions.makeOutputFile(tree, operation_tag + "homologs.html");
            PrintStream ps = new PrintStream(new FileOutputStream(dl_f));
            opts.report("Saving homolog table to html file " + dl_f);
            tree.calculateHomologTable(opts, ps, 2);
            ps.close();
        }
        if (opts.command_line_output_png) {
            // The image follows the loss-node option, so an earlier step that added loss nodes
            // does not show them when add_loss_nodes is off.
            if (opts.add_loss_nodes) {
                if (!opts.minimizeCombinedLosses()) {
                    tree.addLossNodes(opts);
                }
            } else {
                tree.removeLossNodes();
            }
            File png_file = NotungOptions.makeOutputFile(tree, operation_tag + "png");
            opts.report("Saving image to file " + png_file);
            ATVjframe.savePNGFromCommandLine(tree, png_file, annotationsString, operation_tag, opts);
        }
        if (opts.collapse_same_species_clades) {
            // Collapsing changes the tree in place, so any output after this point sees the
            // collapsed tree.
            tree.collapseIdentical();
            File collapsed_gene_file = NotungOptions.makeOutputFile(tree, "collapsed");
            TreeHelper.writeNHtree(tree, collapsed_gene_file, annotationsString, opts, "collapsed gene tree");
            String message = tree.getNumCollapsed();
            File collapse_details_f = NotungOptions.makeOutputFile(tree, "collapsedNodes.txt");
            PrintStream ps = new PrintStream(new FileOutputStream(collapse_details_f));
            opts.report("Saving numbers collapsed to file " + collapse_details_f);
            ps.println(message);
            ps.close();
        }

        // Leaf counts from this info feed the size histogram and the edge-weight histogram label.
        Tree.TreeInfo info = Tree.getTreeInfo(tree.new TreeInfo(), tree.getRoot(), 0, 0);
        if (NotungOptions.isBatch() && NotungOptions.ppod_stats && NotungOptions.report_batch_tree_size_histogram) {
            NotungOptions.batch_run_external_nodes_per_tree.add(new Double(info.real_external_nodes));
        }

        if (NotungOptions.isBatch() && NotungOptions.report_genome_content) {
            ((GNode) tree.getRoot()).countGenomeSize();
        }

        if (NotungOptions.isBatch() && tree.getTargetSpeciesTree() != null) {
            NotungOptions.countBatchRunOneToOneOrthologous(tree.hasAtMostOneGeneFromAnySpecies());
        }

        if (NotungOptions.ppod_stats && NotungOptions.output_edge_weight_histograms) {
            Vector edge_weights = tree.getInternalSortedEdgeWeights();
            if (edge_weights.size() >= 1) {
                String message = "\n";
                message += Histogram.makeHistogram(null, edge_weights, null, 20, 40, opts,
                        true, NotungOptions.batch_run_percentage_weak_edges, null, false, new Double(info.real_external_nodes), tree.getName(), false);
                message += "\n";
                Double log_thresh = new Double(0);
                // A zero threshold maps to a log threshold of 0, since log10(0) would be negative
                // infinity.
                if (opts.getThreshold() != 0) {
                    log_thresh = new Double(Math.log(opts.getThreshold()) / Math.log(10));
                }
                message += Histogram.makeHistogram("Log10 Edge Weights", Tree.takeLogOfVector(edge_weights),
                        null, 20, 40, opts, true, null, log_thresh, false, null, null, true);
                File dl_f = NotungOptions.makeOutputFile(tree, operation_tag + "edgeweights.txt");
                PrintStream ps = new PrintStream(new FileOutputStream(dl_f));
                opts.report("Saving edge weight histogram to file " + dl_f);
                ps.println(message);
                ps.close();
                opts.report(message);
            }
        }

        if (NotungOptions.isBatch() && NotungOptions.output_edge_weight_histogram_for_entire_run) {
            Vector edge_weights = tree.getInternalSortedEdgeWeights();
            if (edge_weights.size() >= 1) {
                NotungOptions.batch_run_edge_weights.addAll(edge_weights);
            }
        }

        if (NotungOptions.isBatch() && NotungOptions.ppod_stats && NotungOptions.report_rooting_scores) {
            // These batch arrays are indexed by the species tree's external node count, so they
            // must be longer than the largest species tree in the run.
            int species = tree.getTargetSpeciesTree().external_nodes_;
            NotungOptions.rememberOptimalNumberOfRoots(species, tree.number_of_optimal_roots);
            if (tree.number_of_optimal_roots > 1) {
                NotungOptions.batch_run_multiple_optimal_roots_species_counts[species]++;
                if (NotungOptions.batch_run_multiple_optimal_roots_tree_names[species] == null) {
                    NotungOptions.batch_run_multiple_optimal_roots_tree_names[species] = new Vector();
                }
                NotungOptions.batch_run_multiple_optimal_roots_tree_names[species].add(tree.getName());
                NotungOptions.batch_run_total_number_of_trees_with_multiple_optimal_roots++;
            } else {
                // Technically, this assumes that there's at least one optimal rooting.
                NotungOptions.batch_run_single_optimal_root_species_counts[species]++;
                NotungOptions.batch_run_total_number_of_trees_with_one_optimal_root++;
            }
        }
    }

    /**
     * One tied cheapest choice at a species node for one incoming copy count: the events charged
     * there, their cost, and out, the copy count sent to each child. out is what dynamicAscend2
     * uses to look up the children's history counts.
     */
    static class AlternateSolution {

        int rank; //solution number
        int numDuplications;
        int numLosses;
        int numTransfers;
        double dlCosts;
        //copies passed down to each child
        int out;

        @Override
        public String toString() {
            return "Solution: " + rank + ", dups: " + numDuplications + ", losses: " + numLosses + ", cost: " + dlCosts;
        }
    }
}
