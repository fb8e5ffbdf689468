/*
 * These tests drive the program through NotungApp.main. Two runs are headless: they save PNG
 * images through NotungAppTest.run, then check pixel colours and the HTML image map. Two open the
 * GUI, and are skipped when there is no display: they press buttons and click the tree canvas
 * through NotungGuiTest's helpers, then read the tree, colours and annotation text back.
 * NotungOptions keeps its settings in static fields that outlive a run, so reset restores them and
 * disposes every window after each test; weakEdgesAndPrintPng also calls it between its two runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import edu.cmu.cs.compbio.notung.NotungOptions;

import forester.atv.ATVjframe;
import forester.tree.Node;
import forester.tree.Tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Annotate and Resolve tabs, and --savepng/--saveweakedgespng/--saveprintpng/--imagemapfile. */
public class NotungAnnotateResolvePngTest {
    /**
     * Each test gets a fresh folder; every input file and each --outputdir points into it, so the
     * outputs of different tests never mix.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Stays null until open finds a showing ATVjframe; the GUI tests read the tree and panels
     * through it.
     */
    private ATVjframe frame;
    /**
     * Six leaves, listed top to bottom as musa, bova, musb, rat1, rat2, dros1; clickRow's row
     * numbers follow this order. Inner labels 95, 60 and 80 act as edge weights when --edgeweights
     * name is given.
     */
    static final String GENE = "(((musa,bova)95,(musb,rat1)60),(rat2,dros1)80);";
    /** mice (blue): names with "mus"; rats (red): names with "rat" but rat1. */
    static final String ANNOTATIONS = "-16776961:::mice:::mus:::---\n-65536:::rats:::rat::::::rat1---\n";

    /**
     * Static options would otherwise leak into the next test, since it runs in the same JVM.
     */
    @After
    public void reset() throws Exception {
        NotungOptions.function = 1;
        NotungOptions.global_annotation_file = NotungOptions.global_annotation_string = NotungOptions.imagemap_info_file = null;
        NotungOptions.save_image_map = NotungOptions.weak_edges_for_png = NotungOptions.displayBootstrapInPng = false;
        NotungOptions.threshold_is_percentage = false;
        // Without this a later open could pick up a frame left showing by an earlier test.
        for (Window w : Window.getWindows()) {
            NotungGuiTest.dispose(w);
        }
    }

    /**
     * Writes text to a new file in the temporary folder and returns its path, ready to use as a
     * command-line argument.
     */
    private String file(String name, String text) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), text.getBytes());
        return f.getPath();
    }

    /** The colours in a leaf's label area that are neither white nor grey antialiasing. */
    private static boolean has(BufferedImage img, int[] r, Color c) {
        // Scans the half-open rectangle from (r[0], r[1]) to (r[2], r[3]), the x1,y1,x2,y2 order
        // of an image-map area. It returns true at the first pixel whose summed RGB distance from
        // c is under 60. For example, a pixel (20,20,230) against pure blue (0,0,255) gives
        // 20+20+25 = 65, which is no match.
        for (int x = r[0]; x < r[2]; x++) {
            for (int y = r[1]; y < r[3]; y++) {
                Color p = new Color(img.getRGB(x, y));
                if (Math.abs(p.getRed() - c.getRed()) + Math.abs(p.getGreen() - c.getGreen()) + Math.abs(p.getBlue() - c.getBlue()) < 60) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void savePngDrawsTheAnnotatedTreeAndWritesTheImageMap() throws Exception {
        // The image map file gives a link template with (id); the regex below reads each leaf's
        // name back from the query part of its link.
        String out = NotungAppTest.run("-g", file("g.nwk", GENE), "--savepng", "--annotationfile", file("a.txt", ANNOTATIONS),
                "--imagemapfile", file("m.txt", "# all but dros1\ngene: (id)\nlink: http://x.org/g?(id)\nspecies: none\n"),
                "--outputdir", tmp.getRoot().getPath());
        assertTrue(out, out.contains("Saving image map to file"));
        // The PNG is named after the gene file with .png added, and it is written to the output
        // directory.
        BufferedImage img = ImageIO.read(new File(tmp.getRoot(), "g.nwk.png"));
        assertEquals(800, img.getWidth());
        String html = new String(Files.readAllBytes(new File(tmp.getRoot(), "g.nwk.png.html").toPath()));
        assertTrue(html, html.contains("<img src=\"g.nwk.png\" usemap=\"#notung\""));
        // Captures an area's four coordinates and the word after the query mark, which is the leaf
        // name.
        Matcher m = Pattern.compile("coords=\"(\\d+),(\\d+),(\\d+),(\\d+)\" href=\"http://x.org/g\\?(\\w+)\"").matcher(html);
        String leaves = "";
        while (m.find()) {
            int[] r = { Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)) };
            String leaf = m.group(5);
            leaves += leaf + " ";
            // the label under each area: mice blue, rats red but rat1, the rest black
            Color c = leaf.startsWith("mus") ? Color.BLUE : leaf.startsWith("rat") && !leaf.equals("rat1") ? Color.RED : Color.BLACK;
            assertTrue(leaf, has(img, r, c));
            // A coloured label must contain no black at all; black labels skip this check.
            assertTrue(leaf, c == Color.BLACK || !has(img, r, Color.BLACK));
        }
        // The areas appear in the same top-to-bottom order as the leaves of GENE.
        assertEquals("musa bova musb rat1 rat2 dros1 ", leaves);
    }

    @Test
    public void weakEdgesAndPrintPng() throws Exception {
        String g = file("g.nwk", GENE);
        // With threshold 70 and weights taken from node names, only the 60 edge falls below the
        // threshold.
        NotungAppTest.run("-g", g, "--saveweakedgespng", "--threshold", "70", "--edgeweights", "name", "--outputdir", tmp.getRoot().getPath());
        BufferedImage img = ImageIO.read(new File(tmp.getRoot(), "g.nwk.png"));
        // the edge above (musb,rat1), weight 60 < 70, is red; the root's edges are black
        int y = 0;
        // Steps down the one-pixel column at x = 300 until the first red pixel.
        while (!has(img, new int[] { 300, y, 301, y + 1 }, Color.RED)) {
            y++;
        }
        // With a delta of 5, the first red row must lie between 95 and 105.
        assertEquals(y, 100, 5);
        // Clears the weak-edge flags so that the print run below draws a plain image.
        reset();
        // Writing into the subfolder p keeps the earlier g.nwk.png apart; the print image is 1600
        // wide, twice the 800 of --savepng.
        NotungAppTest.run("-g", g, "--saveprintpng", "--outputdir", tmp.newFolder("p").getPath());
        assertEquals(1600, ImageIO.read(new File(tmp.getRoot(), "p/g.nwk.png")).getWidth());
    }

    private void open(String gene, String... flags) throws Exception {
        // Under a headless JVM the test is skipped rather than failed.
        Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
        // Builds the arguments gene file, -s, species file, then the caller's flags.
        String[] args = new String[flags.length + 3];
        args[0] = file("gene.nwk", gene);
        args[1] = "-s";
        args[2] = file("species.nwk", "((mus,bov)MB,(rat,dros)RD)R;");
        System.arraycopy(flags, 0, args, 3, flags.length);
        NotungApp.main(args);
        // Polls up to 100 times, flushing the event queue before each scan of the frames, and
        // stops once a showing ATVjframe is found.
        for (int i = 0; i < 100 && frame == null; i++) {
            NotungGuiTest.flush();
            for (Frame f : Frame.getFrames()) {
                frame = f instanceof ATVjframe && f.isShowing() ? (ATVjframe) f : frame;
            }
        }
        assertNotNull(frame);
    }

    private Tree tree() {
        return frame.atvpanel.getATVgraphic().getTree();
    }

    /**
     * Lists, in leaf order, the names of the leaves that carry an annotation colour, separated by
     * spaces.
     */
    private String coloured() {
        String s = "";
        for (Object o : tree().getAllExternalNodes()) {
            s += ((Node) o).isAnnotated() ? ((Node) o).getSeqName() + " " : "";
        }
        return s.trim();
    }

    /** A click on the canvas at row i of the leaves (of n), at depth x (0 left, 1 right). */
    private void clickRow(final int i, final int n, final double x) throws Exception {
        final Component g = frame.atvpanel.getATVgraphic();
        NotungGuiTest.edt(new Runnable() {
            public void run() {
                // Row i maps to y = 15 + i*(h-30)/(n-1), so row 0 sits at 15 and row n-1 at h-15;
                // x runs from 20 to width-40. Example: with h = 330 and n = 6, row 4 is at 15 +
                // 4*300/5 = 255.
                g.dispatchEvent(new MouseEvent(g, MouseEvent.MOUSE_CLICKED, 0, 0,
                        (int) (20 + x * (g.getWidth() - 60)), 15 + i * (g.getHeight() - 30) / (n - 1), 1, false));
            }
        });
    }

    private AbstractButton button(String text) {
        return NotungGuiTest.find(frame.atvpanel, AbstractButton.class, text);
    }

    @Test
    public void annotateTabLoadsCreatesAndRemovesNodes() throws Exception {
        // musa and musb match "mus", rat2 matches "rat", rat1 is excluded, and bova and dros1
        // match nothing.
        open(GENE, "--annotationfile", file("a.txt", ANNOTATIONS));
        assertEquals("musa musb rat2", coloured());
        // New with an empty name: refused with its warning; then "flies" (green) for "dros"
        NotungGuiTest.click(button("New"));
        JDialog d = NotungGuiTest.dialog(AbstractButton.class, "Use this comma");
        NotungGuiTest.doClick(NotungGuiTest.find(d, AbstractButton.class, "OK"));
        NotungGuiTest.dispose(NotungGuiTest.dialog(JOptionPane.class, "<html>You have left a field empty"));
        final JDialog d2 = NotungGuiTest.dialog(AbstractButton.class, "Use this comma");
        NotungGuiTest.edt(new Runnable() {
            public void run() {
                // The names panel is the parent of the "Use this comma" button, and its parent is
                // the colour chooser. The chooser's second-to-last child holds the field for the
                // annotation's name.
                Container names = NotungGuiTest.find(d2, AbstractButton.class, "Use this comma").getParent(), chooser = names.getParent();
                ((JColorChooser) chooser).setColor(Color.GREEN);
                NotungGuiTest.find((Container) chooser.getComponent(chooser.getComponentCount() - 2), JTextField.class, null).setText("flies");
                NotungGuiTest.find(names, JTextField.class, null).setText("dros");
                NotungGuiTest.find(d2, AbstractButton.class, "OK").doClick();
            }
        });
        // Flushes the event queue so that the new annotation is applied to the leaves before they
        // are read.
        NotungGuiTest.flush();
        assertEquals("musa musb rat2 dros1", coloured());
        // rats selected, Remove Nodes, a click on rat2; Add Nodes, a click on the subtree (musb,rat1)
        final JList<?> list = NotungGuiTest.find(frame.atvpanel, JList.class, null);
        // Index 1 is rats, the second annotation in the list.
        NotungGuiTest.select(list, 1);
        NotungGuiTest.doClick(button("Remove Nodes"));
        // Row 4 at the right edge is the leaf rat2, so it loses the rats colour.
        clickRow(4, 6, 1);
        assertEquals("musa musb dros1", coloured());
        NotungGuiTest.doClick(button("Add Nodes"));
        // Row 3 at depth 0.8 falls inside the subtree (musb,rat1), so musb, leaf index 2, turns
        // red.
        clickRow(3, 6, 0.8);
        assertEquals(Color.RED, ((Node) tree().getAllExternalNodes().get(2)).getColor());
        assertEquals("-16776961:::mice:::mus:::---" + "-65536:::rats:::rat:::musb:::rat2---" + "-16711936:::flies:::dros:::---",
                frame.atvpanel.getNotungControl().getNotungAssociationsModePanel().getAnnotationsString());
        // Show/Hide: rats off, and musb is mice's again
        NotungGuiTest.doClick(button("Show/Hide"));
        assertEquals(Color.BLUE, ((Node) tree().getAllExternalNodes().get(2)).getColor());
    }

    @Test
    public void resolveTabResolvesHighlightsAndSwapsAtSameCost() throws Exception {
        // A four-leaf star tree, which is one polytomy for Resolve to break.
        open("(musa,bova,musb,bovb);");
        // Index 2 selects the Resolve tab of the control panel.
        NotungGuiTest.select(frame.atvpanel.getNotungControl().controlTabbedPane, 2);
        NotungGuiTest.doClick(button("Highlight Polytomies"));
        NotungGuiTest.doClick(button("Resolve Polytomies"));
        // by hand: a duplication at the root over two speciations, no losses: 1.5
        assertEquals(1.5, tree().cost, 0);
        assertEquals("((musa,bova),(musb,bovb));", tree().toNewHampshire(false, new NotungOptions()));
        assertTrue(button("Highlight New Edges").isSelected());
        // A single optimal history also leaves the solution combo box with just one entry.
        assertEquals("Only one optimal event history:", NotungGuiTest.find(frame.atvpanel, JLabel.class, "Only").getText());
        assertEquals(1, NotungGuiTest.find(frame.atvpanel.getNotungControl().getNotungResolveModePanel(), JComboBox.class, null).getItemCount());
        JList<?> history = NotungGuiTest.find(frame.atvpanel.getNotungControl().getNotungHistoryModePanel(), JList.class, null);
        // The last entry of the history list names the operation just done.
        assertEquals("Notung Resolve Polytomies", "" + history.getModel().getElementAt(history.getModel().getSize() - 1));
        // same cost swaps: musa with musb, bova with bovb; not musa with bova's sister bovb
        NotungGuiTest.doClick(button("Examine same cost swaps"));
        // musa is selected first; bovb is no same-cost swap for it, so that click only makes bovb
        // the new selection and the tree is unchanged.
        clickRow(0, 4, 1);
        clickRow(3, 4, 1); // bovb: chosen instead
        assertEquals("((musa,bova),(musb,bovb));", tree().toNewHampshire(false, new NotungOptions()));
        // musa, then musb in row 2: a valid swap, and the score stays 1.5.
        clickRow(0, 4, 1);
        clickRow(2, 4, 1);
        assertEquals("((musb,bova),(musa,bovb));", tree().toNewHampshire(false, new NotungOptions()));
        assertEquals(1.5, tree().cost, 0);
        assertTrue("" + history.getModel().getElementAt(history.getModel().getSize() - 1), ("" + history.getModel()
                .getElementAt(history.getModel().getSize() - 1)).startsWith("Same Cost Swap"));
    }
}
