/*
 * These tests run NotungApp.main in-process through run, which sends stdout and stderr into one
 * buffer and restores both streams even if main throws; other test classes call run too. Input
 * files and output directories live in a TemporaryFolder, and the tests check printed messages and
 * the exact text of written trees. The help pass exits the JVM, so that test starts a separate
 * java process instead.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The jobs of NotungApp's command line, run through main as the program runs them. */
public class NotungAppTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    String file(String name, String text) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), text.getBytes());
        return f.getPath();
    }

    /** Runs main and returns what it printed on stdout and stderr. */
    static String run(String... args) {
        // Keeps the original streams so that the finally block can put them back.
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush makes sure every line printed has reached buf by the time it is read.
        System.setOut(new PrintStream(buf, true));
        System.setErr(new PrintStream(buf, true));
        try {
            NotungApp.main(args);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return buf.toString();
    }

    /**
     * The trim removes the trailing newline that ends each written tree.
     */
    String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath())).trim();
    }

    @Test
    public void helpPrintsUsageAndOptionsThenExits() throws Exception {
        // The help pass ends with System.exit(1), so it runs in its own process.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "NotungApp", "-h").redirectErrorStream(true).start();
        // Reading to the end waits until the child closes its output; waitFor then returns its
        // exit status, 1 for help.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(1, p.waitFor());
        assertTrue(out, out.contains("Usage: java -jar Notung-"));
        assertTrue(out, out.contains("--speciestag") && out.contains("postfix: gene1_mus"));
    }

    @Test
    public void helpCutsAWordLongerThanALine() {
        Arguments help = new Arguments();
        // The path is 80 characters long, too long for any line, so the help cuts it after 70
        // characters and puts the last 10 on the next indented line. The description also gains a
        // capital first letter and a final period.
        String path = "/data/" + "d".repeat(74);
        help.add("outputdir", "dir", "files go to " + path);
        assertTrue(help.getHelp(), help.getHelp().endsWith("\n        Files go to\n        " + path.substring(0, 70)
                + "\n        " + path.substring(70) + ".\n"));
    }

    @Test
    public void reconcileCountsEventsAndWritesTheTree() throws Exception {
        // by hand: (x,(musb,rat1)) and the root map to R with a child at R: 2 duplications;
        // losses: RD below x, MB beside (rat2,dros1), bov beside musb, dros beside rat1: 4.
        String g = file("g.nwk", "(((musa:1,bova:2)x:1,(musb,rat1)):1,(rat2,dros1)[&&NHX:B=90]);");
        String s = file("s.nwk", "((mus,bov)MB,(rat,dros)RD)R;");
        // Prefix tagging takes the species from the start of each gene name, for example musa →
        // mus. The score is 2×2 for the duplications plus 4×0.5 for the losses, which gives 6.0.
        String out = run("-g", g, "-s", s, "--reconcile", "--speciestag", "prefix", "--treeoutput", "nhx",
                "--costdup", "2", "--costloss", "0.5", "--outputdir", tmp.getRoot().getPath());
        assertTrue(out, out.contains("2 duplications and 4 losses, D/L score is 6.0"));
        // Each loss appears as a leaf marked *LOST, and the B=90 tag of the input node is kept on
        // its node.
        assertEquals("((((musa:1.0[&&NHX:S=mus],bova:2.0[&&NHX:S=bov])x:1.0[&&NHX:S=MB:D=N],RD*LOST[&&NHX:S=RD])[&&NHX:S=R:D=N],"
                + "((musb[&&NHX:S=mus],bov*LOST[&&NHX:S=bov])[&&NHX:S=MB:D=N],(rat1[&&NHX:S=rat],dros*LOST[&&NHX:S=dros])[&&NHX:S=RD:D=N])"
                + "[&&NHX:S=R:D=N]):1.0[&&NHX:S=R:D=Y],((rat2[&&NHX:S=rat],dros1[&&NHX:S=dros])[&&NHX:S=RD:D=N:B=90.0],MB*LOST[&&NHX:S=MB])"
                + "[&&NHX:S=R:D=N])[&&NHX:S=R:D=Y];", read("g.nwk.reconciled.nhx"));
        // --nolosses leaves out the LOST leaves, and newick output drops every NHX tag.
        run("-g", g, "-s", s, "--reconcile", "--nolosses", "--treeoutput", "newick", "--outputdir", tmp.getRoot().getPath());
        assertEquals("(((musa:1.0,bova:2.0)x:1.0,(musb,rat1)):1.0,(rat2,dros1));", read("g.nwk.reconciled.nwk"));
    }

    @Test
    public void errorsAreReportedAsMessages() throws Exception {
        String s = file("s.nwk", "((A,B),C);");
        // Postfix tagging reads X from b_X, and X is absent from the species tree, so both lists
        // name it.
        String out = run("-g", file("g.nwk", "((a_A,b_X),c_C);"), "-s", s, "--reconcile", "--speciestag", "postfix");
        assertTrue(out, out.contains("Error when reconciling species and gene trees: \n"
                + "The following genes cannot be matched to species in the species tree:\n - b_X\n"
                + "The following species cannot be found in the species tree:\n - X\n"));
        out = run("-g", new File(tmp.getRoot(), "none.nwk").getPath(), "-s", s, "--reconcile");
        assertTrue(out, out.contains("Error reading or writing file:\nNo such file: "));
        out = run("-g", s, "-s", s, "--reconcile", "--costloss", "x");
        assertTrue(out, out.contains("Command Line Error: \nThe argument --costloss must be used with a valid number."));
        out = run("-g", s, "-s", s, "--reconcile", "--speciestag", "pre");
        assertTrue(out, out.contains("Command Line Error: \npre is not a valid argument for the tag --speciestag."));
        // Errors appear as messages only, without stack trace lines.
        assertFalse(out, out.contains("\tat "));
    }

    @Test
    public void generationPairJoinsTheParserOfPart003() throws Exception {
        // Gene names tag species after the underscore, and the inner labels P0 and P1 are kept in
        // the written tree.
        String g = file("sim.notung.genetree", "((P2_H2,P3_H3)P1,P4_H3)P0;\n");
        String s = file("sim.notung.speciestree", "((H2,H3)H1,H4)H0;\n");
        run("-g", g, "-s", s, "--reconcile", "--speciestag", "postfix", "--treeoutput", "nhx", "--outputdir", tmp.getRoot().getPath());
        // the pattern of NotungRangerDTLParserMain (003_part)
        Matcher m = Pattern.compile("\\)(P[0-9]+)(:[0-9\\.]+)?\\[&&NHX:S=(H[0-9]+)").matcher(read("sim.notung.genetree.reconciled.nhx"));
        StringBuilder found = new StringBuilder();
        while (m.find()) {
            found.append(m.group(1)).append('=').append(m.group(3)).append(' ');
        }
        // Both inner gene nodes map to species H1.
        assertEquals("P1=H1 P0=H1 ", found.toString());
    }
}
