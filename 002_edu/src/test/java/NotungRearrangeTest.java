import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.cmu.cs.compbio.notung.GNode;
import edu.cmu.cs.compbio.notung.NotungOptions;

import forester.tree.Tree;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** --rearrange of weak edges, --resolve of polytomies and non-binary gene trees under --reconcile. */
public class NotungRearrangeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void absoluteThresholdAgain() {
        NotungOptions.threshold_is_percentage = false;
    }

    /** Runs NotungApp on the gene tree (file name.nwk) against ((A,B)AB,(C,D)CD)R with postfix tags, Newick output. */
    private String run(String name, String gene, String... flags) throws Exception {
        File g = new File(tmp.getRoot(), name + ".nwk"), s = new File(tmp.getRoot(), "s.nwk");
        Files.write(g.toPath(), gene.getBytes());
        Files.write(s.toPath(), "((A,B)AB,(C,D)CD)R;".getBytes());
        String[] args = { "-g", g.getPath(), "-s", s.getPath(), "--speciestag", "postfix", "--treeoutput", "newick",
                "--outputdir", tmp.getRoot().getPath() };
        String[] all = new String[args.length + flags.length];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(flags, 0, all, args.length, flags.length);
        return NotungAppTest.run(all);
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath())).trim();
    }

    @Test
    public void rearrangeContractsAWeakEdgeAndSavesADuplication() throws Exception {
        // by hand: (a,c) maps to R, so ((a,c),b) and the root are duplications: 2 D, 6 L, 9.0.
        // The edge of weight 50 is under 60% of 100: ((a,b),c) keeps only the root's duplication,
        // with losses D (beside c), and C and AB (beside d): 1.5 + 3 = 4.5.
        String out = run("w", "(((a_A,c_C)50,b_B)100,d_D);", "--rearrange", "--threshold", "60%", "--edgeweights", "name");
        assertTrue(out, out.contains("Reconciled: 2 duplications and 6 losses, D/L score is 9.0\nRearranging gene tree\n With --threshold 60.0"));
        assertTrue(out, out.contains(" 1 optimal histories found, reporting up to 1 of them."));
        assertTrue(out, out.contains(" Has 1 duplications and 3 losses, Event Score is 4.5"));
        assertEquals("(((a_A,b_B),(c_C,D*LOST))100,((d_D,C*LOST),AB*LOST));", read("w.nwk.rearrange.0.nwk"));
        out = run("w", "(((a_A,c_C)50,b_B)100,d_D);", "--rearrange");
        assertTrue(out, out.contains("Command Line Error: \nYou have to set a threshold using the --threshold"));
    }

    @Test
    public void resolveWritesEachTiedResolution() throws Exception {
        // by hand, with --costdup 1 --costloss 0.5: ((a1,a2),(c1,c2)) has 2 D and 2 L (B, D), and
        // ((a1,c1),(a2,c2)) 1 D and 4 L: both 3.0; every other resolution costs more.
        String out = run("p", "(a1_A,c1_C,a2_A,c2_C);", "--resolve", "--costdup", "1", "--costloss", "0.5", "--maxtrees", "5");
        assertTrue(out, out.contains(" 2 optimal histories found, reporting up to 5 of them."));
        assertTrue(out, out.contains(" Has 2 duplications and 2 losses, Event Score is 3.0"));
        assertTrue(out, out.contains(" Has 1 duplications and 4 losses, Event Score is 3.0"));
        assertEquals("(((a1_A,a2_A),B*LOST),((c1_C,c2_C),D*LOST));", read("p.nwk.resolve.0.nwk"));
        assertEquals("(((a1_A,B*LOST),(c1_C,D*LOST)),((a2_A,B*LOST),(c2_C,D*LOST)));", read("p.nwk.resolve.1.nwk"));
        assertFalse(new File(tmp.getRoot(), "p.nwk.resolve.2.nwk").exists());
    }

    @Test
    public void reconcileOfAPolytomyScoresItsResolutionsAndKeepsIt() throws Exception {
        String out = run("p", "(a1_A,c1_C,a2_A,c2_C);", "--reconcile", "--costdup", "1", "--costloss", "0.5", "--maxtrees", "5");
        assertTrue(out, out.contains(" 2 optimal histories found"));
        assertTrue(out, out.contains(" Has 2 duplications and 2 losses, Event Score is 3.0"));
        // the resolving nodes stay pseudo-nodes, so the polytomy is written as it was read
        assertEquals("((a1_A,a2_A,B*LOST),(c1_C,c2_C,D*LOST));", read("p.nwk.reconciled.0.nwk"));
        assertTrue(new File(tmp.getRoot(), "p.nwk.reconciled.1.nwk").exists());
    }

    @Test
    public void weakEdgesAndTheirWeights() {
        NotungOptions opts = new NotungOptions();
        opts.setThreshold(60);
        GNode root = new GNode(), n = new GNode(), leaf = new GNode(), pseudo = new GNode();
        root.setChild1(n);
        root.setChild2(leaf);
        n.setChild1(pseudo);
        pseudo.setPseudoNode(true);
        pseudo.setChild1(new GNode());
        pseudo.setChild2(new GNode());
        n.setChild2(new GNode());
        Tree t = new Tree();
        t.setRoot(root);
        t.adjustValues();
        root.setBootstrap(10);
        n.setBootstrap(50);
        leaf.setBootstrap(1);
        assertTrue(n.isWeak(opts));
        assertFalse("the root has no edge", root.isWeak(opts));
        assertFalse("leaves are never weak", leaf.isWeak(opts));
        assertTrue("a pseudo-node has no weight and is weak", pseudo.isWeak(opts));
        opts.resolve_polytomies = true;
        assertFalse("resolving contracts only polytomies", n.isWeak(opts));
        assertTrue(pseudo.isWeak(opts));
        opts.resolve_polytomies = false;
        n.setBootstrap(-99);
        assertFalse("no weight: strong", n.isWeak(opts));
        n.setBootstrap(80);
        opts.threshold_percentage = 0.5;
        assertEquals("half of the largest internal edge", 40, t.calculatePercentageThreshold(opts), 0);
    }

    @Test
    public void historiesOfTwoComponentsCombine() throws Exception {
        // each polytomy has the 2 tied resolutions above: 2 x 2 distinct histories, all 7.0
        String out = run("q", "((a1_A,c1_C,a2_A,c2_C),(a3_A,c3_C,a4_A,c4_C));", "--resolve", "--costdup", "1", "--costloss", "0.5",
                "--maxtrees", "9", "--nolosses");
        assertTrue(out, out.contains(" 4 optimal histories found"));
        Set<String> trees = new HashSet<String>();
        for (int i = 0; i < 4; i++) {
            trees.add(read("q.nwk.resolve." + i + ".nwk"));
        }
        assertEquals(4, trees.size());
        assertEquals(4, out.split("Event Score is 7.0").length - 1);
    }

    @Test
    public void rearrangingIsResolvingTheTreeWithWeakEdgesContracted() throws Exception {
        // weak (under 50): 10, 20, 30, 40; the strong 90 and 95 keep their clades, and the weak
        // 30 inside 95 is a component of its own
        String out = run("n", "(((a_A,b_B)90,(c_C,d_D)10)20,(((a2_A,c2_C)30,b2_B)95,d2_D)40);", "--rearrange", "--threshold", "50", "--nolosses");
        String contracted = run("c", "((a_A,b_B),c_C,d_D,(a2_A,c2_C,b2_B),d2_D);", "--resolve", "--nolosses");
        String score = " Has 2 duplications and 1 losses, Event Score is 4.0";
        assertTrue(out, out.contains(score) && contracted.contains(score));
        assertEquals("(((a2_A,b2_B),c2_C)95,((a_A,b_B)90,(c_C,(d_D,d2_D))));", read("n.nwk.rearrange.0.nwk"));
        assertEquals(read("n.nwk.rearrange.0.nwk").replaceAll("\\)9[05]", ")"), read("c.nwk.resolve.0.nwk"));
    }
}
