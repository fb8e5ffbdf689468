package edu.cmu.cs.compbio.notung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.cmu.cs.compbio.notung.throwables.MalformedTreeException;

import forester.tree.Node;
import forester.tree.Tree;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules the reconcile job rests on: species tags, LCA mapping, loss placement, the writer. */
public class NotungTreeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    Tree tree(String text, boolean gene) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), text.getBytes());
        PreTree p = new PreTree(f.getPath(), new NotungOptions(), gene, false);
        p.readTree(false);
        return p.tree;
    }

    private Tree reconciled(String gene, String species, int tag, boolean losses) throws Exception {
        NotungOptions opts = new NotungOptions();
        opts.species_tag = tag;
        opts.add_loss_nodes = losses;
        Tree g = tree(gene, true);
        g.setTargetSpeciesTree(tree(species, false));
        NotungTree.reconcileGeneTree(g, opts, true);
        return g;
    }

    private static String nhx(Tree t) {
        return t.toNewHampshire(true, new NotungOptions());
    }

    @Test
    public void speciesTagsAndTheirGuess() throws Exception {
        Map<String, SNode> sp = new HashMap<String, SNode>();
        sp.put("mus", null);
        sp.put("musculus", null);
        Node n = new Node();
        n.setSeqName("musculus_gene_1_hs");
        n.setSpecies("rat");
        assertEquals("musculus", NotungTree.speciesOf(n, 1, sp));
        assertEquals("hs", NotungTree.speciesOf(n, 2, sp));
        assertEquals("rat", NotungTree.speciesOf(n, 4, sp));
        assertEquals(4, tree("(a[&&NHX:S=x],b_y[&&NHX:S=y]);", true).guessLocationOfSpeciesTag());
        assertEquals(2, tree("(a_x,b_y);", true).guessLocationOfSpeciesTag());
        assertEquals(1, tree("(a_x,by);", true).guessLocationOfSpeciesTag());
    }

    @Test
    public void lcaMappingAndDuplications() throws Exception {
        Tree s = tree("(((a,b)AB,c)ABC,d)R;", false);
        SNode ab = (SNode) s.getRoot().getChild1().getChild1(), d = (SNode) s.getRoot().getChild2();
        assertSame(s.getRoot(), NotungTree.compute_lca(ab.getLeft(), d, false));
        assertSame(ab, NotungTree.compute_lca(ab, ab.getRight(), false));
        assertSame(d, NotungTree.compute_lca(null, d, true));
        // (a,b) maps to AB; ((a,b),a) to AB with a child at AB: a duplication; (..,c) to ABC
        Tree g = reconciled("(((a1,b1),a2),c1);", "(((a,b)AB,c)ABC,d)R;", 1, false);
        GNode root = (GNode) g.getRoot(), dup = root.getLeft();
        assertEquals("ABC", root.getSpeciesLabel().getSeqName());
        assertEquals("AB", dup.getSpeciesLabel().getSeqName());
        assertTrue(dup.isDuplication());
        assertFalse(root.isDuplication() || dup.getLeft().isDuplication());
        assertEquals(1, g.getNumberOfDups());
        assertEquals(1, g.getNumberOfLosses()); // b below the duplication
        assertEquals(2.5, g.getCost(), 1e-9);
    }

    @Test
    public void lossLeavesSitOnTheSkippedLineages() throws Exception {
        Tree g = reconciled("((a1,c1),(a2,d1));", "(((a,b)AB,c)ABC,d)R;", 1, true);
        // a1 under ABC skips b, ABC below the duplication at R skips d, a2 under R skips b and c
        assertEquals("((((a1[&&NHX:S=a],b*LOST[&&NHX:S=b])[&&NHX:S=AB:D=N],c1[&&NHX:S=c])[&&NHX:S=ABC:D=N],d*LOST[&&NHX:S=d])"
                + "[&&NHX:S=R:D=N],"
                + "(((a2[&&NHX:S=a],b*LOST[&&NHX:S=b])[&&NHX:S=AB:D=N],c*LOST[&&NHX:S=c])[&&NHX:S=ABC:D=N],d1[&&NHX:S=d])"
                + "[&&NHX:S=R:D=N])[&&NHX:S=R:D=Y];", nhx(g));
        assertEquals(4, g.getNumberOfLosses());
        String before = nhx(g);
        g.addLossNodes(new NotungOptions());
        assertEquals(before, nhx(g));
        g.removeLossNodes();
        assertEquals("((a1,c1),(a2,d1));", g.toNewHampshire(false, null));
        assertEquals(4, g.external_nodes_);
    }

    @Test
    public void readerAndWriterKeepNamesLengthsTagsAndPolytomies() throws Exception {
        Tree t = tree(" ( 'a b':0.5[&&NHX:S=x:B=70] ,(c,d,e)n:2)r[comment];", true);
        assertFalse(t.isCompletelyBinary());
        assertEquals("('a b':0.5[&&NHX:S=x:B=70.0],(c,d,e)n:2.0[&&NHX:D=N])r[&&NHX:D=N];", nhx(t));
        assertEquals("('a b':0.5,(c,d,e)n:2.0)r;", t.toNewHampshire(false, null));
        assertTrue(tree("(a,(b,c));", true).isCompletelyBinary());
        assertEquals("((a,b),c);", tree("((a,b),c);", true).toNewHampshire(false, null));
        for (String bad : new String[] { "((a,b);", "(a,b):x;", "((a),b);", "(a,b)c d;" }) {
            try {
                tree(bad, true);
                fail(bad);
            } catch (MalformedTreeException e) {
            }
        }
    }
}
