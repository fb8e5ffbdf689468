import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.cmu.cs.compbio.notung.GraphCycleDetector;
import edu.cmu.cs.compbio.notung.NotungOptions;

import java.io.File;
import java.nio.file.Files;

import org.jgrapht.graph.DefaultDirectedGraph;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.SimpleGraph;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The transfer jobs of NotungApp (--infertransfers true), run through main. */
public class NotungAppTransferTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Rewrites g.nwk and s.nwk on each call; the species tree is always ((A,B)AB,(C,D)CD)R.
     */
    private String run(String gene, String... args) throws Exception {
        File g = new File(tmp.getRoot(), "g.nwk"), sp = new File(tmp.getRoot(), "s.nwk");
        Files.write(g.toPath(), gene.getBytes());
        Files.write(sp.toPath(), "((A,B)AB,(C,D)CD)R;".getBytes());
        String[] a = { "-g", g.getPath(), "-s", sp.getPath(), "--speciestag", "postfix", "--treeoutput", "nhx", "--outputdir",
                tmp.getRoot().getPath(), "--infertransfers", "true" };
        String[] all = new String[a.length + args.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(args, 0, all, a.length, args.length);
        return new NotungAppTest().run(all);
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath())).trim();
    }

    /**
     * Flags such as --multsols set statics that persist into later tests.
     */
    @After
    public void resetStatics() {
        NotungOptions.mult_opt_solutions = NotungOptions.cycle_debug = NotungOptions.minimize_combined_losses = false;
        NotungOptions.MOS_output = 1;
        NotungOptions.check_cycles = NotungOptions.check_cycles_tofigh = false;
    }

    @Test
    public void aTransferCheaperThanADuplicationAndLosses() throws Exception {
        // by hand: D/L puts y at R, a duplication at the root with 3 losses: 4.5; a transfer from A
        // to CD (x moved) lets y sit at A below a speciation at AB: 3.0.
        String out = run("((g1_A,(g2_C,g3_D)x)y,g4_B);", "--reconcile");
        // These runs put a duplication at 1.5, a loss at 1.0 and a transfer at 3.0: the D/L
        // history is 1.5 + 3 × 1.0 = 4.5, against 3.0 for one transfer.
        assertTrue(out, out.contains("Reconciled: 0 duplications, 1 transfers and 0 losses, DTL score is 3.0"));
        assertTrue(out, out.contains("Summary: Candidate solutions: 1, Feasible solutions: 1, Saved solutions: 1"));
        assertEquals("((g1_A[&&NHX:S=A],(g2_C[&&NHX:S=C],g3_D[&&NHX:S=D])x[&&NHX:S=CD:D=N:TR=Y])y[&&NHX:S=A:D=N],g4_B[&&NHX:S=B])"
                + "[&&NHX:S=AB:D=N];", read("g.nwk.reconciled.nhx"));
    }

    @Test
    public void multipleSolutionsSkipTheTemporallyInconsistentOne() throws Exception {
        // Both score 9.0. The first moves g2 and g6 from B to C, then (g3,g4) from B to CD below them:
        // after AB (B's parent), before CD, yet after transfers that came after CD: a cycle. The
        // second has 2 duplications at CD, a transfer CD->B and 3 losses.
        String gene = "(g1_A,(g2_C,(((g3_C,g4_D),g5_B),g6_C)));";
        String out = run(gene, "--reconcile", "--multsols", "5");
        assertTrue(out, out.contains("Candidate optimal solutions: 2\nChecking for temporal consistency\n"
                + "Temporally consistent optimal solutions: 1\nSolution 0:  2 duplications, 1 transfers and 3 losses; score is 9.0."));
        assertTrue(out, out.contains("Summary: Candidate solutions: 2, Feasible solutions: 1, Saved solutions: 1"));
        assertTrue(read("g.nwk.reconciled.0.nhx").contains("g5_B[&&NHX:S=B:TR=Y])[&&NHX:S=CD:D=N]"));
        // The inconsistent solution is not written, so only index 0 exists.
        assertFalse(new File(tmp.getRoot(), "g.nwk.reconciled.1.nhx").exists());
        // the other two cycle detectors find the same cycle
        for (String detector : new String[] { "--checkcycles", "--checkcyclestofigh" }) {
            // --nocyclecheck turns off the default detector so that the named one runs alone.
            out = run(gene, "--reconcile", "--multsols", "5", "--nocyclecheck", detector);
            assertTrue(out, out.contains("Temporally consistent optimal solutions: 1\n"));
        }
        // four species each joined to the others by a transfer and by time edges both ways: the
        // cycles of these undirected edges alone fix no order, so they are no cycle in time
        DefaultDirectedGraph<String, DefaultEdge> time = new DefaultDirectedGraph<String, DefaultEdge>(DefaultEdge.class);
        SimpleGraph<String, DefaultEdge> pairs = new SimpleGraph<String, DefaultEdge>(DefaultEdge.class);
        String[] species = { "A", "B", "C", "D" };
        for (String a : species) {
            time.addVertex(a);
            pairs.addVertex(a);
        }
        for (int i = 0; i < species.length; i++) {
            for (int j = i + 1; j < species.length; j++) {
                time.addEdge(species[i], species[j]);
                time.addEdge(species[j], species[i]);
                pairs.addEdge(species[i], species[j]);
            }
        }
        // Edges both ways between every pair, all matched by undirected pair edges, must not count
        // as a cycle.
        assertFalse(new GraphCycleDetector<String, DefaultEdge>(time, pairs).CycleDetect());
        // With the debug flag the inconsistent solution is written as "_cycle", and solution 1 is
        // written too.
        run(gene, "--reconcile", "--multsols", "5", "--temporal-inconsistency-debug");
        assertTrue(read("g.nwk.reconciled.0_cycle.nhx").contains("(g3_C[&&NHX:S=C],g4_D[&&NHX:S=D])[&&NHX:S=CD:D=N:TR=Y]"));
        assertTrue(new File(tmp.getRoot(), "g.nwk.reconciled.1.nhx").exists());
    }

    @Test
    public void rootingWithTransfersFirstMakesTheTreeBinary() throws Exception {
        String out = run("(g4_B,g1_A,(g2_C,g3_D));", "--root");
        // The unrooted three-way root is rooted with transfers before the score is reported.
        assertTrue(out, out.contains("Reconciled: 0 duplications, 1 transfers and 0 losses, DTL score is 3.0\nRooting gene tree"));
        // the best rootings (6.0) have no temporally consistent solution: the one written scores 6.5
        out = run("(((g1_A,(g2_C,g3_D)),g4_B),((g5_C,(g6_A,g7_B)),g8_D));", "--root");
        assertTrue(out, out.contains("DTL score is 6.5\nSaving rooted gene tree to file"));
        // 1.5 + 3.0 + 2 × 1.0 = 6.5.
        assertTrue(out, out.contains(" Has: 1 duplications, 1 transfers and 2 losses, D/T/L score is 6.5"));
    }

    @Test
    public void transferCommandLineChecks() throws Exception {
        assertTrue(run("(g1_A,g2_B);", "--root", "--multsols", "2").contains(
                "Command Line Error: \nThe multsol flag only works with reconciliation"));
        assertTrue(run("(g1_A,g2_B);", "--reconcile", "--multsols", "2", "--infertransfers", "false").contains(
                "Command Line Error: \nThe --multsols option is only used with --infertransfers"));
        assertTrue(run("(g1_A,g2_B);", "--reconcile", "--exact-losses").contains(
                "Command Line Error: \nThe exact loss function is not supported with transfer inference"));
    }
}
