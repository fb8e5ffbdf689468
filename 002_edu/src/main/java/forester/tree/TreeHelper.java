package forester.tree;

import edu.cmu.cs.compbio.notung.NotungOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

/** Reading files and writing trees. */
public class TreeHelper {
    /**
     * Shared by every caller in the process; a relative path given to readFile is resolved against
     * it. The default "." is the process's current directory.
     */
    private static File working_directory = new File(".");

    public static void setWorkingDirectory(File dir) { working_directory = dir; }
    public static File getWorkingDirectory() { return working_directory; }

    /** The whole file as text; a relative path is taken from the working directory. */
    public static String readFile(File f) throws IOException {
        if (!f.isAbsolute()) {
            // The path is resolved before the isFile check, so the FileNotFoundException names the
            // resolved path.
            f = new File(working_directory, f.getPath());
        }
        if (!f.isFile()) {
            throw new FileNotFoundException("No such file: " + f);
        }
        // Decodes with the platform's default charset.
        return new String(Files.readAllBytes(f.toPath()));
    }

    /**
     * Writes the tree to f plus the extension of opts.tree_output: .nwk (Newick), .nhx or .ntg
     * (both with the [&&NHX:S=species:D=Y|N] tags of the reconciliation, TR=Y on a transferred edge;
     * .ntg also with the species tree on the next line, then the gene tree's annotations).
     */
    public static void writeNHtree(Tree t, File f, String annotations, NotungOptions opts, String description) throws IOException {
        if (NotungOptions.isBatch() && NotungOptions.summary_files_only) {
            return; // --summary-only (and --triples without --also-trees): the batch writes only its summaries
        }
        // 1 gives .nwk, 2 gives .nhx, and any other value gives .ntg. For example, f
        // "g.nwk.reconciled" with tree_output 2 is written to "g.nwk.reconciled.nhx".
        File out = new File(f.getPath() + (opts.tree_output == 1 ? ".nwk" : opts.tree_output == 2 ? ".nhx" : ".ntg"));
        opts.report("Saving " + description + " to file " + out);
        // Tags are written for every format except plain Newick.
        String text = t.toNewHampshire(opts.tree_output != 1, opts) + "\n";
        if (opts.tree_output == 3 && t.getTargetSpeciesTree() != null) {
            // the Notung format attaches the species tree of the reconciliation (--show-species-tree opens it)
            text += t.getTargetSpeciesTree().toNewHampshire(false, opts) + "\n";
        }
        if (opts.tree_output == 3 && t.isGeneTree() && annotations != null && annotations.trim().length() > 0) {
            text += annotations.trim() + "\n"; // and the gene tree's annotations
        }
        // An existing file is overwritten. out is not resolved against the working directory.
        Files.write(out.toPath(), text.getBytes());
    }
}
