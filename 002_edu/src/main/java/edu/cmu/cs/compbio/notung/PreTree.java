/*
 * Reads the whole input into one string and parses it by recursive descent, with every helper
 * moving the shared cursor pos forward. readTree must run before tree, s_tree or annotation are
 * used: it parses the main tree, then an optional second tree, keeps any trailing text as the
 * annotation, and applies the gene-tree options. parseNode builds one subtree per call and picks
 * GNode or SNode from isGeneTree, which readTree switches off while it parses the second tree.
 */
package edu.cmu.cs.compbio.notung;

import edu.cmu.cs.compbio.notung.throwables.CancelledException;
import edu.cmu.cs.compbio.notung.throwables.MalformedTreeException;

import forester.tree.Node;
import forester.tree.Tree;
import forester.tree.TreeHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A tree named on the command line (a file or a URL), read on demand from Newick or NHX text:
 * names of leaves and internal nodes, ':' branch lengths and [&&NHX:S=..:D=..:B=..:T=..] tags.
 * A gene tree is made of GNodes, a species tree of SNodes; a polytomy becomes a chain of
 * pseudo-nodes.
 */
public class PreTree {
    /**
     * tree is the tree read; s_tree stays null unless a gene-tree file holds a second tree after
     * the first ';'.
     */
    public Tree tree, s_tree;
    public NotungOptions opts;
    public String annotation, filename;
    public boolean isGeneTree;
    private File file;
    private URL url;
    /**
     * text and pos are reset by each readTree call and form the parse state for all private
     * helpers.
     */
    private String text;
    private int pos;

    /**
     * Nothing is read here; a badly formed URL already fails at this point.
     */
    public PreTree(String name, NotungOptions opts, boolean isGeneTree, boolean fromurl) throws MalformedURLException {
        this.filename = name;
        this.opts = opts;
        this.isGeneTree = isGeneTree;
        if (fromurl) {
            url = new URL(name);
        } else {
            file = new File(name);
        }
    }

    public File getFile() { return file; }

    public void readTree(boolean main_gene_tree) throws IOException, MalformedTreeException, CancelledException {
        if (url != null) {
            try (InputStream in = url.openStream()) {
                text = new String(in.readAllBytes());
            }
        } else {
            text = TreeHelper.readFile(file);
        }
        pos = 0;
        tree = new Tree();
        tree.setRoot(parseNode());
        skipBlanks();
        // Text that ends with no ';' is accepted; any other leftover character is an error.
        if (pos < text.length() && text.charAt(pos) != ';') {
            throw new MalformedTreeException("Unexpected '" + text.charAt(pos) + "' at position " + pos + " of " + filename);
        }
        // Steps over the ';', or just past the end when it was missing.
        pos++;
        skipBlanks();
        if (isGeneTree && pos < text.length() && text.charAt(pos) == '(') {
            // a Notung-format (.ntg) file: the species tree of its reconciliation follows
            isGeneTree = false;
            s_tree = new Tree();
            s_tree.setRoot(parseNode());
            s_tree.adjustValues();
            isGeneTree = true;
            skipBlanks();
            // Steps over the second tree's terminator without checking what it is.
            pos++;
        }
        // then, in a .ntg, the tree's annotations (--annotationfile, when given, stands in for them)
        String own = pos < text.length() ? text.substring(pos).trim() : "";
        // For a URL, the greedy pattern drops everything through the last '/', so a path
        // /data/g1.ntg gives g1.ntg.
        tree.setName(file != null ? file.getName() : url.getPath().replaceAll(".*/", ""));
        tree.setIsGeneTree(isGeneTree);
        tree.adjustValues();
        // A global annotation string, when set, wins over the file's own text; the file's text is
        // used only when the global one is null and the file's text is not empty.
        annotation = NotungOptions.global_annotation_string != null || own.isEmpty() ? NotungOptions.global_annotation_string : own;
        if (isGeneTree) {
            // --edgeweights name|length (NHX B= is read as the weight already; unset, rearranging guesses
            // the names when there is no B=), --threshold p%, --usegenedir, --log
            if (opts.bootstrap_as == 1 || opts.bootstrap_as == 4 && NotungOptions.function == 3 && tree.getInternalSortedEdgeWeights().isEmpty()) {
                tree.moveNamesToBootstrap();
            } else if (opts.bootstrap_as == 2) {
                tree.moveBranchLenghtsToBootstrap();
            }
            tree.setPercentageThreshold(opts);
            if (opts.use_gene_dir_for_output && file != null) {
                NotungOptions.output_directory = file.getAbsoluteFile().getParent();
            }
            if (main_gene_tree) {
                NotungOptions.log_name = tree.getName();
            }
        }
    }

    /**
     * Grammar: an optional parenthesised child list, then a quoted or bare name, then any mix of
     * ':' lengths and bracket comments; it returns with pos on the first character it does not
     * consume.
     */
    private Node parseNode() throws MalformedTreeException {
        Node n = isGeneTree ? new GNode() : new SNode();
        skipBlanks();
        if (pos < text.length() && text.charAt(pos) == '(') {
            List<Node> kids = new ArrayList<Node>();
            do {
                // On the first pass this skips the '(' and on later passes the ',' that kept the
                // loop going.
                pos++;
                kids.add(parseNode());
                skipBlanks();
            } while (pos < text.length() && text.charAt(pos) == ',');
            expect(')');
            if (kids.size() < 2) {
                throw new MalformedTreeException("A node with one child in " + filename + " before position " + pos);
            }
            // children 2..k hang from a chain of pseudo-nodes
            Node last = kids.get(kids.size() - 1);
            for (int i = kids.size() - 2; i >= 1; i--) {
                Node p = isGeneTree ? new GNode() : new SNode();
                p.setPseudoNode(true);
                p.setChild1(kids.get(i));
                p.setChild2(last);
                last = p;
            }
            n.setChild1(kids.get(0));
            n.setChild2(last);
        }
        skipBlanks();
        StringBuilder name = new StringBuilder();
        if (pos < text.length() && text.charAt(pos) == '\'') {
            int end;
            // A doubled quote stands for one quote: for 'it''s' the first pass appends "it'" and
            // moves to the second quote, and the final pass appends "s".
            while ((end = text.indexOf('\'', pos + 1)) >= 0 && end + 1 < text.length() && text.charAt(end + 1) == '\'') {
                name.append(text, pos + 1, end + 1);
                pos = end + 1;
            }
            if (end < 0) {
                throw new MalformedTreeException("Unclosed quote in " + filename);
            }
            name.append(text, pos + 1, end);
            pos = end + 1;
        } else {
            // A bare name ends at whitespace or at any structural character.
            while (pos < text.length() && "(),:;[".indexOf(text.charAt(pos)) < 0 && !Character.isWhitespace(text.charAt(pos))) {
                name.append(text.charAt(pos++));
            }
        }
        // unnamed species-tree ancestors get a name, so that genes mapped to them can say so
        n.setSeqName(name.length() == 0 && !isGeneTree && !n.isExternal() ? Node.generateNodeName() : name.toString());
        // a loss leaf of a written reconciliation is no gene
        n.setLost(n.isExternal() && n.getSeqName().endsWith("*LOST"));
        // Lengths and comments can repeat in any order; later values overwrite earlier ones.
        for (skipBlanks(); pos < text.length(); skipBlanks()) {
            char c = text.charAt(pos);
            if (c == ':') {
                pos++;
                skipBlanks();
                int start = pos;
                while (pos < text.length() && "(),:;[".indexOf(text.charAt(pos)) < 0 && !Character.isWhitespace(text.charAt(pos))) {
                    pos++;
                }
                // An empty length, as in "A:,", reaches number with "" and fails.
                n.setDistanceToParent(number(text.substring(start, pos)));
            } else if (c == '[') {
                int end = text.indexOf(']', pos);
                if (end < 0) {
                    throw new MalformedTreeException("Unclosed '[' in " + filename);
                }
                String comment = text.substring(pos + 1, end);
                pos = end + 1;
                // Bracket comments that are not NHX are skipped without effect.
                if (comment.startsWith("&&NHX")) {
                    // The text after &&NHX usually begins with ':', so the first piece is empty
                    // and matches no tag.
                    for (String tag : comment.substring(5).split(":")) {
                        String v = tag.length() > 2 ? tag.substring(2) : "";
                        if (tag.startsWith("S=")) {
                            n.setSpecies(v);
                        } else if (tag.startsWith("D=")) {
                            n.setDuplication(v.equals("Y") || v.equals("T"));
                        } else if (tag.startsWith("B=")) {
                            n.setBootstrap(number(v));
                            n.setBootstrapBackup(n.getBootstrap());
                        } else if (tag.startsWith("T=")) {
                            // The value is parsed as a double, and the cast drops any fractional
                            // part.
                            n.setTaxonomyID((int) number(v));
                        }
                    }
                }
            } else {
                break;
            }
        }
        return n;
    }

    /**
     * Turns Java's parse failure into a tree error that names the file.
     */
    private double number(String s) throws MalformedTreeException {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new MalformedTreeException("'" + s + "' is not a number in " + filename);
        }
    }

    private void skipBlanks() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    /**
     * Consumes exactly one expected character; running out of text counts as a mismatch.
     */
    private void expect(char c) throws MalformedTreeException {
        if (pos >= text.length() || text.charAt(pos) != c) {
            throw new MalformedTreeException("Expected '" + c + "' at position " + pos + " of " + filename);
        }
        pos++;
    }
}
