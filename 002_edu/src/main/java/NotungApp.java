/*
 * Turns a command line, or an applet's "args" parameter, into a Notung run. main and the applet's
 * init both lead to the static init, which calls mainMethod, turns each checked exception into an
 * error report and then writes the log. mainMethod parses flags into NotungOptions fields, most of
 * them static, and collects PreTree inputs. It then validates the combination and reads the trees.
 * Finally it either walks a batch file tree by tree through processNotungTree, opens the Swing
 * viewer through createAndShowGUI and display, or runs Notung once on a gene and species tree
 * pair. Parsing has to finish before any tree is read, because reading and processing consult the
 * static options it sets.
 */
import edu.cmu.cs.compbio.notung.ImageMapInfo;
import edu.cmu.cs.compbio.notung.Notung;
import edu.cmu.cs.compbio.notung.NotungOptions;
import edu.cmu.cs.compbio.notung.PreTree;
import edu.cmu.cs.compbio.notung.ReconciliationValidation;
import edu.cmu.cs.compbio.notung.SystemOptions;
import edu.cmu.cs.compbio.notung.throwables.AlgorithmError;
import edu.cmu.cs.compbio.notung.throwables.AnnotationError;
import edu.cmu.cs.compbio.notung.throwables.CancelledException;
import edu.cmu.cs.compbio.notung.throwables.CommandLineError;
import edu.cmu.cs.compbio.notung.throwables.MalformedImageMapInfoException;
import edu.cmu.cs.compbio.notung.throwables.MalformedTreeException;
import edu.cmu.cs.compbio.notung.throwables.MultifurcatingTreeException;
import edu.cmu.cs.compbio.notung.throwables.NotMappedException;
import edu.cmu.cs.compbio.notung.throwables.UnexpectedError;

import forester.atv.ATVjframe;
import forester.atv.ATVpanel;
import forester.tree.Node;
import forester.tree.Tree;
import forester.tree.TreeHelper;

import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import netscape.javascript.JSObject;

// to get full help message, run program with the argument -h.

public class NotungApp extends JApplet {
  // Initial settings
  static String beta_number = "";
  static int X = 0, Y = 0;// Initial location of window.
  static int X_SIZE = 800, Y_SIZE = 600;// Initial Sizes.

  /**
   * W and H copy the initial sizes when the class loads and are the width and height
   * createAndShowGUI gives the frame. Changing X_SIZE or Y_SIZE later does not change them.
   */
  static int W = X_SIZE, H = Y_SIZE;
  int screensize = 1280;

  /**
   * Options of this applet instance, kept so start and destroy can reach the HTML window and the
   * frame that the run in init registered.
   */
  private NotungOptions applet_opts;
  private static String java_version = "";
  /**
   * Text drawn by paint. It may hold several lines separated by \n, and it is set once the GUI has
   * been built in applet mode.
   */
  private static String status_message = "";

  public void paint(Graphics g) {
    g.drawString(java_version, 10, 20);
    if (status_message != null) {
      String[] statusses = status_message.split("\n");
      for (int i = 0; i < statusses.length;i++) {
        g.drawString(statusses[i], 10, 40 + i*15);
      }
    }
  }

  // -----------------------
  // From here on out, we deal with windowing usage.
  // -----------------------

  private static String msg = "";

  /**
   * Offsets added to the configured window position before it is handed to ATVjframe: X becomes X
   * + 7 and Y becomes Y + 30, so the defaults of 0 give (7, 30).
   */
  private static int Xfix(int i) {
    return i + 7;
  }

  private static int Yfix(int i) {
    return i + 30;
  }

  /**
   * Adds every PreTree in order as a tab of the frame, applies the per-panel settings, and only
   * then selects the first tab, positions, shows and repaints the frame. The window therefore
   * becomes visible with all tabs already present.
   */
  private static void display(Vector trees,int flg,int W,int H, int X,int Y,NotungOptions top_opts, SystemOptions prefs, ATVjframe atvframe) {
    for (int x = 0; trees.size() > x; x++) {
      PreTree t = (PreTree) (trees.get(x));
      atvframe.addTree(t);
      // The panel is captured right after addTree so that setPanelGUISettings below works on this
      // tree's panel. The frame's atvpanel is read again after the species tab is added, when it
      // is expected to refer to that newer tab.
      ATVpanel current_panel = atvframe.atvpanel;
      // A species tree tab opens only for a gene tree that carries an attached species tree, and
      // only when --show-species-tree was given.
      if (NotungOptions.show_attached_notung_format_species_tree && t.isGeneTree && t.s_tree != null) {
        t.s_tree.setName("species tree");
        atvframe.addSpeciesTreeTab(t.s_tree, null, t.opts);
        if (NotungOptions.global_annotation_file != null) {
          ATVpanel species_panel = atvframe.atvpanel;
          try {
            // The annotation text is copied into the species tab only when a global annotation
            // file was given. An AnnotationError here is dropped, so one bad annotation does not
            // stop the window from opening.
            species_panel.getNotungControl().getNotungAssociationsModePanel().setAnnotationString(t.annotation);
          } catch (AnnotationError e) {
          }
        }
      }
      setPanelGUISettings(current_panel, top_opts);
    }
    // Tab 0 holds the first tree added, so the view starts on it rather than on the last tab
    // created by the loop.
    if (atvframe.tabbedPane.getTabCount() > 0) {
      atvframe.tabbedPane.setSelectedIndex(0);
    }
    // --standardposition centres the frame on the screen, because the relative component is null,
    // instead of keeping the X and Y location given to the constructor.
    if (NotungOptions.move_notung_to_standard_position) {
      atvframe.setLocationRelativeTo(null);
    }
    atvframe.showWhole();
    setFrameGUISettings(atvframe, top_opts);
    atvframe.atvpanel.repaint();
  }

  /**
   * With --homologgui and a gene tree in the panel, this switches the control tabs to index 1,
   * ticks the examine-homologs box and computes homologs at once. The window therefore opens on
   * the Reconciliation tab with homologs shown, as the help text for homologgui describes.
   */
  private static void setPanelGUISettings(ATVpanel panel, NotungOptions top_opts) {
    if (NotungOptions.examine_homologs_in_gui && panel.getATVgraphic().getTree().isGeneTree()) {
      panel.getNotungControl().controlTabbedPane.setSelectedIndex(1);
      panel.getNotungControl().getNotungReconciliationModePanel().examine_homologs.setSelected(true);
      panel.getNotungControl().getNotungReconciliationModePanel().calculateHomologs();
    }
  }

  /**
   * Called by display after showWhole with the top-level options. Its body is empty, so no
   * frame-level setting is applied here.
   */
  private static void setFrameGUISettings(ATVjframe frame, NotungOptions top_opts) {
    // STUB
  }

  /**
   * Starting point of program.
   *
   * @param args command line arguments.
   */
  public static void main(String[] args) {
    // A command-line run builds a fresh NotungOptions and passes is_applet false with no applet,
    // so init skips the HTML-window mapping step.
    NotungOptions opts = new NotungOptions();

    init(args, false, null, opts);
  }

  /**
   * Runs after init and tells the hosting page, through JavaScript, to stop and clear its loading
   * indicator. It relies on applet_opts and its html_window having been set during init; the opts
   * created here only feeds the log line.
   */
  public void start() {
    NotungOptions opts = new NotungOptions();
    System.out.println("starting applet " + opts.notung_app);
    JSObject win = applet_opts.html_window;
    win.call("stopLoading", null);
    win.call("clearLoading", null);
  }

  /**
   * Disposes the frame this applet opened, if any, then interrupts every thread in the current
   * thread group. Threads started by the run are asked to stop before the applet is torn down.
   */
  public void destroy() {
      if (applet_opts.atvjframe != null) {
        applet_opts.atvjframe.dispose();
      }
    Thread.currentThread().getThreadGroup().interrupt();
    super.destroy();
  }

  /**
   * Applet entry point. The "args" parameter is split on single spaces into the same form main
   * receives, so "-s sp.nwk gene.nwk" gives three arguments. A missing parameter leaves args
   * empty.
   */
  public void init() {
    setName("NotungApplet");
    String options = getParameter("args");
    String[] args = {};
    if(options!=null)
      args = options.split(" ");
    for(int i = 0 ; i < args.length; i++) {
      System.err.println("argument: " + args[i]);
    }
    System.err.println("all arguments: " + options);
    // The version string is computed before the run so that paint can show it even if the run
    // fails. The repaint in finally shows either the version or the error text.
    try {
      java_version = "(Your Java version: " + System.getProperty("java.version") + ")";
    } catch(Exception e) {
      System.err.println(e.toString());
      java_version = "Error getting java version.";
    }
    finally {
      repaint();
    }

    // applet_opts is assigned before the run so that start and destroy can find the frame and HTML
    // window the run registers in it.
    applet_opts = new NotungOptions();
    init(args, true, this, applet_opts);
    repaint();
  }

/**
 * Shared driver for main and the applet. It records applet mode, runs mainMethod, and for batch
 * runs reports summary statistics against the species tree used. Each checked error type gets its
 * own heading and goes through startError, errorln and reportError. The log is written in finally
 * after success and after every reported error, and a failure while writing it is printed to
 * standard output instead of escaping.
 */
private static  void init(String[] args,boolean is_applet,NotungApp notungApp,NotungOptions opts) {
    try {
      // is_applet is static and is set before mainMethod, whose parsing and file handling read it.
      // A later --applet argument can still turn it on.
      NotungOptions.is_applet = is_applet;
      if (NotungOptions.is_applet) {
        // Registers the applet with its HTML window so that opts.notung_app and opts.html_window,
        // used right below and in start, are filled in.
        opts.addNotungAppToHTMLWindowMapping(notungApp);
        System.out.println("init: " + opts.notung_app.getParameter("uniqueid"));
        System.out.println("title: "+ opts.html_window.call("getTitle", null));

      }

      mainMethod(args, opts);
      // Statistics are reported after mainMethod returns, so they cover every gene tree processed.
      // With --2ndrec, the second species tree takes the original species tree's name before it is
      // used as the reference.
      if (NotungOptions.isBatch()) {
        if (NotungOptions.batch_run_reconcile_with_two_species_trees) {
          NotungOptions.second_species_tree.tree.setName(opts.original_species_tree.getName());
          opts.reportBatchRunStats(NotungOptions.second_species_tree.tree);
        } else {
          opts.reportBatchRunStats(opts.original_species_tree);
        }
      }
    } catch (CommandLineError e) {
      // Error reports echo NotungOptions.command, the full invocation rebuilt in mainMethod, so
      // the user sees exactly which arguments were parsed.
      opts.startError();
      opts.errorln("Command Line Error: ");
      opts.errorln(e.getMessage());
      opts.errorln("Attempting to start Notung with command:");
      opts.errorln(NotungOptions.command);
      opts.errorln("Use --help for a list of options.");
      opts.reportError();
    } catch (NotMappedException e) {
      opts.startError();
      opts.errorln("Error when reconciling species and gene trees: ");
      opts.errorln(e.getErrorSpecifics(opts));
      opts.reportError();
    } catch (CancelledException e) {
      opts.startError();
      opts.errorln("Error when running algorithm: ");
      opts.errorln(e.getMessage());
      opts.reportError();
    } catch (AlgorithmError e) {
      opts.startError();
      opts.errorln("Error when running algorithm: ");
      opts.errorln(e.getMessage());
      opts.reportError();
    } catch (MultifurcatingTreeException e) {
      opts.startError();
      opts.errorln("Error with multifurcating tree: ");
      opts.errorln(e.getMessage());
      opts.reportError();
    } catch (IOException e) {
      opts.startError();
      opts.errorln("Error reading or writing file:");
      opts.errorln(e.getMessage());
      opts.errorln("Possible bad argument.");
      opts.errorln(msg);
      opts.reportError();
    } catch (MalformedTreeException e) {
      opts.startError();
      opts.errorln("Error when parsing tree:");
      opts.errorln(e.getMessage());
      opts.reportError();
    } catch (MalformedImageMapInfoException e) {
      opts.startError();
      opts.errorln("Error when parsing image map file:");
      opts.errorln(e.getMessage());
      opts.reportError();
    } catch (AnnotationError e) {
      opts.startError();
      opts.errorln("Error with annotations:");
      opts.errorln(e.getMessage());
      opts.reportError();
    } catch (UnexpectedError e) {
      // UnexpectedError is thrown by getPreTreesFromBatchFileContents without a throws clause, so
      // it is unchecked and has to be caught before the general Exception clause. Both of these
      // clauses pass the exception itself to reportError, not only its message.
      opts.startError();
      opts.errorln("Unexpected Error in Notung.  Please feel free to email support@lab.example: ");
      opts.errorln(e.getMessage());
      opts.reportError(e);
    } catch (Exception e) {
      opts.startError();
      opts.errorln("Very Unexpected Error in Notung.  Please email support@lab.example: ");
      opts.errorln(e.getMessage());
      opts.reportError(e);
    } finally {
      // Both callers create opts, so on the paths shown the log is written after a normal finish
      // and after every reported error alike.
      try {
          if(opts != null)
              opts.writeLog();
          if(opts != null && NotungOptions.is_applet) {
          }
      } catch (Exception e) {
        System.out.println("**************************");
        System.out.println("The following Very Unexpected Error occurred when writing the log file:");
        e.printStackTrace(System.out);
        System.out.println("**************************");
      }
    }
  }

  /**
   * Holds the argument currently being examined. Because it is static, it keeps the last argument
   * once parsing ends.
   */
  static String flag = "";

  /**
   * Works in four stages: build the version strings and usage text, parse every argument into
   * options and PreTree inputs, validate and read the trees, then hand off to batch processing,
   * the GUI or a single Notung run. Parsing depends on order: a later flag overwrites fields set
   * by an earlier one, and any argument that matches no flag is taken as a gene tree file name.
   */
  private static void mainMethod(String[] args, NotungOptions opts)throws MalformedTreeException, CommandLineError, IOException, MultifurcatingTreeException, CancelledException, NotMappedException, AlgorithmError, AnnotationError, MalformedImageMapInfoException {
    Vector trees = new Vector();
    // Version text comes from version.properties on the class path. Exceptions of type IOException
    // or FileNotFoundException while opening or reading it are ignored.
    Properties defaultProps = new Properties();
    try {
          InputStream in = NotungApp.class.getClassLoader().getResourceAsStream("edu/cmu/cs/compbio/notung/version.properties");
          defaultProps.load(in);
          in.close();
    } catch (FileNotFoundException e) {
    } catch (IOException e) {
    }
    NotungOptions.VERSION_ABOUTBOX = defaultProps.getProperty("version_major");
    // The minor and bugfix parts are appended unless both are zero, so "2.0.0" reads as "2". The
    // really-minor part is then appended on its own.
    // Every one of these keys must be present in version.properties, or equals() throws.
    if (!defaultProps.getProperty("version_minor").equals("0") || !defaultProps.getProperty("version_bugfix").equals("0")) {
        NotungOptions.VERSION_ABOUTBOX = NotungOptions.VERSION_ABOUTBOX + "." + defaultProps.getProperty("version_minor") + "." + defaultProps.getProperty("version_bugfix");
    }
    if (!defaultProps.getProperty("version_really_minor").equals("0")) {
        NotungOptions.VERSION_ABOUTBOX = NotungOptions.VERSION_ABOUTBOX + "." + defaultProps.getProperty("version_really_minor");
    }
    // VERSION_TITLE follows the same rules as VERSION_ABOUTBOX, and it is the part that names the
    // jar in the command string below.
    NotungOptions.VERSION_TITLE = defaultProps.getProperty("version_major");
    if (!defaultProps.getProperty("version_minor").equals("0") || !defaultProps.getProperty("version_bugfix").equals("0")) {
        NotungOptions.VERSION_TITLE = NotungOptions.VERSION_TITLE + "." + defaultProps.getProperty("version_minor") + "." + defaultProps.getProperty("version_bugfix");
    }
    if (!defaultProps.getProperty("version_really_minor").equals("0")) {
        NotungOptions.VERSION_TITLE = NotungOptions.VERSION_TITLE + "." + defaultProps.getProperty("version_really_minor");
    }
    // command starts as the jar invocation and has every argument appended in the first pass
    // below. Error reports print it as the command that was attempted.
    NotungOptions.command = "java -jar Notung-" + NotungOptions.VERSION_TITLE + ".jar ";

    msg = "\nUsage: "
        + NotungOptions.command
        + " genetreefile -s speciestreefile "
        + "[options]\n\n"
        + "For a list of options: "
        + NotungOptions.command
        + " --help";

    // Outside an applet, the tree helper's working directory is taken from the JVM's user.dir
    // property, with "." as the fallback.
    if (!NotungOptions.is_applet) {
      String dir = System.getProperty("user.dir", ".");

      TreeHelper.setWorkingDirectory(new File(dir));

    }

    // The first pass only rebuilds the full command line, so it is complete even when a later pass
    // throws on a bad argument.
    for (int x = 0; args.length > x; x++) {
    	flag = args[x];
      NotungOptions.command = NotungOptions.command + flag + " ";
    }
    // The second pass looks for a help flag anywhere before any tree file is created, so "tree.nwk
    // -h" prints help instead of creating a PreTree for the file.
    for (int x = 0; args.length > x; x++) {
    	flag = args[x];
    	flag.toLowerCase();
    	if (flag.equals("--help") || flag.equals("-help") || flag.equals("-h")) {
          // Help followed immediately by --pylogenomics prints only the description of the
          // phylogenomics summary files, which the help entry for hi-thruput points to.
          if(args.length > x + 1 && args[x+1].equals("--pylogenomics")) {
              System.out.println("Generates files summarizing results from all trees in a batch\n" +
      					"analysis, including ancestral gene content and the combined set of\n" +
      					"duplications, losses, and transfers associated with each node/branch\n" +
      					"in the species tree.  Use with \"-b <batchfile> --reconcile\".  Cannot\n" +
      					"be used in root, rearrange or resolve modes.");
          }
          else {
            Arguments help = makeHelpText();
            String h = help.getHelp();
            System.out.println(msg);
            System.out.println(h);
        }
          // Exits with status 1 after printing, so no run happens and the log writing in init's
          // finally block is never reached.
          System.exit(1);
      }
    }

    // Third pass. An option that takes a value reads args[x + 1] and then advances x, so the value
    // is not taken as a flag or a tree file. A missing value throws CommandLineError, which init
    // reports together with the command.
    for (int x = 0; args.length > x; x++) {
      flag = args[x];
      flag.toLowerCase();
      // -g, -s, -gu and -su differ only in the two booleans passed to createPreTree: whether the
      // file is a gene tree and whether the name is a URL.
      if (flag.equals("-g")) {
    	  if (args.length > x + 1) {
    		  NotungApp.createPreTree(args[x + 1], trees, opts, true, false);
    		  x++;
    	  } else {
    		  throw new CommandLineError("The argument -g must be used with a valid second argument.  For example: -g <filename>");
    	  }
      } else if (flag.equals("-s")) {
		if (args.length > x + 1) {
			NotungApp.createPreTree(args[x + 1], trees, opts, false, false);
			x++;
		} else {
			throw new CommandLineError("The argument -s must be used with a valid second argument.  For example: -s <filename>");
		}
	} else if (flag.equals("-gu")) {
		if (args.length > x + 1) {
			NotungApp.createPreTree(args[x + 1], trees, opts, true, true);
			x++;
		} else {
			throw new CommandLineError("The argument -gu must be used with a valid second argument.  For example: -gu <filename>");
		}
	} else if (flag.equals("-su")) {
		if (args.length > x + 1) {
			NotungApp.createPreTree(args[x + 1], trees, opts, false, true);
			x++;
		} else {
			throw new CommandLineError(
					"The argument -su must be used with a valid second argument.  For example: -su <filename>");
		}
      } else if (flag.equals("-b")) {
    	  // -b only records the batch file path; the contents are read in readAllTrees. Unless
    	  // --triples came earlier, batch mode turns off per-event detail and turns on batch
    	  // duplication and loss statistics. If --triples comes after -b, it resets both fields
    	  // itself, so the final values are the same in either order.
    	  if (args.length > x + 1) {
              NotungOptions.batch_file = args[x + 1];
              if (!NotungOptions.batch_run_triples_analysis) {
                NotungOptions.report_event_count_details = false;
                NotungOptions.report_batch_dup_loss_stats = true;
              }
              x++;
	} else {
		throw new CommandLineError("The argument -b must be used with a valid second argument.  For example: -b <filename>");
	}
      } else if (flag.equals("--annotationfile") || flag.equals("-annotationfile")) {
    	  if (args.length > x + 1) {
    		  NotungOptions.global_annotation_file = args[x + 1];
		x++;
    	  }
    	  else {
    		  throw new CommandLineError("The argument " + flag + " must be used with a valid second argument.  For example: " + flag + " <filename>");
    	  }
      } else if (flag.equals("--imagemapfile") || flag.equals("-imagemapfile")) {
          if (args.length > x + 1) {
        	  NotungOptions.imagemap_info_file  = args[x + 1];
        	  // Giving an image map file also turns on saving the image map.
        	  NotungOptions.save_image_map = true;
                x++;
          } 
          else {
              throw new CommandLineError("The argument " + flag + " must be used with a valid second argument.  For example: " + flag + " <filename>");
          }
      } else if (flag.equals("--absfilenames") || flag.equals("-absfilenames")) {
          // Batch entries are then used as written, instead of being resolved against the batch
          // file's directory in getPreTreesFromBatchFileContents.
          NotungOptions.tree_files_relative_to_batch_files = false;
     } else if (flag.equals("--applet") || flag.equals("-applet")) {
         NotungOptions.is_applet = true;
     } else if (flag.equals("--gtprunedbygene") || flag.equals("-gtprunedg")) {
         if (args.length > x + 1) {
       	  	NotungOptions.gene_Map_file = args[x + 1];
        	opts.output_pruned_gene_treeByGene = true;
       	  x++;
         } 
         else {
          throw new CommandLineError("The argument " + flag + " must be used with a valid second argument.  For example: " + flag + " <filename>");
         }
     } else if (flag.equals("--gtpruned") || flag.equals("-gtpruned") || flag.equals("--gtpruneds") || flag.equals("-gtpruneds") || flag.equals("--genetreepruned")) {
        NotungOptions.output_pruned_gene_treeBySpecies = true;
        // The pruning, clade-collapsing and PNG flags change the function from 1 to 6 only while
        // it is still 1, the value the code treats as GUI mode. An explicit task such as
        // --reconcile therefore wins whether it comes before or after these flags.
        if (NotungOptions.function == 1) {
        	NotungOptions.function = 6;
        }
     } else if (flag.equals("--gtprunedMS") || flag.equals("-gtprunedMS") || flag.equals("--gtprunedsMS") || flag.equals("-gtprunedsMS")) {
        NotungOptions.output_pruned_gene_treeBySpecies = true;
        opts.output_pruned_leaves = true;
        if (NotungOptions.function == 1) {
        	NotungOptions.function = 6;
        }
     } else if (flag.equals("--collapseClade") || flag.equals("-collapseClade")) {
        opts.collapse_same_species_clades = true;
        if (NotungOptions.function == 1) {
        	NotungOptions.function = 6;
        }
     } else if (flag.equals("--reconcile") || flag.equals("-reconcile")) {
         // Task flags set NotungOptions.function directly: 2 for reconcile, 5 for resolve, 3 for
         // rearrange, 4 for root and 7 for --unreconcile. The last one given wins.
         NotungOptions.function = 2;
      } else if (flag.equals("--resolve") || flag.equals("-resolve")) {
     	 NotungOptions.function = 5;
      } else if (flag.equals("--rearrange") || flag.equals("-rearrange")) {
     	 NotungOptions.function = 3;
      } else if (flag.equals("--root") || flag.equals("-root")) {
     	 NotungOptions.function = 4;
      } else if (flag.equals("--infertransfers") || flag.equals("-infertransfers")) {
    	// The value is compared without regard to case, so TRUE and False are accepted.
    	// infer_trans_has_been_set records that the user made an explicit choice.
    	if (args.length > x + 1) {
    		if (args[x + 1].toLowerCase().equals("true")) {
    			opts.setInferTransfers(true);
    			opts.infer_trans_has_been_set = true;
    		} else if (args[x + 1].toLowerCase().equals("false")) {
    			opts.setInferTransfers(false);
    			opts.infer_trans_has_been_set = true;
    		} else {
    			throw new CommandLineError("The argument --infertransfers must be used with a valid"
    					+ " second argument.  For example: --infertransfers true");
    		}
    		x++;
    	} else {
    		throw new CommandLineError("The argument --infertransfers must be used with a valid"
    				+ " second argument.  For example: --infertransfers true");
    	}
      } else if (flag.equals("--checkcycles")) {
          NotungOptions.check_cycles = true;
      } else if (flag.equals("--checkcyclestofigh")) {
          NotungOptions.check_cycles_tofigh = true;
      } else if (flag.equals("--nocyclecheck")) {
          NotungOptions.check_cycles = false;
          NotungOptions.check_cycles_tofigh = false;
      } else if (flag.equals("--DisplayHighway")) {
          NotungOptions.display_highway = true;       
      } else if (flag.equals("--bootstraps") || flag.equals("-bootstraps") || flag.equals("--edgeweights") || flag.equals("-edgeweights")) {
    	// name, length and nhx map to bootstrap_as 1, 2 and 3, and any other value throws. Unlike
    	// --infertransfers, these values are case-sensitive.
    	if (args.length > x + 1) {
    		NotungOptions.displayBootstrapInPng = true;
	   if (args[x + 1].equals("name")) {
		opts.bootstrap_as = 1;
	} else if (args[x + 1].equals("length")) {
		opts.bootstrap_as = 2;
	} else if (args[x + 1].equals("nhx")) {
		opts.bootstrap_as = 3;
	} else {
		throw new CommandLineError(args[x + 1]
				+ " is not a valid argument for the tag " + flag
				+ ".");
	}
	x++;
} else {
	throw new CommandLineError("The argument " + flag
			+ " must be used with a valid second argument.  For example: " + flag + " name");
}
} else if (flag.equals("--speciestag") || flag.equals("-speciestag")) {
    	// prefix, postfix and nhx map to species_tag 1, 2 and 4. ensureArgumentsAreValid rejects
    	// species_tag 5 in computing batch runs with a message asking for this flag.
    	if (args.length > x + 1) {
	   opts.species_tag_has_been_set = true;
	   if (args[x + 1].equals("prefix")) {
		opts.species_tag = 1;
	} else if (args[x + 1].equals("postfix")) {
		opts.species_tag = 2;
	} else if (args[x + 1].equals("nhx")) {
		opts.species_tag = 4;
	} else {
		throw new CommandLineError(args[x + 1]
				+ " is not a valid argument for the tag " + flag
				+ ".");
	}
	x++;
} else {
	throw new CommandLineError("The argument --speciestag must be used with a valid"
			+ " second argument.  For example: --speciestag prefix");
}
} else if (flag.equals("--fullspecies") || flag.equals("-fullspecies")) {
   NotungOptions.clean_species_name = false;
} else if (flag.equals("--treeoutput") || flag.equals("-treeoutput")) {
   	// newick, nhx and notung map to tree_output 1, 2 and 3, in that order.
   	if (args.length > x + 1) {
			if (args[x + 1].equals("newick")) {
				opts.tree_output = 1;
			} else if (args[x + 1].equals("nhx")) {
				opts.tree_output = 2;
			} else if (args[x + 1].equals("notung")) {
				opts.tree_output = 3;
			} else {
				throw new CommandLineError(args[x + 1] + " is not a valid argument for "
						+ "the tag " + flag + ".");
			}
			x++;
        } else {
          throw new CommandLineError("The argument --treeoutput must be used with a valid"
             + " second argument.  For example: --treeoutput notung");
        }
      } else if (flag.equals("--nolosses") || flag.equals("-nolosses")) {
    	  opts.add_loss_nodes = false;
      } else if (flag.equals("--summary-only") || flag.equals("-summary-only")) {
    	  // --summary-only and --also-trees both turn on logging and differ only in
    	  // summary_files_only, so whichever comes last decides.
    	  NotungOptions.summary_files_only = true;
    	  NotungOptions.ntglog = true;
      } else if (flag.equals("--also-trees") || flag.equals("-also-trees")) {
    	  NotungOptions.summary_files_only = false;
    	  NotungOptions.ntglog = true;
        } else if (flag.equals("--python") || flag.equals("-python")) {
      	  NotungOptions.write_batch_python_files = true;
	    } else if (flag.equals("--prune") || flag.equals("-prune")) {
	        opts.prune_ings = true;
	     } 
	    else if (flag.equals("--exact-losses") || flag.equals("-exact-losses") || flag.equals("--combine-losses") || flag.equals("-combine-losses")) {
          // Exact combined losses also turn off memoization of the rooting algorithm.
          // ensureArgumentsAreValid refuses them together with transfer inference.
          NotungOptions.minimize_combined_losses = true;
          opts.memoize_rooting_algorithm = false;
	    } else if (flag.equals("--do-not-memoize-losses") || flag.equals("-do-not-memoize-losses")
                    || flag.equals("-nom")) {
          NotungOptions.memoize_losses = false;
	       } else if (flag.equals("--find-interesting-losses") || flag.equals("-find-interesting-losses")
	                    || flag.equals("-fil")) {
	          NotungOptions.find_interesting_losses = true;
	
          } else if (flag.equals("--species-diagnostic") || flag.equals("-species-diagnostic")) {
	          NotungOptions.species_diagnostic = true;
	       } else if (flag.equals("--polytomy-diagnostic") || flag.equals("-polytomy-diagnostic")) {
	          NotungOptions.polytomy_diagnostics = true;
	       } 
          else if (flag.equals("--report-heuristic-losses") || flag.equals("-report-heuristic-losses") || flag.equals("--report-explicit-losses") || flag.equals("-report-explicit-losses")) {
	          NotungOptions.report_explicit_losses_also = true;
          }
          else if (flag.equals("--polytomy-cutoff") || flag.equals("-polytomy-cutoff")) {
              if (args.length > x + 1) {
            	try {
            		// new Integer accepts only a decimal integer, so "10.5" is reported as a
            		// CommandLineError instead of escaping as a NumberFormatException.
            		opts.polytomy_cutoff = new Integer(args[x + 1]);
            	} catch (NumberFormatException e) {
              		throw new CommandLineError("The argument --polytomy-cutoff must be used with a valid integer."
        						+ "  For example: --polytomy-cutoff 10");
            	       }
            	opts.polytomy_cutoff_has_been_set = true;
            	x++;
              } else {
            	  throw new CommandLineError("The argument --polytomy-cutoff must be used with a valid integer."
            				+ "  For example: --polytomy-cutoff 10");
              }

        } else if (flag.equals("--delete-edges") || flag.equals("-delete-edges")) {
          NotungOptions.delete_edges_mode = true;

	    } else if (flag.equals("--noftrees") || flag.equals("-noftrees")) {
	        NotungOptions.no_ftrees_in_open_file = true;
	     } else if (flag.equals("--events") || flag.equals("-events")) {
	         NotungOptions.output_bounds = true;
         } else if (flag.equals("--2ndrec") || flag.equals("-2ndrec")) {
        		// The second species tree is built through the shared list and then removed from
        		// its end. It is kept aside in second_species_tree and is not counted among the
        		// input trees that readAllTrees checks. Its file is read in readAllTrees, and only
        		// in batch mode.
        		if (args.length > x + 1) {
        			NotungOptions.batch_run_reconcile_with_two_species_trees = true;
        			NotungApp.createPreTree(args[x + 1], trees, opts, false, false);
        			NotungOptions.second_species_tree = (PreTree) (trees.remove(trees.size() - 1));
        			NotungOptions.no_ftrees_in_open_file = true;
                    x++;
        		} 
        		else {
                    throw new CommandLineError("The argument -2ndrec must be used with a valid" + " second argument.  For example: " + "-2ndrec <filename>");
                }
	     } else if (flag.equals("--tag") || flag.equals("-tag")) {
	         if (args.length > x + 1) {
	        	NotungOptions.batch_tag = args[x + 1];
	        	x++;
	        } 
	        else {
	          throw new CommandLineError("The argument -tag must be used with a valid" + " second argument.  For example: " + "-tag <descriptor>");
	        }
    	 
     } else if (flag.equals("--cdsplits") || flag.equals("-cdsplits")) {
        // --cdsplits forces rooting (function 4), so a task flag that comes later replaces it.
        NotungOptions.report_info_on_cd_splits = true;
        NotungOptions.output_edge_weight_histogram_for_entire_run = true;
        NotungOptions.function = 4;
     } else if (flag.equals("--triples") || flag.equals("-triples")) {
        // --triples prepares a batch reconciliation whose output is limited to summary files. A
        // later -b leaves these reporting flags alone because it checks
        // batch_run_triples_analysis. --triples-vote-details below does the same and also reports
        // vote details.
        NotungOptions.report_info_on_cd_splits = true;
        NotungOptions.batch_run_triples_analysis = true;
        NotungOptions.function = 2;
        NotungOptions.summary_files_only = true;
        NotungOptions.ntglog = true;
        NotungOptions.report_batch_dup_loss_stats = false;
        NotungOptions.report_event_count_details = false;
     } else if (flag.equals("--triples-vote-details") || flag.equals("-triples-vote-details")) {
        NotungOptions.report_info_on_cd_splits = true;
        NotungOptions.batch_run_triples_analysis = true;
        NotungOptions.function = 2;
        NotungOptions.summary_files_only = true;
        NotungOptions.ntglog = true;
        NotungOptions.report_batch_dup_loss_stats = false;
        NotungOptions.report_event_count_details = false;
        NotungOptions.report_triples_vote_details = true;
     } else if (flag.equals("--standardposition") || flag.equals("-standardposition")) {
         NotungOptions.move_notung_to_standard_position = true;
     } else if (flag.equals("--verbose") || flag.equals("-verbose")) {
         NotungOptions.verbose = true;
     } else if (flag.equals("--show-species-tree") || flag.equals("-show-species-tree")) {
         NotungOptions.show_attached_notung_format_species_tree = true;
     } else if (flag.equals("--progressbar") || flag.equals("-progressbar")) {
         NotungOptions.report_progress = true;
     } else if (flag.equals("--log") || flag.equals("-log")) {
         NotungOptions.ntglog = true;
     } else if (flag.equals("--silent") || flag.equals("-silent")) {
         // --silent also clears verbose and the debug switches, so it overrides an earlier
         // --verbose, while a later --verbose turns verbose back on.
         NotungOptions.silent = true;
         NotungOptions.verbose = false;
         NotungOptions.debug_losses = false;
         NotungOptions.debug_transfers = false;
         NotungOptions.debug = false;
     } else if (flag.equals("--rootscores") || flag.equals("-rootscores")) {
         NotungOptions.report_rooting_scores = true;
     } else if (flag.equals("--stpruned") || flag.equals("-stpruned")) {
         opts.output_pruned_species_tree = true;
     } else if (flag.equals("--homologtable") || flag.equals("-homologtable")
          || flag.equals("--homologtablecsv") || flag.equals("-homologtablecsv")) {
         NotungOptions.output_table_of_homologs_csv = true;
     } else if (flag.equals("--homologtabletabs") || flag.equals("-homologtabletabs")) {
         NotungOptions.output_table_of_homologs_tab = true;
     } else if (flag.equals("--homologtablehtml") || flag.equals("-homologtablehtml")) {
         NotungOptions.output_table_of_homologs_html = true;
     } else if (flag.equals("--xenology") || flag.equals("-xenology")) {
         NotungOptions.test_xenology = true;
     } else if (flag.equals("--savepng") || flag.equals("-savepng")) {
         opts.command_line_output_png = true;
         if (NotungOptions.function == 1) {
        	 NotungOptions.function = 6;
         }
     } else if (flag.equals("--saveprintpng") || flag.equals("-saveprintpng")
          || flag.equals("--printpng")) {
           opts.pretty_print_png = true;
           opts.command_line_output_png = true;
         if (NotungOptions.function == 1) {
           NotungOptions.function = 6;
         }
     } else if (flag.equals("--saveweakedgespng") || flag.equals("-saveweakedgespng")
               || flag.equals("--weakedgespng")) {
           // The options object is stored statically for the weak-edge PNG output.
           // ensureArgumentsAreValid assigns it again and supplies a default threshold when none
           // was given.
           NotungOptions.weak_edges_for_png = true;
           NotungOptions.weak_edges_for_png_options = opts;
           opts.command_line_output_png = true;
         if (NotungOptions.function == 1) {
           NotungOptions.function = 6;
         }
     } else if (flag.equals("--testhomologalg") || flag.equals("-testhomologalg")) {
         NotungOptions.test_homolog_alg = true;
     } else if (flag.equals("--stronghomologs") || flag.equals("-stronghomologs")) {
         NotungOptions.use_strong_edges_homolog_algorithm = true;
     } else if (flag.equals("--homologgui") || flag.equals("-homologgui")) {
         NotungOptions.examine_homologs_in_gui = true;
     } else if (flag.equals("--treestats") || flag.equals("-treestats")) {
         NotungOptions.output_tree_stats = true;
     } else if (flag.equals("--parsable") || flag.equals("-parsable")) {
         NotungOptions.output_tree_parsable = true;
     } else if (flag.equals("--ppodstats") || flag.equals("-ppodstats")) {
    	 NotungOptions.output_edge_weight_histogram_for_entire_run = true;
    	 NotungOptions.output_edge_weight_histograms = true;
         NotungOptions.report_batch_tree_size_histogram = true;
         NotungOptions.ppod_stats = true;
        } else if (flag.equals("--summarystats") || flag.equals("-summarystats")) {
        	NotungOptions.output_stats_for_entire_run = true;
        } else if (flag.equals("--highway") || flag.equals("-highway")) {
          NotungOptions.output_entire_run_transfer_highway = true;
       } else if (flag.equals("--no-memoize") || flag.equals("-no-memoize")) {
          opts.memoize_rooting_algorithm = false;
       } else if (flag.equals("--boldstring") || flag.equals("-boldstring")) {
          if (args.length > x + 1) {
                NotungOptions.bold_string = args[x + 1];
                x++;
              } else {
                throw new CommandLineError("The argument --boldstring must be used with a second argument.");
         }
        
      } else if (flag.equals("--outputdir") || flag.equals("-outputdir")) {
          // The directory is created when it is absent. The isDirectory check then catches both a
          // failed mkdirs and a path that names an existing regular file.
          if (args.length > x + 1) {
              NotungOptions.output_directory = args[x + 1];
			// Remove carriage returns from directory
			// names
			NotungOptions.output_directory = NotungOptions.output_directory
					.replace("\r", "");
			NotungOptions.output_directory = NotungOptions.output_directory
					.replace("\n", "");
			File f = new File(NotungOptions.output_directory);
			if (!f.exists()) {
				f.mkdirs();
			}
			if (!f.isDirectory()) {
				throw new CommandLineError("The argument --outputdir must be used with a valid"
						+ " directory.");
			}
			x++;
		} else {
			throw new CommandLineError("The argument --outputdir must be used with a valid"
					+ " directory.");
		}
	} else if (flag.equals("--usegenedir") || flag.equals("-usegenedir")) {
		opts.use_gene_dir_for_output = true;
	} else if (flag.equals("--costdup") || flag.equals("-costdup") || flag.equals("-cd")) {
		// Parse failures become CommandLineError, and the matching _has_been_set flag marks the
		// cost as chosen by the user. --costcodiv and --costtrans below follow the same pattern.
		if (args.length > x + 1) {
			try {
				opts.cDelta = new Double(args[x + 1]);
			} catch (NumberFormatException e) {
				throw new CommandLineError("The argument --costdup must be used with a valid" + " number.  For example: --costdup 1.5");
			}
			opts.cDelta_has_been_set = true;
			x++;
		} else {
			throw new CommandLineError("The argument --costdup must be used with a valid" + " number.  For example: --costdup 1.5");
		}
	} else if (flag.equals("--costcodiv") || flag.equals("-costcodiv") || flag.equals("-ccd")) {
        if (args.length > x + 1) {
            try {
                opts.cCondDelta = new Double(args[x + 1]);
            }
            catch (NumberFormatException e) {
                throw new CommandLineError("The argument --costcodiv must be used with a valid"
                        + " number.  For example: --costcodiv 1.5");
            }
            opts.cCondDelta_has_been_set = true;
            x++;
        }
        else {
            throw new CommandLineError("The argument --costcodiv must be used with a valid"
                    + " number.  For example: --costcodiv 1.5");
        }
	} else if (flag.equals("--costtrans") || flag.equals("-costtrans") || flag.equals("-ct")) {
        if (args.length > x + 1) {
            try {
                opts.cTrans = new Double(args[x + 1]);
            }
            catch (NumberFormatException e) {
                throw new CommandLineError("The argument --costtrans must be used with a valid"
                        + " number.  For example: --costtrans 3.0");
            }
            opts.cTrans_has_been_set = true;
            x++;
        }
        else {
            throw new CommandLineError("The argument --costtrans must be used with a valid"
                    + " number.  For example: --costtrans 3.0");
        }
                
	} else if (flag.equals("--costloss") || flag.equals("-costloss") || flag.equals("-cl")) {
		// A cost of exactly zero prints a warning and turns loss inference off. Any other value,
		// negative ones included, turns it on. In both cases the value is stored in cLambda.
		if (args.length > x + 1) {
			try {
				Double cost = new Double(args[x + 1]);
				if (cost != 0) {
					opts.setInferLosses(true);
				} else {
					opts.report("WARNING: The loss cost is set to zero.  Notung was designed for\n"
									+ "positive loss costs; a zero loss cost may lead to unexpected\n"
									+ "behavior.  When inferring transfers, it can also increase the number\n"
									+ "of optimal solutions dramatically, possibly resulting in very long\n"
									+ "running times.");
					opts.setInferLosses(false);
				}
				opts.cLambda = cost;
			} catch (NumberFormatException e) {
				throw new CommandLineError("The argument --costloss must be used with a valid "
						+ "number.  For example: --costloss 1.0");
			}
			opts.cLambda_has_been_set = true;
			x++;
		} else {
			throw new CommandLineError("The argument --costloss must be used with a valid "
					+ "number.  For example: --costloss 1.0");
		}
	} else if (flag.equals("--ignorelosses") || flag.equals("-ignorelosses")) {
		// Recognising this flag makes it fail with a pointer to "--costloss 0", instead of the
		// final else taking it as a tree file name.
		throw new CommandLineError("This option has been discontinued.  To turn off loss " +
				"inference, use \"--costloss 0\"");
      } else if (flag.equals("--threshold") || flag.equals("-threshold") || flag.equals("-t")) {

		// A trailing % switches to a relative threshold: "80%" stores 80 × 0.01 = 0.8 in
		// threshold_percentage and sets the static threshold_is_percentage. A plain "90.0" goes to
		// setThreshold as an absolute edge weight.
		if (args.length > x + 1) {
    		String t = args[x + 1];
    		try {
				if (t.endsWith("%")) {
					NotungOptions.threshold_is_percentage = true;
					t = t.substring(0, t.length() - 1);
					opts.threshold_percentage = new Double(t) * 0.01;
				} else {
					opts.setThreshold(new Double(t));
				}
			} catch (NumberFormatException e) {
				throw new CommandLineError("The argument --threshold must be used with a valid number.  For example: --threshold 90.0 or --threshold 80%");
    		}
    		opts.threshold_has_been_set = true;
    		x++;
		} else {
			throw new CommandLineError("The argument --threshold must be used with a valid number.  For example: --threshold 90.0");
		}
      } else if (flag.equals("--maxtrees") || flag.equals("-maxtrees") || flag.equals("-max")) {
        if (args.length > x + 1) {
          try {
           opts.max_trees_output = new Integer(args[x + 1]);
          }
          catch (NumberFormatException e) {
            throw new CommandLineError("The argument --maxtrees must be used with a valid"
                + " integer.  For example: --maxtrees 10");
          }
          x++;
        }
        else {
          throw new CommandLineError("The argument --maxtrees must be used with a valid"
              + " integer.  For example: --maxtrees 10");
        }
      } else if (flag.equals("--allopt") || flag.equals("-allopt")) {
          opts.optSolprint = true;
      } else if (flag.equals("--multsols") || flag.equals("-multsols")) {
          // mult_opt_solutions is set before the count is checked. A count of zero or less throws
          // CommandLineError, which the NumberFormatException clause does not catch, so it
          // propagates out of mainMethod to init.
          NotungOptions.mult_opt_solutions = true;
        if (args.length > x + 1) {
          try {
        	int value = new Integer(args[x + 1]);
              if (value <= 0) {
                  throw new CommandLineError("The argument --multsol must be used with a non-negative"
                          + " integer; for example: --multsols 10.");                  
              }
              NotungOptions.MOS_output = value;
              x++;
          }
          catch (NumberFormatException e) {
            throw new CommandLineError("The argument --multsol must be used with a non-negative"
                + " integer; for example: --multsols 10.");
          }
        }
        else {
          throw new CommandLineError("The argument --multsols must be used with a non-negative"
              + " integer; for example: --multsols 10.");
        }
      } else if (flag.equals("-nocount") || flag.equals("--nocount")) {
             NotungOptions.count_num_solutions = false;
      } else if (flag.equals("--strictRoot") || flag.equals("-strictRoot")) {
          NotungOptions.strictMultOptRoot = true;
      } else if (flag.equals("--unreconcile") || flag.equals("-unreconcile")) {
          NotungOptions.function = 7;
      } else if (flag.equals("--temporal-inconsistency-debug") || flag.equals("-temporal-inconsistency-debug")) {
          NotungOptions.cycle_debug = true;
      }
      else if (flag.equals("--highthrouput") || flag.equals("-highthrouput") 
    		  || flag.equals("--highthroughput") || flag.equals("-highthroughput")
    		  || flag.equals("--high-throughput") || flag.equals("-high-throughput")
    		  || flag.equals("--highthruput") || flag.equals("-highthruput")
    		  || flag.equals("--high-thruput") || flag.equals("-high-thruput")
    		  || flag.equals("--hi-thruput") || flag.equals("-hi-thruput")
    		  || flag.equals("--hithruput") || flag.equals("-hithruput")
    		  ||flag.equals("--phylogenomics") || flag.equals("--phylogenomic")) {
          // All of these spellings set the same high-throughput flag. ensureArgumentsAreValid
          // allows it only in reconciliation mode and not together with --multsols above 1.
          NotungOptions.high_throuput = true;		 
      } 
      else {
          // Any unrecognised argument becomes a gene tree file, which makes -g optional. A
          // misspelt flag therefore becomes a gene tree input, and any error shows up later when
          // that tree is read.
          NotungApp.createPreTree(flag, trees, opts, true, false);
      }
    }

    // Validation runs before any tree file is read, so incompatible options fail early.
    // readAllTrees may return a different list, for example one built from the batch file.
    ensureArgumentsAreValid(opts);
    trees = readAllTrees(trees, opts);

    // Batch mode: trees now holds unread PreTrees, with the species tree first unless the function
    // is 6, and each one is read just before it is used.
    if (NotungOptions.isBatch()) {

      if (NotungOptions.function == 1) {
        throw new CommandLineError("Cannot run batch file in GUI");
      }
      PreTree g = null;
      Tree s = null;
      Tree[] fake_polytomy_species_trees = null;
      Node[] fake_polytomy_edges = null;
      int treecount = 1;
      if (NotungOptions.function == 6) { // when printing out tree info, we
        // don't need to read in the species tree.
        if (trees.size() < 1) {
          throw new CommandLineError("Batch file does not seem to list any trees!");
        }
        // Starting at 0 means every entry, the first included, is handled as a gene tree.
        treecount = 0;
      }
      else {
        if (trees.size() < 2) {
          throw new CommandLineError("A batch file must list at least two trees (one species tree and at least one gene tree).");
        }
  
        // The species tree is read first. If it fails, readPreTreeForBatchProcess rethrows and the
        // whole batch ends, whereas a bad gene tree is only skipped.
        PreTree s_pretree = (PreTree) (trees.get(0));
        readPreTreeForBatchProcess(s_pretree, opts);
        s = s_pretree.tree;
        ArrayList<Node> myAllSpecies = new ArrayList<Node>();
        // Species nodes are collected in inline order and given column indexes 0 to N−1, which
        // index the N × N transfer-count table below. Nodes that share a sequence name keep the
        // last index assigned.
        s.getRoot().NodeInlineOrder(myAllSpecies);
        for (int i = 0; i < myAllSpecies.size(); ++i) {
        	NotungOptions.snode_to_colid.put(myAllSpecies.get(i).getSeqName(), i);
        }
		//initialize the tree timing graph // so that we can know
		// speciesA is ancestor of speciesB or not
		s.timingGraph = new ReconciliationValidation(s);
		// initialized a #-of-species X #-of-species array for counting
		// transfers from species A to B
		NotungOptions.transferCountBetweenSp = new int[myAllSpecies.size()][myAllSpecies
        		.size()];
		// s itself is kept as read for the runs, while original_species_tree is a converted copy
		// that init later passes to reportBatchRunStats.
		opts.original_species_tree = s.copyTree();
		Tree.convertToSpeciesTree(opts.original_species_tree);
        if (NotungOptions.report_info_on_cd_splits) {
          opts.initializeBatchPolytomyAnalysis(s);
          if (NotungOptions.batch_run_triples_analysis) {
            if (! s.isCompletelyBinary()) {
              throw new CommandLineError("The --triples analysis requires a fully binary species tree and a set of fully binary gene trees.");
            }
            // generateFakePolytomyTrees returns two vectors: element 0 holds the non-binary
            // species trees and element 1 holds edges. The report counts edges, while the loop
            // below walks the trees.
            Vector[] tree_edges = s.generateFakePolytomyTrees();
            fake_polytomy_species_trees = (Tree[]) (tree_edges[0].toArray(new Tree[0]));
            fake_polytomy_edges = (Node[]) (tree_edges[1].toArray(new Node[0]));
            // Each generated species tree gets its own NotungOptions, so its polytomy bookkeeping
            // stays separate. Its name gets that options object's polytomy ID appended after a
            // double underscore.
            opts.fake_polytomy_opts = new NotungOptions[fake_polytomy_species_trees.length];
            opts.report("Generating " + fake_polytomy_edges.length + " non-binary species trees for triples analysis");
            for (int i=0; i<fake_polytomy_species_trees.length; i++) {
              opts.fake_polytomy_opts[i] = new NotungOptions();
              opts.fake_polytomy_opts[i].initializeBatchPolytomyAnalysis(fake_polytomy_species_trees[i]);
              fake_polytomy_species_trees[i].setName(s.getName() + "__" + opts.fake_polytomy_opts[i].getPolytomyID());
            }
          }
        }
        // Summary output files are named from the batch file name and the species tree name.
        opts.makeBatchAnalysisFiles(new File(NotungOptions.batch_file).getName(), s.getName());
      }
      // start progress bar
      int progress_bar_characters = 40;
      // The bar has a fixed width of 40 characters. trees.size() includes the species tree entry,
      // if there is one.
      float trees_per_character = trees.size() / ((float) progress_bar_characters);
      String progress_bar_item = "#";

      // once the species tree is generated, get all the rest of the trees!
      while (treecount < trees.size()) {
        opts.report("");
        g = (PreTree) (trees.get(treecount));
        // A gene tree that fails to read has already been reported by readPreTreeForBatchProcess,
        // so its slot is cleared and the loop moves on to the next entry.
        boolean read_success = readPreTreeForBatchProcess(g, opts);
        if (! read_success) {
          trees.set(treecount, null); // remove for memory's sake
          treecount++;
          continue;
        }
        trees.set(treecount, null); // remove for memory's sake


        // Each gene tree is reconciled against every generated non-binary species tree in turn,
        // using that tree's polytomy information. With --summary-only, the static silent flag is
        // on only for this inner loop and is switched off after it.
        if (NotungOptions.batch_run_triples_analysis) {
          opts.report("Reconciling " + g.tree.getName() + " with " + fake_polytomy_species_trees.length + " non-binary species trees");
          if (NotungOptions.summary_files_only) {
              NotungOptions.silent = true;
          }
          for (int i=0; i<fake_polytomy_species_trees.length; i++) {
            g.opts.polytomyInfos = (opts.fake_polytomy_opts[i].polytomyInfos);

            processNotungTree(g, fake_polytomy_species_trees[i], opts);
          }
          if (NotungOptions.summary_files_only) {
              NotungOptions.silent = false;
          }
        }
        else {
          // Otherwise every gene tree uses the polytomy information collected from the one species
          // tree.
          g.opts.polytomyInfos = opts.polytomyInfos;

          processNotungTree(g, s, opts);
        }
        if (NotungOptions.report_progress) {
          String bar = "Processing: ";
          // With 81 entries, trees_per_character is 81 / 40 = 2.025. After entry 41, bar_progress
          // is 41 / 2.025 ≈ 20.2, so positions 0 to 20 print # and the other 19 print spaces.
          float bar_progress = treecount / trees_per_character;
          for (int i = 0; i < progress_bar_characters; i++) {
            if (i < bar_progress) {
              bar += progress_bar_item;
            }
            else {
              bar += " ";
            }
          }
          bar += " | " + treecount;
          System.err.println(bar);
        }
        treecount++;
      }

    } else {

	// GUI mode: a thread in SwingThreadGroup only queues createAndShowGUI on the event dispatch
	// thread. join therefore returns once the work is queued, not when the window closes.
	if (NotungOptions.function == 1) {
		Vector gui_trees = trees;
		NotungOptions gui_opts = opts;
		SwingThreadGroup threadGroup = new SwingThreadGroup(opts);
		Thread mainThread = new Thread(threadGroup, new Runnable() {
			public void run() {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// The dispatch thread gets the thread group as its uncaught-exception
						// handler, so errors thrown while building or using the window are shown
						// in a dialog.
						Thread.currentThread().setUncaughtExceptionHandler(threadGroup);
						createAndShowGUI(gui_opts, gui_trees);
						if (NotungOptions.is_applet) {
							// Static status read by paint; the applet's init repaints after the
							// run returns.
							NotungApp.status_message = "The Notung Applet is now ready.";
						}
					}
				});

			}
		});
		mainThread.start();
		try {
			mainThread.join();
		} catch (InterruptedException e) {
			ATVjframe.showErrorDialog(opts.atvjframe, e, false);
		}
	} else {
		// Single run. It expects a gene tree and a species tree, or one gene tree with an attached
		// species tree, or, only for function 6, a lone gene tree.
		Notung n = new Notung();
		PreTree g = null;
		Tree s = null;
		String annot = null;
		// With two trees, the isGeneTree flag decides which is which, not the order. If both are
		// gene trees, the second overwrites g and s stays null, which leads to the error below.
		if (trees.size() == 2) {
			if (((PreTree) (trees.get(0))).isGeneTree) {
				g = (PreTree) (trees.get(0));
				annot = ((PreTree) (trees.get(0))).annotation;
			} else {
				s = ((PreTree) (trees.get(0))).tree; // species tree.
			}
			if (((PreTree) (trees.get(1))).isGeneTree) {
				g = (PreTree) (trees.get(1));
				annot = ((PreTree) (trees.get(1))).annotation;
			} else {
				s = ((PreTree) (trees.get(1))).tree; // species tree.
			}
		} else if (trees.size() == 1
				&& ((PreTree) (trees.get(0))).s_tree != null) {
			// This is a gene tree with an attached species tree.
			opts.species_tag = 4;
			// species_tag 4, set just above, is the code that --speciestag nhx also sets. The
			// attached species tree supplies s.
			g = (PreTree) (trees.get(0));
			s = ((PreTree) (trees.get(0))).s_tree; // attached species tree.
			annot = ((PreTree) (trees.get(0))).annotation;

		} else if (trees.size() == 1) {
			// this is just a gene tree in notung format
			g = (PreTree) (trees.get(0));
			annot = ((PreTree) (trees.get(0))).annotation;
		}
		// In mode 6, pruning the gene tree by species needs exactly two trees, the gene tree and
		// the species tree. The other mode-6 outputs take exactly one tree.
		if (NotungOptions.function == 6
				&& trees.size() != 1
				&& !NotungOptions.output_pruned_gene_treeBySpecies) {
			throw new CommandLineError(
					"This function can only operate on one tree at a time.  To run Notung on multiple gene trees, use batch mode.");
		}
		if (NotungOptions.function == 6
				&& trees.size() != 2
				&& NotungOptions.output_pruned_gene_treeBySpecies) {
			throw new CommandLineError(
					"This function can only operate on one gene tree and species tree at a time.  To run Notung on multiple gene trees, use batch mode.");
		}
		// Past this check g is non-null, and s can be null only in mode 6 with a lone gene tree.
		if (s != null && g != null) {

		} else {
			if (g != null && NotungOptions.function == 6) {

			} else {
				throw new CommandLineError(
						"Must have one gene tree and one species tree.  To run Notung on multiple gene trees, use batch mode.");
			}
		}
		// The run uses the gene tree's own options rather than the top-level opts.
		n.run(g.opts, g.tree, s, annot);
	}
    }
  }

  // we get here if we are reading in a gene tree as part of a batch file.
  private static void processNotungTree(PreTree g, Tree s, NotungOptions opts) {
    // Runs Notung on one batch gene tree. Errors are reported through opts with code 1 instead of
    // being thrown, so one failing gene tree does not stop the batch.
    Notung n = new Notung();
    String annot = g.annotation;
    Tree new_s = null;
    // Mode 6 needs no species tree, so new_s stays null. In batch mode without --prune, the same
    // species tree object is passed to every gene tree. With --prune, or outside batch mode, each
    // run gets its own converted copy, matching the help text's note that pruning is done
    // separately for each gene tree.
    if (NotungOptions.function != 6) {
      if(NotungOptions.isBatch() && !opts.prune_ings) {
      	new_s = s;      	
      } else {
      	new_s = s.copyTree();
      	Tree.convertToSpeciesTree(new_s);
      }
    }
    try {
      n.run(g.opts, g.tree, new_s, annot);
      // Success is counted before feasibility is checked, so a tree with zero feasible solutions
      // is counted as processed and is also listed as infeasible by its file name.
      NotungOptions.reportBatchTreeSuccess();
      if (g.tree.feasibleSolutions == 0) {
        NotungOptions.reportTreeInfeasible(g.filename);
      }
    } catch (NotMappedException e) {
      opts.startError();
      opts.errorln("Error when reconciling species and gene trees: ");
      opts.errorln(e.getErrorSpecifics(opts));
      opts.reportError(1);
    } catch (AlgorithmError e) {
      opts.startError();
      opts.errorln("Error when running algorithm: ");
      opts.errorln(e.getMessage());
      opts.reportError(1);
    } catch (MultifurcatingTreeException e) {
      opts.startError();
      opts.errorln("Error with multifurcating tree: ");
      opts.errorln(e.getMessage());
      opts.reportError(1);
    } catch (IOException e) {
      opts.startError();
      opts.errorln("Error when reading or writing file:");
      opts.errorln(e.getMessage());
      opts.reportError(1);
    } catch (AnnotationError e) {
      opts.startError();
      opts.errorln("Error with annotations: ");
      opts.errorln(e.getMessage());
      opts.reportError(1);
    } catch (MalformedTreeException e) {
      opts.startError();
      opts.errorln("Error with solution: ");
      opts.errorln(e.getMessage());
      opts.reportError(1);
    }
  }

  /**
   * Reads a PreTree during a batch. For a species tree every failure is rethrown, which ends the
   * batch. For a gene tree the error is reported and false tells the caller to skip it. Read and
   * cancel failures report code 0, parse failures code 3.
   */
  private static boolean readPreTreeForBatchProcess(PreTree g, NotungOptions opts) throws IOException, MalformedTreeException, CancelledException {
    try {
      g.readTree(false);
    } catch (IOException e) {
      if (! g.isGeneTree) {
        throw e;
      }
      opts.startError();
      opts.errorln("Error when reading tree file:");
      opts.errorln(e.getMessage());
      opts.reportError(0);
      return false;
    } catch (MalformedTreeException e) {
      if (! g.isGeneTree) {
        throw e;
      }
      opts.startError();
      opts.errorln("Error when parsing tree:");
      opts.errorln(e.getMessage());
      opts.reportError(3);
      return false;
    } catch (CancelledException e) {
      if (! g.isGeneTree) {
        throw e;
      }
      opts.startError();
      opts.errorln("Error when reading tree file:");
      opts.errorln(e.getMessage());
      opts.reportError(0);
      return false;
    }
	return true;
  }

  /**
   * Wraps a file name or URL in a PreTree and appends it to trees; the tree itself is read later
   * through readTree.
   */
  private static void createPreTree(String file, Vector trees, NotungOptions opts,
      boolean isgenetree, boolean fromurl) throws MalformedURLException {
    PreTree t = new PreTree(file, opts, isgenetree, fromurl);

    trees.add(t);
  }

  /**
   * Rejects option combinations that cannot run, using the fields set during parsing. It runs
   * before any tree is read. For --saveweakedgespng it fills in a default threshold instead of
   * failing.
   */
  private static void ensureArgumentsAreValid(NotungOptions opts) throws CommandLineError {

    if (opts.inferTransfers() && NotungOptions.minimize_combined_losses) {
    	throw new CommandLineError("The exact loss function is not supported with transfer " +
    			"inference in this version of Notung.  To infer transfers with heuristic " +
    			"losses, remove the \"--exact-losses\" flag");
    }

    // Outside reconciliation (function 2), --phylogenomics and --multsols above 1 are refused, and
    // rearranging (function 3) also needs a threshold.
    if (NotungOptions.function != 2) {
        if (NotungOptions.high_throuput) {
            throw new CommandLineError("The --phylogenomics function is only supported in Reconciliation mode.");
        }
        if (NotungOptions.MOS_output > 1) {
            throw new CommandLineError("The multsol flag only works with reconciliation");
        }
     if (NotungOptions.function == 3) {

      if (opts.inferTransfers()) {
      }
      if (! opts.threshold_has_been_set) {
        throw new CommandLineError("You have to set a threshold using the --threshold <threshold>|<percentage>% option"
                                   + " in order to rearrange your gene tree.");
      }
     }
    }
    else if (NotungOptions.MOS_output > 1) {
        // Within reconciliation, --multsols above 1 cannot be combined with --phylogenomics and
        // requires transfer inference.
        if (NotungOptions.high_throuput) {
            throw new CommandLineError("The --phylogenomics option cannot be used with --multsols.  "
                    + "In the current implementation, the phylogenomics function only uses one event history per tree"
					);

        }
        if (! opts.inferTransfers()) {
            throw new CommandLineError("The --multsols option is only used with --infertransfers, because "
                    + "only the transfer algorithm can result in multiple event histories with same cost.");


        }
    }
    // With no threshold given, the weak-edge PNG uses a percentage threshold of 0.9, that is 90%
    // of the highest edge weight.
    if (NotungOptions.weak_edges_for_png) {
            NotungOptions.weak_edges_for_png_options = opts;
      if (! opts.threshold_has_been_set) {
        opts.report("You have not set a threshold for --saveweakedgespng.  Using default threshold of 90%.");
        NotungOptions.threshold_is_percentage = true;
            NotungOptions.weak_edges_for_png_options.threshold_percentage = 0.9;
      }
    }
    if (NotungOptions.ppod_stats && ! opts.threshold_has_been_set) {
        throw new CommandLineError("You have to set a threshold using the --threshold <threshold>|<percentage>% option"
            + " in order to output P-POD statistics.");
    }

    // Computing batch runs, meaning neither GUI (1) nor output-only (6), need explicit input
    // formats. species_tag 5 and bootstrap_as 4 are the values these checks treat as not chosen,
    // since the flags only ever set 1, 2, 4 and 1, 2, 3.
    if (NotungOptions.isBatch() && NotungOptions.function != 1 && NotungOptions.function != 6) {
      if (opts.species_tag == 5) {
        throw new CommandLineError("When using batch mode to reconcile, resolve, root or rearrange trees, the "
                                   + "--speciestag [prefix|postfix|nhx] option is necessary to specify a format for "
                                   + "species tags in the gene trees.");
      }
      if (NotungOptions.function == 3 && opts.bootstrap_as == 4) {
        throw new CommandLineError("When using batch mode to rearrange trees, the "
                                   + "--edgeweights [name|length|nhx] option is necessary to specify an edge weight "
                                   + "location in the gene trees.");
      }
    }
  }

  /**
   * Builds the window on the event dispatch thread. On macOS 10.x it switches to the
   * cross-platform look and feel, then checks the Java version, then creates the frame and fills
   * it through display.
   */
  private static void createAndShowGUI(NotungOptions opts, Vector trees) {
    if (System.getProperty("os.name").equalsIgnoreCase("Mac OS X")
        && System.getProperty("os.version").startsWith("10.")) {
      // If the look and feel cannot be switched, the error is ignored and the default stays in
      // place.
      try {
          UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
      }
      catch (ClassNotFoundException e2) {
      }
      catch (InstantiationException e2) {
      }
      catch (IllegalAccessException e2) {
      }
      catch (UnsupportedLookAndFeelException e2) {
      }
    }
    SystemOptions prefs = new SystemOptions();
    String version = null;
    // Parses major and minor numbers from java.version. "1.4.2" gives major 1 and minor 4, so the
    // dialog appears, while "1.8.0" gives minor 8 and passes. The loop stops before the last
    // character, so "1.4" leaves minor at 0 and also triggers the dialog, while "17" has no dot in
    // range, leaves major at 0 and passes.
    try {
      int majorversion = 0;
      int minorversion = 0;
      version = System.getProperty("java.version");
      int lastposition = 0;
      for (int i = 0; i < version.length() - 1; i++) {
        if (".".equals(version.substring(i, i + 1))) {
          if (lastposition != 0) {
            String mv = version.substring(lastposition, i);
            minorversion = Integer.parseInt(mv);
            lastposition = i + 1;

            break;
          }
          String mv = version.substring(lastposition, i);
          majorversion = Integer.parseInt(mv);
          lastposition = i + 1;
        }
      }
      if (majorversion == 1 && minorversion < 5) {
        Object[] options = { "Quit Notung", "Try Using Notung" };
        JFrame errorFrame = new JFrame();
        int n = JOptionPane.showOptionDialog(errorFrame,
            "Notung does not work with the version of Java that you are using.\n"
                + " (You are using version " + version + ")\n"
                + "Please upgrade your version of Java " + "to at least 1.5",
            "Notung will not work on this computer",
            JOptionPane.YES_NO_CANCEL_OPTION,
            JOptionPane.QUESTION_MESSAGE,
            null,
            options,
            options[0]);
        // showOptionDialog returns the index of the chosen button, so "Quit Notung" at index 0
        // equals YES_OPTION and exits. "Try Using Notung", or closing the dialog, continues.
        if (n == JOptionPane.YES_OPTION) {
          System.exit(-1);
        }
      }
    } catch (Exception t) {
      // Any exception while parsing, such as a NumberFormatException from an unusual version
      // string, leads to the same quit-or-continue choice.
      System.err.println("Exception Thrown while parsing java version!");
      t.printStackTrace();
      Object[] options = { "Quit Notung", "Try Using Notung" };
      JFrame errorFrame = new JFrame();
      int n = JOptionPane.showOptionDialog(errorFrame,
          "An error occurred while checking your version of Java.\n" + " (You are using version " + version + ")\n"
              + "Notung requires at least java version 1.4.\n"
              + "Do you wish to:",
          "Notung 2.7 will not work on this computer",
          JOptionPane.YES_NO_CANCEL_OPTION,
          JOptionPane.QUESTION_MESSAGE,
          null,
          options,
          options[0]);
      if (n == JOptionPane.YES_OPTION) {
        System.exit(-1);
      }
    }

    // The frame is created with no parent at (X + 7, Y + 30) with size W by H.
    final ATVjframe atvframe = new ATVjframe(null, W, H, Xfix(X), Yfix(Y), prefs, opts);

    NotungApp.display(trees, 0, W, H, X, Y, opts, prefs, atvframe);

  }

  /**
   * Loads the global annotation and image map files, then prepares the tree list. In batch mode
   * the list is rebuilt from the batch file, and its trees are read here only in GUI mode;
   * otherwise they stay unread for the batch loop. Outside batch mode every tree is read here,
   * with the first gene tree moved to the front first.
   */
  private static Vector readAllTrees(Vector trees, NotungOptions opts)
      throws IOException,
      MalformedTreeException,
      CommandLineError,
      MalformedImageMapInfoException,
      CancelledException {
    if (NotungOptions.global_annotation_file != null) {
        opts.report("Reading annotation file " + NotungOptions.global_annotation_file);
        NotungOptions.global_annotation_string = TreeHelper.readFile(new File(NotungOptions.global_annotation_file));
    }
    if (NotungOptions.imagemap_info_file != null) {
        opts.report("Reading image map file " + NotungOptions.imagemap_info_file);
        String imagemap_info_string = TreeHelper.readFile(new File(NotungOptions.imagemap_info_file));
        NotungOptions.imagemap_info = ImageMapInfo.parseImageMapInfo(imagemap_info_string);
    }
    if (NotungOptions.isBatch()) {
        // in batch mode, at most a species tree may be given besides the
        // batch file.
        if (trees.size() > 1
                        || (trees.size() == 1 && ((PreTree) (trees.get(0))).isGeneTree)) {


            // Lists the file of each extra tree, so the user can see which arguments were taken as
            // trees.
            String badargs = "";
            for (int i = 0; i < trees.size(); i++) {
                PreTree t = (PreTree) (trees.get(i));
                if (t.getFile() != null) {
                    badargs = badargs + "\n  " + t.getFile().getName();
                }
            }
            throw new CommandLineError("Possible bad arguments or extra trees given with batch file: " + badargs);
        }
 else {
            // A species tree given with -s stays at index 0. getPreTreesFromBatchFileContents then
            // treats every batch line as a gene tree, because the list is not empty.
            File batchfile = new File(NotungOptions.batch_file);
            String batchfilecontents = TreeHelper.readFile(batchfile);

            String batchfilename = batchfile.getName();
            // The log stream is opened under the batch file's name before any tree from the batch
            // is created.
            NotungOptions.makeLogStream(batchfilename);

            trees = getPreTreesFromBatchFileContents(batchfilecontents, opts, batchfile, trees);

            // In function 1 every listed tree is read here; mainMethod then refuses batch runs in
            // that mode.
            if (NotungOptions.function == 1) {
                Vector newts = new Vector();
                Iterator iter = trees.iterator();
                while (iter.hasNext()) {
                    PreTree t = (PreTree) (iter.next());
                    t.readTree(false); // pass false because we have already
                    // set the flag for the first file in
                    // trees to be a species tree.
                    newts.add(t);
                }
                return newts;
            }
            if (NotungOptions.batch_run_reconcile_with_two_species_trees) {
                NotungOptions.second_species_tree.readTree(false);
            }
            return trees;
        }
    }



    // Only outside the GUI is the first gene tree moved to the front. The loop breaks right after
    // changing the vector, so the iterator is never advanced over the modified list.
    PreTree gt = null;
    Iterator iter = trees.iterator();
    while (NotungOptions.function != 1 && iter.hasNext()) {
      PreTree t = (PreTree) (iter.next());
      if (t.isGeneTree) {
        gt = t;
        trees.remove(gt);
        trees.insertElementAt(gt, 0); // put the gene tree at the head of the
        // list.
        break;
      }
    }

    Vector newts = new Vector();
    iter = trees.iterator();
    while (iter.hasNext()) {
      PreTree t = (PreTree) (iter.next());
      // readTree gets true only for that moved gene tree, and only outside the GUI. In the GUI gt
      // stays null, so every tree gets false.
      t.readTree(NotungOptions.function != 1 && t == gt);
      newts.add(t);
    }

    return newts;
  }

  /**
   * Turns the batch file text into PreTrees, one for each trimmed line that is not blank and does
   * not start with #. The first such line becomes the species tree only when the function is not 6
   * and no tree came from the command line; every other line is a gene tree.
   */
  private static Vector getPreTreesFromBatchFileContents(String batchfilecontents, NotungOptions opts, File batchfile, Vector trees) {
    BufferedReader br;
    try {
      br = new BufferedReader(new StringReader(batchfilecontents));
      String filename = null;
      boolean is_first = true;
      while ((filename = br.readLine()) != null) {
          filename = filename.trim();
          if (filename.equals("") || filename.startsWith("#")) {
              continue;
          }

          // When the batch file name has no parent directory, getParent returns null and the File
          // constructor uses the listed name by itself.
          if (NotungOptions.tree_files_relative_to_batch_files) {
              // unless it's an absolute path, the file we have listed is
              // relative to
              // the .att file's path.
              filename = new File(batchfile.getParent(), filename).getPath();
          }

          if (is_first && NotungOptions.function != 6 && trees.isEmpty()) {
              // Species Tree
              NotungApp.createPreTree(filename, trees, opts, false, false);
              is_first = false;
          }
          else {
              // gene trees
              NotungApp.createPreTree(filename, trees, opts, true, false);
          }
      }
      br.close();
      return trees;
    }
    catch (IOException ioe) {
      // Any IOException is wrapped in the unchecked UnexpectedError, which init reports by passing
      // the exception to reportError.
      throw new UnexpectedError("when building pretrees from batch file", ioe);
    }
  }

  /**
   * Thread group for the GUI thread. It also serves as the event dispatch thread's
   * uncaught-exception handler and turns any uncaught throwable into an error dialog shown on that
   * thread.
   */
  private static class SwingThreadGroup extends ThreadGroup {
    private NotungOptions opts;

    public SwingThreadGroup(NotungOptions opts) {
      super("Swing ThreadGroup");
      this.opts = opts;
    }

    public void uncaughtException(Thread t, final Throwable e) {
      // The frame is looked up when the error happens. If no frame exists yet, showErrorDialog
      // gets true as its last argument instead of false.
      final ATVjframe parent = opts.atvjframe;
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          if (parent != null) {
              ATVjframe.showErrorDialog(parent, e, false);
          } else {
              ATVjframe.showErrorDialog(parent, e, true);
          }
        }
      });
    }
  }

  /**
   * Deletes a file or a directory tree depth first, removing children before their parent. The
   * first entry that cannot be deleted stops the walk and returns false, leaving the rest in
   * place. For a plain file, the result is whatever delete returns.
   */
  public static boolean deleteDir(File dir) {
    if (dir.isDirectory()) {
      String[] children = dir.list();
      for (int i = 0; i < children.length; i++) {
        boolean success = deleteDir(new File(dir, children[i]));
        if (!success) {
          return false;
        }
      }
    }
    //The directory is now empty so delete it
    return dir.delete();
  }

/**
 * Builds the --help text as sections of option entries. Each entry has a name, an optional value
 * placeholder and a description, plus example lines in some cases. The names listed here need to
 * match spellings that the parser in mainMethod accepts.
 */
private static Arguments makeHelpText() {
	Arguments help = new Arguments();


	help.addSection("File Input");
	
	// Entries with three text arguments give the option, its value and its description.
	// Two-argument entries, such as exact-losses and prune, describe flags that take no value.
	help.add("-g", "gene tree file name", "load tree as a gene tree (-g is optional)");
	help.add("-s", "species tree file name", "load tree as a species tree");
	// The batch rules stated here match getPreTreesFromBatchFileContents: blank lines are skipped,
	// the first tree listed is the species tree, and paths are relative to the batch file unless
	// --absfilenames is given.
	help.add("-b", "batch file name", "load trees listed in batch file.  The first line of the" +
			" file should give the location of a species tree, and every other line should give the" +
			" location of a gene tree.  Blank lines are ignored.  Requires --speciestag option to be set." +
			"  If rearranging, requires --edgeweights option.    " +
			"By default, Notung expects files to be listed relative to the location of the batch file." +
			"  Use --absfilenames if filenames are absolute.");
	help.add("absfilenames", "", "Files listed in batch file use absolute paths.  By default, Notung " +
			"expects files listed in the batch file to be relative to the location of the batch file.");

	help.addSection("Tasks");

	// These task entries correspond to the function codes that --reconcile, --rearrange, --resolve
	// and --root set in mainMethod.
	help.add("reconcile", "",  "Reconcile a gene tree with a species tree." +
		    " For transfers, the top <multsols> best scoring histories are" +
			" saved in files named <genetree>.reconcile.#.ntg." +
			" For non-binary gene trees, the <maxtrees> optimal " +
		    "histories are saved in files named <genetree>.reconcile.#.ntg." +
			" By default,"  +
			"<multsols> and <maxtrees> are set to 1." +
			" In batch mode," +
			" --speciestag is required.");
	help.add("rearrange", "", "Rearrange the gene tree." +
			" The top <maxtrees> best scoring rearrangements are saved in files " +
			"named <genetree>.rearrange.#.ntg." +
			" By default,"  +
			" <maxtrees> is set to 1." +
			" The option --threshold must be set." +
			" In batch mode, --speciestag and --edgeweights are also required.");
	help.add("resolve", "", "This task, which removes polytomies from a non-binary gene " +
			"tree, can only be carried out if the gene tree is non-binary. " +
			"The top <maxtrees> best scoring resolutions are saved "
			+ "in files named <genetree>.resolve.#.ntg." +
			" By default,"  +
			" <maxtrees> is set to 1." +
			" In batch mode,"  +
			" --speciestag is required.");
	help.add("root", "", "root gene tree. "
						+ " Top <maxtrees> "
						+ "best scoring rooted trees are saved in files named "
						+ "<genetreename>.rooting.#.ntg. "
						+ " By default,"  +
						" <maxtrees> is set to 1. In batch mode,"
						+ "--speciestag is required.");
	
	
	help.addSection("Reconciliation Options");

	// The parser accepts true or false for this option in any letter case.
	help.add("infertransfers", "true|false", "If set to true,"
						+ " Notung includes transfers in event inference and optimization."
						+ " If set to false,"
						+ " Notung uses the only the duplication-loss event model."
						+ " This option can only be set to true with --reconcile and --root, "
						+ "and only for binary gene trees."
						+ " If this option is not given and the gene tree has previously been "
						+ "reconciled, the option saved with that reconciliation will be used."
						+ " Otherwise, only duplications, co-divergences, and losses will be inferred.");
	// The parser also accepts --combine-losses for this setting, and ensureArgumentsAreValid
	// refuses it together with transfer inference.
	help.add("exact-losses", "Computes optimal combinations of polytomy losses when reconciling a\n" + 
			"binary gene tree with a non-binary species tree. This may be very\n" + 
			"slow. Please see Section 12.5 in the Notung Manual - Options for" +
					"Reconciling with Non-Binary Trees - for more information.");
	help.add("prune", 
			"By default, Notung does not prune species unrepresented in the gene tree, from the species tree. " +
			"Use this option if you would like Notung to construct and use a species tree that does not " +
			"contain species that do not appear in the gene tree. " +
			"If used in batch mode, the species tree is pruned separately for each gene tree.");
	// genetreepruned is one of the spellings the parser maps to pruning the gene tree by species,
	// which also moves GUI mode to function 6.
	help.add("genetreepruned", 
			"This option will prune from the gene tree, all taxa with a label not found in the provided species tree.");

	help.add("costdup", "duplication cost", "sets the cost of gene duplications,"
						+ " If not set,"
						+ " the cost is set to 1.5, by default.");
    help.add("costcodiv", "co-divergences cost", "sets the cost of  co-divergences.  These occur " +
    		"when reconciling a binary gene tree with a non-binary species tree, and represent " +
    		"duplications that are implied by at least one. If not set, the cost is set to zero by default.");
	help.add("costloss", "lost gene cost", "sets the cost of gene losses."
						+ " If not set,"
						+ " the cost is set to 1, by default.");
	help.add("costtrans", "transfer gene cost", "sets the cost of gene transfers."
					+ " These are only inferred if the --infertransfers option is"
					+ " set to true."
					+ " If not set,"
					+ " the default cost of 3.0 is used.");

    
	help.addSection("Input Data Options");
	
	// Each string here is an example line, passed as the fourth argument. The values shown match
	// prefix, postfix and nhx, which set species_tag 1, 2 and 4.
	String[] speciestag = new String[3];
	speciestag[0] = "prefix: musgene1, bov.gene1, dros-gene1, etc.";
	speciestag[1] = "postfix: gene1_mus, gene1_bov, etc.  Underscore (_) is required.";
	speciestag[2] = "nhx: gene1[&&NHX:S=mus]";
	help.add("speciestag", "prefix|postfix|nhx", "indicates format of species tags in the gene tree."
				+ "  If not set, Notung tries to guess the correct format.", speciestag);
	// Matches the threshold parsing in mainMethod: a trailing % gives a fraction of the highest
	// edge weight, so 90% is stored as 0.9.
	help.add("threshold", "<threshold>|<percentage>%", "edges with weight higher than "
						+ "<threshold> are preserved during rearrangement."
						+ "  This can be given as an absolute value or as a percentage of the "
						+ "maximum value, using <percentage>%, e.g. --threshold 90% sets the "
						+ "threshold at 90 percent of the highest edge weight in the tree");

	String[] edgeweights = new String[3];
	edgeweights[0] = "name: (a, b)99";
	edgeweights[1] = "length: (a, b):99";
	edgeweights[2] = "nhx: (a, b)[&&NHX:B=99]";
	help.add("edgeweights", "name|length|nhx", "Indicates where in the tree file the edge " +
					"weights, if any, are specified. If this option is not set, and the gene tree has " +
					"values in more than one location," +
					" Notung will guess the location of edge weights when using --rearrange.", edgeweights);
    // --bootstraps and --edgeweights are handled by the same branch in mainMethod.
    help.add("bootstraps", "name|length|nhx", "Same setting as --edgeweights. Kept for backwards compatibility."); 
	help.add("annotationfile", "filename", "attach the given annotation file to each input tree");
	help.add("imagemapfile", "filename", "used with --savepng.  Notung uses the contents of <filename> " +
			"to create an image map file, which is saved in <treename>.png.html.");

	help.addSection("Output Options");

	// The examples are listed as newick, notung, nhx, while the tree_output codes are 1 for
	// newick, 2 for nhx and 3 for notung.
	String[] treeoutput = new String[3];
	treeoutput[0] = "newick: standard tree format.";
	treeoutput[1] = "notung: includes reconciliation information and annotations.";
	treeoutput[2] = "nhx: includes reconciliation information, readable by ATV.";
	
	help.add("treeoutput", "newick|notung|nhx", "Specify output tree file format."
						+ "  Output trees will have the extension associated with the given format: "
						+ ".ntg for Notung (default), .nwk for newick, and .nhx for newick extended.", 
						treeoutput);

	help.add("nolosses", "remove loss nodes from gene trees before they are saved." +
			"  Useful when outputting tree in Newick or NHX format, which do not recognize loss nodes");
	help.add("maxtrees", "maxtrees",
			"maximum number of trees to output during reconciliation with non-binary gene trees, rearrangement, " +
					"rooting, and resolving. Default is 1.");
	// --allopt only sets optSolprint in the parser; the number of trees comes from --maxtrees.
	help.add("allopt", "In root mode, the flags --maxtrees <n> --allopt will find up to <n> optimal roots. " +
			" If there are more than <n> optimal roots, only <n> rooted trees will be saved." +
			"  This flag must be used with maxtrees. ");
	help.add("multsols", "multsols",
				"Maximum number of optimal trees to output during reconciliation " +
						"with transfers. Default is 1.");
	
	help.add("outputdir", "outputDir",
			"save output trees in the directory <outputDir>.  Default is the current working directory.");
	help.add("usegenedir", "save output trees in the directory in which <genetrees> is located. ");
	
	help.add("log", "Writes diagnostic output to the file " + 
			"<genetree>.<function>.ntglog.txt, where <function> is one of the four modes. " +
					"For batch runs, the log file is saved in <batchfile>.<function>.ntglog.txt.");
	help.add("events","Saves information on duplications, co-divergence, transfers and losses in the file " + 
			"<genetree>.<function>.events.txt");
	help.add("parsable","Saves easily parsed information on duplications, co-divergences, transfers, losses, " +
			"and general tree statistics in the file " + 
			"<genetree>.<function>.parsable.txt.");
	// Listed under one of the many spellings the parser accepts for the high-throughput flag. The
	// --help --pylogenomics it points to is handled in the help pass of mainMethod.
	help.add("hi-thruput","Saves five easily parsable summary table of entire batch process. " +
			"Each row represent a gene tree, each column represent a species node. " +
			"Information in each cell are:" + 
			"Gene copy number, " +
			"number of duplication, " +
			"number of loss, " +
			"number of transfer out, " + 
			"number of transfer in. " + 
			"For more detail, use --help --pylogenomics");
	help.add("treestats", "save general statistics for a tree." +
			" Saved in <genetree>.<function>.stats.txt." +
			" Statistics on the associated species tree will be included in this file.");
	help.add("stpruned","save a version of the species tree that only contains species found in " +
			"the gene tree.  Saved in <genetreename>.species.ntg");
	help.add("rootscores","report a list of ordered root scores to " +
			"standard output (only used with --root). This option is useful for statistical " +
			"examination of root scores for the gene tree. These scores can be saved in a file with the " +
            "--log option.");
	help.add("silent", "Suppresses reporting of diagnostic information to the terminal. " +
			"This information may still be printed to a file if the --log option is used.");
	help.add("progressbar", "in batch mode, print a simple progress bar to stderr for each tree analyzed." +
	"  Useful with --silent.");
	// --savepng moves GUI mode to function 6, which is why the single run accepts a lone gene tree
	// for it.
	help.add("savepng", "Save the tree as a PNG image. " +
			"Unlike Notung's other main functions, this function does not require a species tree. " + 
			".  If used in combination with  \"--edgeweights name\", "+
			" bootstrap values will be displayed on the branches in the image file. "+
			   			 " If used in combination with  \"--edgeweights length\", "+
   			 " branch lengths will be displayed on the branches in the image file.  "+
			"If the edgeweights parameter is not set, " +
			"no values will be displayed on the branches.");
	// The 90% default mentioned here is applied in ensureArgumentsAreValid.
	help.add("saveweakedgespng","Saves the tree with weak edges highlighted in yellow as a PNG. " +
			"This requires the --threshold option. If a threshold is not provided, " +
			"Notung will use the default 90% " + 
			"Unlike Notung's other main functions, this function does not require a species tree.");
	
	help.addSection("Homolog Tables");
	// The parser treats --homologtable the same as this csv entry.
	help.add("homologtablecsv",
			"save a comma separated table of orthologs, paralogs and xenologs to the file <genetreename>.<function>.homologs.csv.");
	help.add("homologtabletabs",
			"save a tab separated table of orthologs, paralogs and xenologs to the file <genetreename>.<function>.homologs.txt.");
	help.add("homologtablehtml",
			"save an html formatted table of orthologs, paralogs and xenologs to the file <genetreename>.<function>.homologs.html. This format can be included in a web page.");
	help.addSection("Display Options");
	
	// These GUI-only settings are applied by display and setPanelGUISettings.
	help.add("show-species-tree", "GUI only: if a gene tree is reconciled, open the attached species tree " +
			"in a separate tab.");
	help.add("homologgui", "GUI only: if a gene tree is reconciled, start Notung in the " +
			"Reconciliation tab with the Show Homologs button selected.");
	
	help.addSection("Help Message");
	
	// --help, -help and -h are all recognised; printing the help exits before any option is
	// parsed.
	help.add("help", "Print information about these options.");
	return help;
}
}
