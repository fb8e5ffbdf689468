package edu.cmu.cs.compbio.notung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import forester.tree.Node;
import forester.tree.Tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/** The rules of the transfer jobs: the DTL table and its solutions, the temporal (cycle) check. */
public class TransferTest {
    private NotungTreeTest trees = new NotungTreeTest();
    private Tree species;
    private Map<String, SNode> sp = new HashMap<String, SNode>();
    private NotungOptions opts;

    /** The gene tree reconciled with transfers against ((A,B)AB,(C,D)CD)R (names in sp). */
    private Tree reconciled(String gene, double cTrans) throws Exception {
        if (species == null) {
            trees.tmp.create();
            species = trees.tree("((A,B)AB,(C,D)CD)R;", false);
            ArrayList<Node> all = new ArrayList<Node>();
            species.getRoot().NodeInlineOrder(all);
            for (Node n : all) {
                sp.put(n.getSeqName(), (SNode) n);
            }
        }
        opts = new NotungOptions();
        opts.species_tag = 2;
        opts.cTrans = cTrans;
        opts.setInferTransfers(true);
        Tree g = trees.tree(gene, true);
        g.setTargetSpeciesTree(species);
        NotungTree.reconcileGeneTree(g, opts, true);
        return g;
    }

    @After
    public void resetStatics() {
        trees.tmp.delete();
        NotungOptions.check_cycles = NotungOptions.check_cycles_tofigh = NotungOptions.output_entire_run_transfer_highway = false;
        NotungOptions.transferCountBetweenSp = null;
        NotungOptions.snode_to_colid.clear();
    }

    @Test
    public void eventsAndLossesOfALabelling() throws Exception {
        reconciled("(a_A,b_B);", 3);
        SNode a = sp.get("A"), b = sp.get("B"), c = sp.get("C"), ab = sp.get("AB"), cd = sp.get("CD"), r = sp.get("R");
        assertEquals('S', NotungTree.event(r, a, cd));
        assertEquals(1, NotungTree.lossCount('S', r, a, cd));
        assertEquals('D', NotungTree.event(ab, a, ab));
        assertEquals(1, NotungTree.lossCount('D', ab, a, ab));
        assertEquals('D', NotungTree.event(r, a, b));
        assertEquals('R', NotungTree.event(a, a, cd));
        assertEquals('L', NotungTree.event(a, c, a));
        assertEquals(0, NotungTree.lossCount('L', a, c, a));
        assertEquals(0, NotungTree.event(a, ab, c));
        assertEquals(0, NotungTree.event(a, a, r));
    }

    @Test
    public void dtlTableAndTheEnumerationOfOptimalSolutions() throws Exception {
        // y at AB: the transfer A->CD (3); at R: x at CD with g1 moved to A, g4 one loss below R (4);
        // at A: y's transfer and g4 moved to B (6).
        Tree g = reconciled("((g1_A,(g2_C,g3_D)x)y,g4_B);", 3);
        GNode root = (GNode) g.getRoot();
        assertEquals(3.0, root.totalNumbers.get(sp.get("AB")), 0);
        assertEquals(4.0, root.totalNumbers.get(sp.get("R")), 0);
        assertEquals(6.0, root.totalNumbers.get(sp.get("A")), 0);
        assertEquals(1, g.bestLabels.size());
        assertEquals(1, g.multipleSolutions);
        // a cherry in A and C: a transfer either way (1.5) beats a speciation at R with 2 losses
        g = reconciled("(g1_A,g2_C);", 1.5);
        root = (GNode) g.getRoot();
        assertEquals(2, g.multipleSolutions);
        assertEquals(sp.get("A"), g.bestLabels.get(0).getcLabel());
        assertEquals(sp.get("C"), g.bestLabels.get(1).getcLabel());
        assertEquals(2, g.bestLabels.get(0).getNset().size());
        assertTrue(root.getRight().isTransfer());
        assertEquals(1.5, g.getCost(), 0);
        assertTrue(root.nextAvailableSolution(g, sp.get("A"), g.bestLabels.get(0).getNset(), false));
        assertEquals(1, g.currentLabel);
        root.unMapTraceBack(sp.get("C"), g.bestLabels.get(1).getNset(), g, opts);
        assertTrue(root.getLeft().isTransfer() && !root.getRight().isTransfer());
        assertEquals(1, g.getNumberOfTransfers());
        assertFalse(root.nextAvailableSolution(g, sp.get("C"), g.bestLabels.get(1).getNset(), false));
        root.resetMOSTracker();
        assertEquals(sp.get("A"), root.getLeft().getSpeciesLabel());
    }

    @Test
    public void temporalConsistencyByEveryDetector() throws Exception {
        for (int k = 0; k < 3; k++) {
            NotungOptions.check_cycles = k == 1;
            NotungOptions.check_cycles_tofigh = k == 2;
            // A->CD lies after AB and before CD; C->AB after CD and before AB: no timing fits.
            assertTrue(reconciled("(((g1_A,(g2_C,g3_D)),g4_B),((g5_C,(g6_A,g7_B)),g8_D));", 3).cycle_mar2012);
            assertFalse(reconciled("((g1_A,(g2_C,g3_D)),g4_B);", 3).cycle_mar2012);
        }
    }

    @Test
    public void validSolutionsAndTransferHighways() throws Exception {
        // the solutions of the --multsols job: the first is inconsistent
        Tree g = reconciled("(g1_A,(g2_C,(((g3_C,g4_D),g5_B),g6_C)));", 3);
        assertTrue(g.cycle_mar2012);
        assertTrue(NotungTree.atLeastOneValidSolution(g, opts));
        assertFalse(g.cycle_mar2012);
        assertEquals(1, g.getNumberOfTransfers());
        Tree bad = reconciled("(((g1_A,(g2_C,g3_D)),g4_B),((g5_C,(g6_A,g7_B)),g8_D));", 3);
        assertFalse(NotungTree.atLeastOneValidSolution(bad, opts));
        NotungOptions.output_entire_run_transfer_highway = true;
        NotungOptions.transferCountBetweenSp = new int[7][7];
        String[] order = { "A", "AB", "B", "R", "C", "CD", "D" };
        for (int i = 0; i < order.length; i++) {
            NotungOptions.snode_to_colid.put(order[i], i);
        }
        NotungTree.checkAllSolutions(g, opts);
        assertEquals(1, g.feasibleSolutions);
        // only the consistent solution counts: its one transfer CD->B
        assertEquals(1, NotungOptions.transferCountBetweenSp[5][2]);
        int sum = 0;
        for (int[] row : NotungOptions.transferCountBetweenSp) {
            for (int n : row) {
                sum += n;
            }
        }
        assertEquals(1, sum);
    }
}
