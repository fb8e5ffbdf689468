/*
 * Shared constant strings of user-facing error and warning text. The class holds no state and no
 * behavior, so callers read the fields directly and show them as they are.
 */
package edu.cmu.cs.compbio.notung.throwables;

/**
 * Class to hold error messages.
 * 
 */
public class ErrorMessages {
    public static final String batch_GUI_error = "Cannot run batch file in GUI";
    public static final String rearrange_transfer = "Rearrangement with transfer is not implemented, Please turn off 'infer transfers' option in Reconciliation panel";
    public static final String no_sTree_error = "There are no species trees to reconcile with.";
    public static final String no_feasible_solution = "No temporally feasible solutions found";
    /**
     * This text is split over three literals joined into one string, and it names a zero output
     * solution count as one possible cause.
     */
    public static final String no_feasible_solution_cmd = "There are no solutions for this gene tree. "
        + "This may be due to the fact that all solutions are temporally inconsistent "
        + "or output solution number is set to 0";
    public static final String cTrans_zero = "Transfer cost cannot be set to 0";
    /**
     * The embedded newlines break this warning into fixed lines for display.
     */
    public static final String cLoss_zero = "WARNING: The loss cost is set to zero.  Notung was designed for\n"
        + "positive loss costs; a zero loss cost may lead to unexpected\n"
        + "behavior.  When inferring transfers, it can also increase the number\n"
        + "of optimal solutions dramatically, possibly resulting in very long\n"
        + "running times.";

    public static final String invalid_cost_value = "This is not a valid value - please try again";

    /**
     * Besides the failure, the second line of this text reports that loss-node display is now
     * turned on.
     */
    public static final String same_cost_swap_no_loss = "In order to find all same cost swaps, loss nodes must be displayed.\n"
        + "Notung is now set to display loss nodes.";
    public static final String no_cost_swap = "This tree has no same cost swappable nodes.";

    public static final String resolve_no_poly = "Resolve Polytomies Failed:\nThis tree contains no polytomies.";
    public static final String resolve_no_solution = "Resolve Polytomies Failed:\nNo valid solution found.";

    public static final String no_opt_root = "No optimal root for this tree was found";

    public static final String treeparam_cmdparam_tau = "Please specify infertransfers by typing in --infertransfers true/false";

    /**
     * The text starts with a space, so it reads correctly when appended to other text.
     */
    public static final String rootscore_trans = " --rootscores does not work with transfers";

    /**
     * The two literals join into a single line with no newline between them.
     */
    public static final String exactloss_oldNotung = "This tree seems to have been saved by an older version of " +
        "Notung with minimizing exact losses feature. The loss node label may not display correctly";
}
