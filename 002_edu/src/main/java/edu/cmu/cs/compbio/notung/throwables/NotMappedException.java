/*
 * A checked exception for genes or species that could not be matched to a species tree, able to
 * build a readable report of what was and was not found. The one-argument constructor marks the
 * case where nothing matched. The five-argument constructor stores the sets of found species,
 * missing species and unmatched genes plus a pruned species tree, and sets more_info.
 * getErrorSpecifics joins these into one message and skips any part that is null or empty.
 */
package edu.cmu.cs.compbio.notung.throwables;

import edu.cmu.cs.compbio.notung.GNode;
import edu.cmu.cs.compbio.notung.NotungOptions;
import edu.cmu.cs.compbio.notung.SNode;

import forester.tree.Tree;

import java.util.Iterator;
import java.util.Set;

@SuppressWarnings("serial")
public class NotMappedException extends Exception {
    private boolean more_info = false;
    private Set found_species;
    private Set not_found_species;
    private Set not_matched_genes;
    private Tree species_tree;
    private boolean nothing_found = false;

    public NotMappedException(String s) {
        super(s);
        nothing_found = true;
    }

    public NotMappedException(String s, Set fs, Set nfs, Set nmg, Tree st) {
        super(s);
        this.more_info = true;
        this.found_species = fs;
        this.not_found_species = nfs;
        this.not_matched_genes = nmg;
        this.species_tree = st;
    }

    public Set getFoundSpecies() {
        return this.found_species;
    }

    public boolean isMoreInfo() {
        return this.more_info;
    }

    public Set getNotFoundSpecies() {
        return this.not_found_species;
    }

    public Set getNotMatchedGenes() {
        return this.not_matched_genes;
    }

    public Tree getSpeciesTree() {
        return this.species_tree;
    }

    /**
     * Sections are added in a fixed order: the nothing-found notice, unmatched genes, missing
     * species, found species, then the tree. After the one-argument constructor all the sets are
     * null, so only the notice appears.
     */
    public String getErrorSpecifics(NotungOptions opts) {
        String message = "";
        if (nothing_found) {
            // A function value of 1 selects wording that points to the reconciliation dialog box;
            // any other value gets wording that names a command-line option.
            if (NotungOptions.function == 1) {
                message += "None of the species labels in this tree can be found in the species tree.\n" +
                    "Try checking settings in the reconciliation dialog box.";
            } else {
                message += "None of the species labels in this tree can be " +
                    "found in the species tree.\nTry changing your " +
                    "reconciliation settings, such as --speciestag.";
            }
        }
        if (this.getNotMatchedGenes() != null &&
                !this.getNotMatchedGenes().isEmpty()) {
            message += "The following genes cannot be matched to species in " +
            "the species tree:\n";
            Iterator i = this.getNotMatchedGenes().iterator();
            while (i.hasNext()) {
                // The casts need unmatched genes to be GNode objects, missing species to be
                // Strings and found species to be SNode objects.
                String name = ((GNode)i.next()).getSeqName();
                message += " - " + name + "\n";
            }
        }
        if (this.getNotFoundSpecies() != null &&
                !this.getNotFoundSpecies().isEmpty()) {
            message += "The following species cannot be found in the species tree:\n";
            Iterator i = this.getNotFoundSpecies().iterator();
            while (i.hasNext()) {
                String name = (String)i.next();
                message += " - " + name + "\n";
            }
        }
        if (this.getFoundSpecies() != null &&
                !this.getFoundSpecies().isEmpty()) {
            message += "The following species were found:\n";
            Iterator i = this.getFoundSpecies().iterator();
            while (i.hasNext()) {
                SNode name = (SNode)i.next();
                message += " - " + name;
                // An ID of -99 prints no T= suffix; any other ID, such as 42, adds "   T=42"
                // before the newline.
                if (name.getTaxonomyID() != -99) {
                    message += "   T=" + name.getTaxonomyID();
                }
                message += "\n";
            }
        }
        if (this.getSpeciesTree() != null) {
            message += "This is the pruned species tree:\n";
            message += " " + this.getSpeciesTree().toNewHampshire(
                    false, opts);
        }
        return message;
    }
}
