/*
 * Maps tree nodes to link strings using entries parsed from text made of "species:", "gene:" and
 * "link:" lines. Each entry turns its gene template into a regex: the text around "(id)" is quoted
 * literally and "(id)" becomes a capture group. A matching node's sequence name supplies that
 * group, which replaces "(id)" in the link template. The static getLink tries entries in order.
 * The matchers live in fields and are reset on every call, so a single instance's calls cannot
 * overlap.
 */
package edu.cmu.cs.compbio.notung;

import edu.cmu.cs.compbio.notung.throwables.MalformedImageMapInfoException;
import edu.cmu.cs.compbio.notung.throwables.UnexpectedError;

import forester.tree.Node;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageMapInfo {
  static boolean debug = false;

  private String species = null;
  private Pattern gene_pattern;
  private Matcher gene_matcher;

  private String link_regex = null;
  private Matcher link_matcher;

  public ImageMapInfo(String species, String gene_regex, String link_regex) throws MalformedImageMapInfoException {
    this.species = species;

    // convert (id) to regex pattern for gene_regex
    Pattern id_pattern = Pattern.compile("^.*(\\(id\\)).*$");
    Matcher gene_id_matcher = id_pattern.matcher(gene_regex);
    if (!gene_id_matcher.matches()) throw new MalformedImageMapInfoException("gene regex does not match pattern.");

    String new_gene_regex = "";
    // For example, "ENS(id)" becomes "\QENS\E(.*)\Q\E", so regex characters in the template match
    // themselves.
    new_gene_regex += quote(gene_regex.substring(0, gene_id_matcher.start(1)));
    new_gene_regex += "(.*)";
    new_gene_regex += quote(gene_regex.substring(gene_id_matcher.end(1), gene_regex.length()));

    gene_pattern = Pattern.compile(new_gene_regex);
    // The matcher is built on placeholder input and reset to each sequence name before it is used.
    gene_matcher = gene_pattern.matcher("hey");
    if (debug) System.out.println("gene groups: " + gene_matcher.groupCount());


    // just check that the link contains (id)
    this.link_regex = link_regex;
    link_matcher = id_pattern.matcher(link_regex);
    if (!link_matcher.matches()) throw new MalformedImageMapInfoException("link regex does not match pattern.");

    if (debug) System.out.println("made image map info: " + this);
  }

  public boolean matches(Node n) {
    // A null species accepts nodes of any species. Otherwise the species must be equal, and the
    // whole sequence name must match.
    if (species != null && !species.equals(n.getSpecies())) return false;

    gene_matcher.reset(n.getSeqName());
    if (gene_matcher.matches()) return true; 
    return false;
  }
    
  public String getLink(Node n) {
    // make sure this matches.
    if (!matches(n)) return null;

    gene_matcher.reset(n.getSeqName());
    gene_matcher.find();

    // Re-runs the "(id)" pattern on the link template so that group 1 gives the span to replace.
    // For example, "a(id)b" with captured id "42" yields "a42b".
    link_matcher.reset();
    if (debug) System.out.println("gene id: " + gene_matcher.group(1));
    link_matcher.find();
    if (debug) System.out.println("link matcher matches: " + link_matcher.group());
    // replace (id) in the link with the gene id
    String link = "";
    link += link_regex.substring(0, link_matcher.start(1));
    link += gene_matcher.group(1);
    link += link_regex.substring(link_matcher.end(1), link_regex.length());
    if (debug) System.out.println("link: " + link);
    return link;
  }

  public String toString() {
    return gene_pattern + " : " + gene_matcher;
  }

  /**
   * Lines are read in order, and blank lines and lines starting with # are skipped. species is
   * optional, and link is accepted only after gene. An entry is built when a line arrives with
   * gene and link both set, before that line is examined, or at end of input. A repeated tag
   * within an entry, a link before a gene, or any other text throws
   * MalformedImageMapInfoException.
   */
  public static Vector parseImageMapInfo(String imagemap_info_string) throws MalformedImageMapInfoException {
    Vector imagemaps = new Vector();
    try {
      BufferedReader br = new BufferedReader(new StringReader(imagemap_info_string));
      String line = null;

      String species = null;
      String gene_regex = null;
      String link_regex = null;

      if (debug) System.out.println("parsing image map file");
      while ((line = br.readLine()) != null) {
        if (debug) System.out.println("looking at line: " + line);
        // Completing the pending entry first lets the next entry's lines follow with no separator.
        if (link_regex != null && gene_regex != null) {
          if (debug) System.out.println("creating image map");
          imagemaps.add(new ImageMapInfo(species, gene_regex, link_regex));
          species = null;
          gene_regex = null;
          link_regex = null;
        } else if (link_regex != null && gene_regex == null) {
          throw new UnexpectedError("link_regex is set and gene_regex is not set!");
        }

        line = line.trim();
        if (line.equals("") || line.startsWith("#")) continue;

        String tag = "";

        tag = "species:";
        if (species == null && line.startsWith(tag)) {
          // get species 
          line = line.replaceFirst(tag, "");
          line = line.trim();
          species = line;
          if (debug) System.out.println("got species " + species);
          continue;
        }

        tag = "gene:";
        if (gene_regex == null && line.startsWith(tag)) {
          line = line.replaceFirst(tag, "");
          line = line.trim();
          gene_regex = line;
          if (debug) System.out.println("got gene regex " + gene_regex);
          continue;
        }

        tag = "link:";
        if (link_regex == null && gene_regex != null && line.startsWith(tag)) {
          // must have gene
          line = line.replaceFirst(tag, "");
          line = line.trim();
          link_regex = line;
          if (debug) System.out.println("got link regex " + link_regex);
          continue;
        }
        if (debug) System.out.println("fail!");
        throw new MalformedImageMapInfoException("Image map info file format error at line:\n" + line);
      }
      // an entry completed on the last line
      if (link_regex != null && gene_regex != null) {
        imagemaps.add(new ImageMapInfo(species, gene_regex, link_regex));
      }
      br.close();

    } catch (IOException ioe) {
      throw new UnexpectedError("when building imagemap from file", ioe);
    }
    return imagemaps;
  }

  /**
   * The first matching entry in vector order supplies the link. If none match, the node is
   * reported through opts and null is returned.
   */
  public static String getLink(Node n, Vector image_map_info, NotungOptions opts) {
    for (Iterator i = image_map_info.iterator(); i.hasNext(); ) {
      ImageMapInfo info = (ImageMapInfo)i.next();
      if (info.matches(n)) {
        if (debug) System.out.println("Node " + n + " matched by " + info);
        return info.getLink(n);
      }
    }
    opts.report(" Nothing matches node " + n);
    return null;
  }
  
  private static String quote(String s) {
         // Works like Pattern.quote: it wraps the text in \Q...\E and splits at each literal "\E".
         // For example, "a\Eb" gives "\Qa\E\\E\Qb\E".
         int slashEIndex = s.indexOf("\\E");
         if (slashEIndex == -1)
           return "\\Q" + s + "\\E";
         StringBuilder sb = new StringBuilder(s.length() * 2);
         sb.append("\\Q");
         slashEIndex = 0;
         int current = 0;
         while ((slashEIndex = s.indexOf("\\E", current)) != -1) {
           sb.append(s.substring(current, slashEIndex));
           current = slashEIndex + 2;
           sb.append("\\E\\\\E\\Q");
         }
         sb.append(s.substring(current, s.length()));
         sb.append("\\E");
         return sb.toString();
    }
}
