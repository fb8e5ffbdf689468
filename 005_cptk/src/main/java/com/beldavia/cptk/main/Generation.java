/*
 * Generates simulated cophylogenies from the command line. main reads prefixed options, then for
 * each cycle seeds a CoevolutionSimulator, derives leaf counts and an association spread from the
 * result, and writes the dataset in the chosen formats plus a .reco file of the simulated
 * reconstruction. With -prune it then prunes the host tree on the same object and writes pruned
 * copies. The cophylogeny is changed in place along the way: associations are copied before
 * non-leaf ones are deleted, and branch lengths are rewritten before each NEXUS file, so the order
 * of these steps matters. Each cycle ends with one tab-separated statistics line under the header
 * printed first.
 */
package com.beldavia.cptk.main;

import com.beldavia.cptk.common.api.INode;
import com.beldavia.cptk.input.dao.InputCophylogeny;
import com.beldavia.cptk.input.dao.InputHostNode;
import com.beldavia.cptk.input.dao.InputParasiteNode;
import com.beldavia.cptk.input.format.nexus.NexusSerializer;
import com.beldavia.cptk.input.format.nexus.TreeSerializer;
import com.beldavia.cptk.output.format.NotungSerializer;
import com.beldavia.cptk.output.format.RangerDTLSerializer;
import com.beldavia.cptk.output.format.TreemapJaneSerializer;
import com.beldavia.cptk.reconstruction.dao.EventType;
import com.beldavia.cptk.statistics.CoevolutionSimulator;

import java.io.File;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Random;

import org.apache.commons.io.FileUtils;

public class Generation {
	
	public static void main(String[] args) {	
			// Help is recognised only as the first argument; it prints the syntax and returns
			// without generating anything.
			if (args.length != 0 && (args[0].equalsIgnoreCase("-h") || args[0].equalsIgnoreCase("--help"))){
				printHelp();
				return;
			}
		try {
			
			String model = "AGE";
			int cycles = 1;
			int leaves = 50;
			double cospeciationProbability = 0.5;
			double switchProbability = 0.5;
			double hostChoosingProbability = 0.5;
			double prefHostSwitchAlpha = 0;
			double multihostProbability = 0;
			double blFactorLB = 0.5;
			double blFactorUB = 2;
			
			int format = 0;
			boolean prune = false;
		
			// Each argument is matched by prefix, and its value is the rest of the argument
			// written straight after the flag, so -l100 sets 100 leaves and -pco0.7 sets the
			// cospeciation probability. A value that fails to parse throws out to the outer catch,
			// which prints the trace and ends the run before any dataset is made.
			for (int i = 0 ; i < args.length ; i++){
				if (args[i].startsWith("-m".toLowerCase())){
					// 0 selects the Markov model; 1 and every other number fall back to AGE.
					int arg = Integer.parseInt(args[i].substring(2));
					switch (arg) {
						case (0):
							model = "MARKOV";
							break;
						case (1):
							model = "AGE";
							break;
						default:
							model = "AGE";
							break;
					}
				}
				if (args[i].startsWith("-blf".toLowerCase())) blFactorLB = Double.parseDouble(args[i].substring(4));
				if (args[i].startsWith("-blt".toLowerCase())) blFactorUB = Double.parseDouble(args[i].substring(4));
 					
				if (args[i].startsWith("-l".toLowerCase())) leaves = Integer.parseInt(args[i].substring(2));

				if (args[i].startsWith("-pco".toLowerCase())) cospeciationProbability = Double.parseDouble(args[i].substring(4));
				if (args[i].startsWith("-psw".toLowerCase())) switchProbability = Double.parseDouble(args[i].substring(4));
				if (args[i].startsWith("-phc".toLowerCase())) hostChoosingProbability = Double.parseDouble(args[i].substring(4));
				if (args[i].startsWith("-pmh".toLowerCase())) multihostProbability = Double.parseDouble(args[i].substring(4));
				
				if (args[i].startsWith("-pphs".toLowerCase())) prefHostSwitchAlpha = Double.parseDouble(args[i].substring(5));
				
				if (args[i].startsWith("-c".toLowerCase())) cycles = Integer.parseInt(args[i].substring(2));
				
				if (args[i].startsWith("-f".toLowerCase())) format = Integer.parseInt(args[i].substring(2));
				
				if (args[i].startsWith("-prune".toLowerCase())) prune = true;
			}
			
			System.out.println("Generating "+cycles+" datasets of size "+leaves+" with "
					+(model.equals("MARKOV") ? "Markov" : "AGE")+" model, "
					+"cospeciation probability "+cospeciationProbability+", "
					+"switching probability "+ switchProbability + ", "
					+"host choosing probability " + hostChoosingProbability + ", "
					+"multi-host probability " + multihostProbability + ", "
					+ "preferential host switching alpha "+prefHostSwitchAlpha+
					(prune ? " and additional pruned versions." : "." ));
			System.out.println("Seed\tNr.\t#HLeaves\t#PLeaves\t#Cospec.\t#Sort.\t#Dupl.\t#Switch\ttreeSizeRatio\tassocVariance");
			for (int i = 1; i<= cycles; i++){
				// The fresh generator only draws the seed. Reseeding with it makes the printed
				// seed reproduce the simulator's random stream, while the branch-length
				// randomisation below uses its own unseeded generators.
				Random rand = new Random();

				long seed = rand.nextLong();
				rand  = new Random(seed);
				System.out.print(seed+"\t");
				
				//generate tree
				CoevolutionSimulator coevolutionSimulator =
						new CoevolutionSimulator(rand, cospeciationProbability, switchProbability, hostChoosingProbability, false, model, prefHostSwitchAlpha, multihostProbability);
				InputCophylogeny cophylogeny = coevolutionSimulator.getSimulationInputCophylogeny("simulation"+i, leaves);
				EventType  simulatedEvents = coevolutionSimulator.getEvents();
				// With c the value from getChildrenCount, (c+2)/2 gives n when c is 2n-2, the
				// non-root node count of a binary tree with n leaves; for example, c = 98 gives 50
				// leaves.
				int simHostLeaves = (cophylogeny.getHostRoot().getChildrenCount()+2)/2;
				int simParasiteLeaves = (cophylogeny.getParasiteRoot().getChildrenCount()+2)/2;
				double treeSizeRatio = (double)simParasiteLeaves/(double)simHostLeaves;
				// Mean over host leaves of the squared gap between each leaf's number of
				// associated parasites and the parasite-to-host leaf ratio. With 2 host leaves and
				// 4 parasite leaves (ratio 2), and association counts 1 and 3, it is (1+1)/2 = 1.
				double associationVariance = 0.0;
				for (INode node : cophylogeny.getNodeList(cophylogeny.getHostRoot())) {
					if(node.isLeaf()) {
						List<InputParasiteNode> nodeAssociatedPNodes = cophylogeny.getAssociationPartners((InputHostNode)node, cophylogeny.getParasiteRoot());
						associationVariance += Math.pow(nodeAssociatedPNodes.size()-treeSizeRatio, 2);
					}
				}
				associationVariance /= simHostLeaves;
				
				//copy associations to rec associations before any format strips the non-leaf ones
				cophylogeny.copyAssociationsToReconstructionAssociations(cophylogeny.getParasiteRoot());
				// Format 0 writes every format. Each block has its own try, so a failing writer
				// prints its trace and the remaining files are still written. File names carry the
				// cycle number only when more than one cycle runs, for example simulation.ci1.nex
				// versus simulation3.ci1.nex.
				if (format == 0 || format == 1){
					try { //write NEXUS with randomized branch lengths
						OutputStreamWriter ow = new OutputStreamWriter(FileUtils.openOutputStream(new File("simulation"+(cycles==1? "" : i)+".ci1.nex")));
			
						NexusSerializer ns = new NexusSerializer();
						
						// The NEXUS output gets only the leaf associations; the .reco file further
						// down still lists the copies made above.
						cophylogeny.deleteNoneLeafAssociations(cophylogeny.getParasiteRoot());
						// randomize branchlengths of generated cophylogeny
						cophylogeny.randomizeBrachLengthFromRanks(cophylogeny.getParasiteRoot(), blFactorLB, blFactorUB, new Random());
						cophylogeny.randomizeBrachLengthFromRanks(cophylogeny.getHostRoot(), blFactorLB, blFactorUB, new Random());
						
						ow.write(ns.serialize(cophylogeny, false));
						ow.flush();
						ow.close();
						
						ow = new OutputStreamWriter(FileUtils.openOutputStream(new File("simulation"+(cycles==1? "" : i)+".ci2.nex")));
						
						// The second file draws new lengths on the same objects, with the bounds
						// widened to half the lower and twice the upper factor, so the defaults
						// 0.5 and 2 become 0.25 and 4. The first file's lengths are overwritten.
						cophylogeny.randomizeBrachLengthFromRanks(cophylogeny.getParasiteRoot(), blFactorLB/2, blFactorUB*2, new Random());
						cophylogeny.randomizeBrachLengthFromRanks(cophylogeny.getHostRoot(), blFactorLB/2, blFactorUB*2, new Random());
						ow.write(ns.serialize(cophylogeny, false));
						
						ow.flush();
						ow.close();
						
					} catch (Exception e1) {
						e1.printStackTrace();
					} 
				}
				
				
				
				if (format == 0 || format == 2){
					try { //write TreeMap/Jane format
						OutputStreamWriter ow = new OutputStreamWriter(FileUtils.openOutputStream(new File("simulation"+(cycles==1? "" : i)+".jt.nex")));
						
						TreemapJaneSerializer tjs = new TreemapJaneSerializer();
						cophylogeny.deleteNoneLeafAssociations(cophylogeny.getParasiteRoot());
						ow.write(tjs.serialize(cophylogeny));
						
						ow.flush();
						ow.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				if (format == 0 || format == 3){
					try { // write notung files
						
						NotungSerializer ns = new NotungSerializer();
						cophylogeny.deleteNoneLeafAssociations(cophylogeny.getParasiteRoot());
						// Notung gets the parasite tree as the gene tree and the host tree as the
						// species tree, each in its own file.
						OutputStreamWriter ow = new OutputStreamWriter(FileUtils.openOutputStream(new File("simulation"+(cycles==1? "" : i)+".notung.genetree")));
						ow.write(ns.serializeTree(cophylogeny.getParasiteRoot()));
						
						ow.flush();
						ow.close();
						
						ow = new OutputStreamWriter(FileUtils.openOutputStream(new File("simulation"+(cycles==1? "" : i)+".notung.speciestree")));
						ns = new NotungSerializer();
						ow.write(ns.serializeTree(cophylogeny.getHostRoot()));
						ow.flush();
						ow.close();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
				
				if (format == 0 || format == 4){
					try { // write RANGER-DTL file
						
						RangerDTLSerializer rs = new RangerDTLSerializer();
						cophylogeny.deleteNoneLeafAssociations(cophylogeny.getParasiteRoot());
						OutputStreamWriter ow = new OutputStreamWriter(FileUtils.openOutputStream(new File("simulation"+(cycles==1? "" : i)+".rangerdtl.trees")));
						ow.write(rs.serializeTrees(cophylogeny));
						
						ow.flush();
						ow.close();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
				
				
				try{// write .reco file
					OutputStreamWriter ow =new OutputStreamWriter(FileUtils.openOutputStream(new File("simulation"+(cycles==1? "" : i)+".reco")));
					
					// The .reco file records the parasite leaf count, then the four reconstruction
					// event counts in the order cospeciations, sortings, duplications, host
					// switches. It then lists one tab-separated parasite-host pair per
					// reconstruction association, over all parasite nodes.
					ow.write("PARASITES\n");
					ow.write((simParasiteLeaves)+"\n");
					
					ow.write("EVENTS\n");
					EventType events = cophylogeny.getReconstructionEvents();
					ow.write(events.getCospeciations() + " "
							+ events.getSortings() + " "
							+ events.getDuplications() + " "
							+ events.getHostswitches() + "\n");
					
					ow.write("RECONSTRUCTION\n");
					for (INode iNode : cophylogeny.getNodeList(cophylogeny.getParasiteRoot())){
						InputParasiteNode parasite = (InputParasiteNode)iNode;
						for (InputHostNode host : parasite.getReconstructionAssociations()){
							ow.write(parasite.getLabel()+"\t"+host.getLabel() +"\n");
						}
						
					}
					ow.flush();
					ow.close();
				} catch(Exception e3){
					e3.printStackTrace();
				}
				
				
				// Stays equal to the simulated sortings unless pruning runs, so the statistics
				// line can show both counts.
				int prunedSortings = simulatedEvents.getSortings();
				// prune host tree
				if (prune){
					// Pruning changes the host tree of this same cophylogeny, so every file
					// written after it, and the event counts read from it, describe the pruned
					// system.
					cophylogeny.pruneHostTree();
					prunedSortings = cophylogeny.getReconstructionEvents().getSortings();

					//write pruned NEXUS 
					if (format == 0 || format == 1){
						try {
							
							OutputStreamWriter ow = new OutputStreamWriter(FileUtils.openOutputStream(new File("simulation"+(cycles==1? "" : i)+".pruned.nex")));
							NexusSerializer ns = new NexusSerializer();
							cophylogeny.deleteNoneLeafAssociations(cophylogeny.getParasiteRoot());
							ow.write(ns.serialize(cophylogeny, false));
							
							ow.flush();
							ow.close();
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					
					//write pruned .tree
					if (format == 0 || format == 2){
						try {
							
							OutputStreamWriter ow = new OutputStreamWriter(FileUtils.openOutputStream(new File("simulation"+(cycles==1? "" : i)+".pruned.tree")));
							// The pruned format-2 output uses TreeSerializer, giving HOST,
							// PARASITE and DISTRIBUTION blocks, instead of the TreeMap/Jane writer
							// used for the unpruned file.
							TreeSerializer ts = new TreeSerializer();
							cophylogeny.deleteNoneLeafAssociations(cophylogeny.getParasiteRoot());
							ow.write(ts.serialize(cophylogeny));
							
							ow.flush();
							ow.close();
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					try{// write .pruned.reco file
						OutputStreamWriter ow =new OutputStreamWriter(FileUtils.openOutputStream(new File("simulation"+(cycles==1? "" : i)+".pruned.reco")));
						
						// Unlike the unpruned .reco, this file has no PARASITES section and starts
						// with the event counts.
						ow.write("EVENTS\n");
						EventType events = cophylogeny.getReconstructionEvents();
						ow.write(events.getCospeciations() + " "
								+ events.getSortings() + " "
								+ events.getDuplications() + " "
								+ events.getHostswitches() + "\n");
						
						ow.write("RECONSTRUCTION\n");
						for (INode iNode : cophylogeny.getNodeList(cophylogeny.getParasiteRoot())){
							InputParasiteNode parasite = (InputParasiteNode)iNode;
							for (InputHostNode host : parasite.getReconstructionAssociations()){
								ow.write(parasite.getLabel()+"\t"+host.getLabel() +"\n");
							}
							
						}
						ow.flush();
						ow.close();
					} catch(Exception e4){
						e4.printStackTrace();
					}
				}
				
				// Sortings appear as simulated(pruned) when pruning changed the count, for example
				// 7(5), and otherwise as one number. The columns match the header printed before
				// the loop, with the seed already printed at the start of the line.
				System.out.println(i+"\t"
						+simHostLeaves
						+"\t"+simParasiteLeaves
						+"\t"+simulatedEvents.getCospeciations()
						+"\t"+ (simulatedEvents.getSortings() == prunedSortings ? simulatedEvents.getSortings() : (simulatedEvents.getSortings() + "(" + prunedSortings + ")"))
						+"\t"+simulatedEvents.getDuplications()
						+"\t"+simulatedEvents.getHostswitches()
						+"\t"+treeSizeRatio
						+"\t"+associationVariance);
			}
		} catch (Exception e) {e.printStackTrace();}
			

	}	

	/**
	 * Prints the option syntax to standard output; main calls it only when the first argument is
	 * -h or --help.
	 */
	public static void printHelp() {
		System.out.println("\nSyntax:\n"
				+"java -jar CoRe-Gen.jar [options]\n"
				+"\n"
				+"Options:\n"
				+"-cX     \t"+"Specify the number of generations.\n"
 				+"        \t"+"X: a numeric value specifying the number of datasets to be generated [default=1]\n"
 				+"-mX     \t"+"Specify the tree model.\n"
 				+"        \t"+"X=0: Markov model (beta = 0)\n"
 				+"        \t"+"X=1: AGE model [default]\n"
 				+"-lX     \t"+"Specify the system size (the actual number of total leaves can be fractional larger).\n"
 				+"        \t"+"X: a numeric value specifying the number of leaves in the simulated system [default=25]\n"
 				+"-pmhX   \t"+"Specify the probability of multi-host parasites occurring instead of sortings.\n"
 				+"        \t"+"X: a double value specifying the probability of multi-host parasite events (failure to speciate) [default=0]\n"
 				+"-pcoX   \t"+"Specify the probability of the cospeciation event.\n"
 				+"        \t"+"X: a double value specifying the probability of the cospeciation event [default=0.7]\n"
 				+"-pswX   \t"+"Specify the probability of the switching event.\n"
 				+"        \t"+"X: a double value specifying the probability of the switch event [default=0.2].\n"
 				+"-phcX   \t"+"Specify the probability of choosing a host for speciation instead of a parasite.\n"
 				+"        \t"+"X: a double value specifying the probability for a speciation beeing from the host tree [default=0.8].\n"
 				+"-pphsX  \t"+"Specify the alpha for preferentiell host switch probability.\n"
 				+"        \t"+"X: a double value specifying the exponent the preferentiell host switch probability [default=0]\n"
 				+"-fX     \t"+"Specify the output format.\n"
 				+"        \t"+"X=0: all formats (default) (CoRe-PA, Jane)\n"
 				+"        \t"+"X=1: CoRe-PA/Jane .nex format\n"
 				+"        \t"+"X=2: TreeMap/Jane .tree format\n"
 				+"        \t"+"X=3: Notung genetree/speciestree format\n"
 				+"        \t"+"X=4: RANGER-DTL .trees format\n"
 				+"        \t"+"by default both formats will be saved\n"
 				+"-prune  \t"+"indicating that the pruned generations will be saved additionally.\n"
		);

	}
}
