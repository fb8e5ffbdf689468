/*
 * Reads one input file, takes its first two TREE statements as the host and parasite trees, and
 * runs the Jane CLI, the treemap Project, or both on that same file. Util parses and labels each
 * tree, and main then builds maps from each tool's node labels to the common cLabel names and
 * hands them to reconstructJ and reconstructT. Each of those methods times its solver and pulls
 * out the event counts and a parasite-to-host mapping. It writes them in cLabel names to the input
 * path with a ".j4.reco" or ".t3.reco" suffix.
 */
import edu.hmc.jane.CLI;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import treemap.CophyMap;
import treemap.EventCount;
import treemap.Global;
import treemap.Location;
import treemap.Parasite;
import treemap.Project;

public class ReconstructionT3J4 {

    public static void main(String[] args) {
        try {
            //Parse host and parasite tree from the input file
            String filename = args[0];
            String input = FileUtils.readFileToString(new File(filename));
            Pattern pattern;
            Matcher matcher;

            // Group 2 is the Newick text between "TREE * name= " and the next ";"; the first find
            // gives the host tree and the second find, below, the parasite tree.
            pattern = Pattern.compile("(TREE \\* \\w*= )([^;]*)(;)");
            matcher = pattern.matcher(input);
            matcher.find();
            String hTree = matcher.group(2);
            Node hostRoot = Util.parse(hTree, null, 0);
            Util.label(hostRoot, true);

            matcher.find();
            String pTree = matcher.group(2);
            Node parasiteRoot = Util.parse(pTree, null, 0);
            Util.label(parasiteRoot, false);

            boolean doJane = true;
            boolean doTreemap = true;
            // An optional second argument "0" skips treemap and "1" skips Jane; any other value,
            // or none, runs both.
            if(args.length > 1) {
                if(args[1].equals("0"))
                    doTreemap = false;
                else if(args[1].equals("1"))
                    doJane = false;
            }

            if(doJane) {
                //Generate Jane maps
                Map<String,String> jHostMap = new HashMap<>();
                // Each map sends a Jane label to the cLabel of the same node, so both tools'
                // results come out with one set of names.
                Util.getJMap(jHostMap, hostRoot);
                Map<String, String> jParasiteMap = new HashMap<>();
                Util.getJMap(jParasiteMap, parasiteRoot);

                reconstructJ(filename, jHostMap, hostRoot, jParasiteMap, parasiteRoot);
            }

            if(doTreemap) {
                //Generate Treemap maps
                Map<String, String> tHostMap = new HashMap<>();
                Util.getTMap(tHostMap, hostRoot);
                Map<String, String> tParasiteMap = new HashMap<>();
                Util.getTMap(tParasiteMap, parasiteRoot);

                reconstructT(filename, tHostMap, hostRoot, tParasiteMap, parasiteRoot);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void reconstructJ(String filename, Map<String, String> jHostMap, Node hostRoot, Map<String, String> jParasiteMap, Node parasiteRoot) {
        PrintStream out = System.out;
        PrintStream ps = null;
        OutputStreamWriter oswJReco = null;
        try {
            String[] args = {filename};
            // CLI.main prints its result to standard output, so output goes into a temp file
            // during the call; the measured time covers only CLI.main.
            ps = new PrintStream(filename+".j4.tmp");
            System.setOut(ps);
            long time = System.currentTimeMillis();
            CLI.main(args);
            time = System.currentTimeMillis() - time;
            oswJReco = new OutputStreamWriter(FileUtils.openOutputStream(new File(filename+".j4.reco")));
            oswJReco.write("Duration in milliseconds:\n"+time+"\n");
            ps.close();
            File tmpFile = new File(filename+".j4.tmp");
            String janeOutput = FileUtils.readFileToString(tmpFile);
            FileUtils.deleteQuietly(tmpFile);

            // Only text from "Best Solution:" on is searched; without that marker substring(-1)
            // throws, and the general catch just prints the trace.
            janeOutput = janeOutput.substring(janeOutput.indexOf("Best Solution:"));

            oswJReco.write("EVENTS\n");
            // Each pattern takes the rest of the first matching line, giving one EVENTS line in
            // the order cospeciation, loss, duplication, host switch.
            Matcher matcher = Pattern.compile("(Cospeciation: )(.*)").matcher(janeOutput);
            matcher.find();
            oswJReco.write(matcher.group(2)+" ");
            matcher = Pattern.compile("(Loss: )(.*)").matcher(janeOutput);
            matcher.find();
            oswJReco.write(matcher.group(2)+" ");
            matcher = Pattern.compile("(Duplication: )(.*)").matcher(janeOutput);
            matcher.find();
            oswJReco.write(matcher.group(2)+" ");
            matcher = Pattern.compile("(Host Switch: )(.*)").matcher(janeOutput);
            matcher.find();
            oswJReco.write(matcher.group(2)+"\n");


            Map<String, String> mappings = new HashMap<>();
            Matcher pMatcher = Pattern.compile("(Parasite Node: )(.*)").matcher(janeOutput);
            Matcher hMatcher = Pattern.compile("(Host: )(.*)").matcher(janeOutput);
            // The n-th "Parasite Node:" line pairs with the n-th "Host:" line, and pairing stops
            // when either runs out; backticks are stripped, and a repeated parasite keeps its last
            // host.
            while(pMatcher.find() && hMatcher.find()) {
                mappings.put(pMatcher.group(2).replace("`",""), hMatcher.group(2).replace("`",""));
            }

            oswJReco.write("RECONSTRUCTION\n");
            for(Map.Entry<String,String> entry : mappings.entrySet()) {
                String jPLabel = entry.getKey();
                String jHLabel = entry.getValue();
                if (jHLabel.contains("(")) // host pair given: keep only the second host
                    jHLabel = jHLabel.replace("(","").replace(")","").split(",")[1].trim();

                // For "(3, 5)" the host becomes "5"; a label missing from its map is written as
                // "null", and the lines follow HashMap order.
                oswJReco.write(jParasiteMap.get(jPLabel) + "\t" + jHostMap.get(jHLabel) + "\n");
            }
            oswJReco.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Standard output is given back and the temp file removed even when a step fails.
            System.setOut(out);
            if (ps != null)
                ps.close();
            FileUtils.deleteQuietly(new File(filename+".j4.tmp"));
            IOUtils.closeQuietly(oswJReco);
        }
    }

    public static void reconstructT(String filename, Map<String, String> tHostMap, Node hostRoot, Map<String, String> tParasiteMap, Node parasiteRoot) {
        try {
            // Create treemap objects
            Global.initialize();
            Global.setCommandLine(true);
            Global._silent = true;
            Project project = new Project(new File(filename));
            long time = System.currentTimeMillis();
            project.solve();
            time = System.currentTimeMillis() - time;
            OutputStreamWriter oswTMReco = new OutputStreamWriter(FileUtils.openOutputStream(new File(filename+".t3.reco")));
            oswTMReco.write("Duration in milliseconds:\n"+time+"\n");

            // Get mappings
            CophyMap solution = (CophyMap) project.getTanglegram().getMapArray().get(new Random().nextInt(project.getTanglegram().getMapArray().size()));
            EventCount ec = solution.getEventCount();

            oswTMReco.write("EVENTS\n");
            // Integer division halves the codivergences and the duplications left after removing
            // switches: 6 codivergences, 5 duplications and 1 switch give "3 L 2 1", where L is
            // the loss count.
            oswTMReco.write(ec.getNumCodivs()/2 + " " + ec.getNumLosses() + " " + (ec.getNumDups()-ec.getNumSwitches())/2 + " " + ec.getNumSwitches()+"\n");

            Map<String, String> mappings = new HashMap<>();
            solution.calcInfections();
            Map<Location, Set<Parasite>> infections = solution.getInfections();
            // Inverts the infections into a parasite-to-host map; a parasite found at several
            // locations keeps whichever one the iteration reaches last.
            for(Map.Entry<Location, Set<Parasite>> infection : infections.entrySet()) {
                Location location = infection.getKey();
                String h = location.getLabel();
                for(Parasite parasite : infection.getValue()) {
                    String p = parasite.getLabel();
                    mappings.put(p,h);
                }
            }

            // Write results to file
            oswTMReco.write("RECONSTRUCTION\n");
            for(Map.Entry<String,String> entry : mappings.entrySet()) {
                String tPLabel = entry.getKey();
                String tHLabel = entry.getValue();
                if (tHLabel.contains("(")) // host pair given: keep only the second host
                    tHLabel = tHLabel.replace("(","").replace(")","").split(",")[1].trim();

                oswTMReco.write(tParasiteMap.get(tPLabel) + "\t" + tHostMap.get(tHLabel) + "\n");
            }
            oswTMReco.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
