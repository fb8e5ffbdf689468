/*
 * Builds a text histogram of Double values with summary statistics, and can mark values below a
 * threshold as weak ("x") and the rest as strong ("*"), with a "T" at the threshold. It bins the
 * values, finds the threshold's bin and its position inside that bar, then scales every bar to
 * hist_width. It has side effects beyond the returned string: it may sort the caller's vector, it
 * appends the weak fraction to percentage_weak_edges, and for trees at least half weak it updates
 * static batch fields in NotungOptions.
 */
package edu.cmu.cs.compbio.notung;

import edu.cmu.cs.compbio.notung.throwables.UnexpectedError;

import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

public class Histogram {
  /**
   *  input is a vector of values and a range, an optional output is a vector of percentage of weak edges found
   *  according to set threshold
   */
  static public String makeHistogram(
      String hist_title, // title of histogram
      Vector edge_weights, // values
      double[] range, // range of values and histogram
      int number_of_bins,
      int hist_width, // maximum length of line
      NotungOptions opts, // use threshold
      boolean report_weak_edges,
      Vector percentage_weak_edges,
      Double threshold_param,
      boolean print_single_number_bin_range,
      Double number_of_leaves_in_tree,
      String tree_name,
      boolean is_log_10) {
    int zero_count = 0;
    // In log mode zeros are dropped from a copy, so the caller's vector keeps them. The count is
    // reported in the legend.
    if (is_log_10 && edge_weights != null) {
      Vector temp_edge_weights = new Vector();
      temp_edge_weights.addAll(edge_weights);
      edge_weights = temp_edge_weights; // keep only non-zero edge weights
      for (Iterator i = edge_weights.iterator(); i.hasNext(); ) {
        Double d = (Double)i.next();
        if (d.doubleValue() == 0) {
          i.remove();
          zero_count++;
        }
      }
    }
    
    if (edge_weights == null) {
      return "Histogram cannot be output: list of values (" + hist_title + ") is empty.";
    } else if (edge_weights.size() == 0) {
      return "Histogram cannot be output: list of values (" + hist_title + ") is empty.";
    }

    int number_of_weak_edges = 0;

    double smallest_edge_weight = Double.MAX_VALUE;
    double largest_edge_weight = Double.MIN_VALUE;
    // Without a range the vector is sorted in place, which is the caller's vector unless it was
    // copied above, and min and max are read from its ends. With a range, values outside it land
    // in no bin but still count toward the statistics.
    if (range == null) {
      Collections.sort(edge_weights);
      smallest_edge_weight = ((Double)edge_weights.get(0)).doubleValue();
      largest_edge_weight = ((Double)edge_weights.get(edge_weights.size() - 1)).doubleValue();
    } else {
      smallest_edge_weight = range[0];
      largest_edge_weight = range[1];
    }
    if (largest_edge_weight < smallest_edge_weight) {
      throw new UnexpectedError("Bad range for edge weight histogram: " + smallest_edge_weight + ", " + largest_edge_weight);
    } else if (largest_edge_weight == smallest_edge_weight) {
      number_of_bins = 1;
    }

    if (hist_title == null) hist_title = "Edge Weights";
    String hist = "Histogram of " + hist_title;

    int[] bins = new int[number_of_bins];
    double[][] bin_ranges = new double[number_of_bins][2];
    // Example: range [0, 1] with 4 bins gives size 0.25 and bins [0,0.25), [0.25,0.5), [0.5,0.75),
    // [0.75,1].
    double bin_size = (largest_edge_weight - smallest_edge_weight) / number_of_bins;

    // calculate bin ranges
    for (int i = 0; i < number_of_bins; i++) {
      double left = smallest_edge_weight + bin_size * i;
      double right;
      // The last bin's right edge is set to the exact maximum, so rounding in bin_size * (i+1)
      // cannot leave the maximum outside every bin.
      if (i == number_of_bins - 1) {
        right = largest_edge_weight;
      } else {
        right = smallest_edge_weight + bin_size * (i+1);
      }
      bins[i] = 0;
      bin_ranges[i][0] = left;
      bin_ranges[i][1] = right;
    }

    int count = 0;
    int largest_bin_size = 0;
    for (Iterator it = edge_weights.iterator(); it.hasNext(); ) {
      double weight = ((Double)it.next()).doubleValue();
      for (int i = 0; i < number_of_bins; i++) {
        double left = bin_ranges[i][0];
        double right = bin_ranges[i][1];
        if (weight >= left && (weight < right || (i == number_of_bins - 1) && weight <= right)) {
          bins[i]++;
          count++;
        }
        // Checked only while the final value is being placed, so largest_bin_size compares the
        // completed counts of every bin.
        if (!it.hasNext() && bins[i] > largest_bin_size) {
          largest_bin_size = bins[i];
        }
      }
    }

    int threshold_bin = 0;
    int threshold_pos = 0;
    // The options threshold is the default, and a non-null threshold_param overrides it.
    double threshold = opts.getThreshold();
    if (threshold_param != null) threshold = threshold_param.doubleValue();
    for (int i = 0; i < number_of_bins; i++) {
      double left = bin_ranges[i][0];
      double right = bin_ranges[i][1];
      // A threshold above the range falls in the last bin; one below the range leaves
      // threshold_bin at 0.
      if (threshold >= left && (threshold < right || i == number_of_bins - 1)) {
        threshold_bin = i;
      }
    }
    // threshold_pos counts values from the threshold bin's left edge up to the threshold, which is
    // where T sits inside that bar. number_of_weak_edges counts every value below the threshold.
    for (Iterator it = edge_weights.iterator(); it.hasNext(); ) {
      double weight = ((Double)it.next()).doubleValue();
      double left = bin_ranges[threshold_bin][0];
      if (weight >= left && weight < threshold) {
        threshold_pos++;
      }
      if (weight < threshold) {
        number_of_weak_edges++;
      }
    }
    if (bins[threshold_bin] != 0 && hist_width < largest_bin_size) {
      // Puts threshold_pos on the same scale as the bars. For example, 10 with hist_width 50 and
      // largest bin 100 gives 10*50/100 + 1 = 6.
      threshold_pos = (int)((double)threshold_pos * hist_width / largest_bin_size) + 1;
    }

    // Mean and population standard deviation, both divided by n, over the same values that were
    // binned.
    double average = 0;
    for (Iterator it = edge_weights.iterator(); it.hasNext(); ) {
      double weight = ((Double)it.next()).doubleValue();
      average += weight;
    }
    average = average / edge_weights.size();
    double std_deviation = 0;
    for (Iterator it = edge_weights.iterator(); it.hasNext(); ) {
      double weight = ((Double)it.next()).doubleValue();
      std_deviation += Math.pow((average - weight), 2);
    }
    std_deviation = std_deviation / edge_weights.size();
    std_deviation = Math.sqrt(std_deviation);

    if (hist_width < largest_bin_size) {
      // Example: a largest bin of 120 with width 60 prints "each x or * is 2.0 edges".
      hist += " (Scale: each x or * is " + (largest_bin_size / (double)hist_width) + " edges)\n";
    } else {
      hist += " (Scale: each x or * is 1 edge)\n";
    }
    if (NotungOptions.report_values_for_histograms) {
      hist += "Values: " + edge_weights + "\n";
    }
    hist += "Number of items: " + edge_weights.size() + "\n";
    hist += "Value range: [" + smallest_edge_weight + ", " + largest_edge_weight + "]\n";
    hist += "Mean: " + average + "\n";
    hist += "Standard Deviation: " + std_deviation + "\n"; 
    if (report_weak_edges) hist += "Threshold (marked with a T): " + threshold + "\n";
    if (report_weak_edges) hist += "x: weak edge(s), of which there are " + number_of_weak_edges + "\n";
    if (report_weak_edges && is_log_10) hist += "There are " + zero_count + " edge(s) with no edge weight, these are not shown.\n";
    if (report_weak_edges) hist += "*: strong edge(s), of which there are " + (edge_weights.size() - number_of_weak_edges) + "\n";
    if (report_weak_edges && percentage_weak_edges != null) {
      // d is the fraction of weak values, between 0 and 1. At 0.5 or more the tree's name and
      // counts are added to the static batch list.
      double d = number_of_weak_edges / (double)edge_weights.size();
      percentage_weak_edges.add(new Double(d));
      hist += "Percentage weak edges: " + d;
      if (d >= 0.5) {
        hist += " (>= 50% weak!)";
        if (NotungOptions.report_batch_tree_size_histogram) {
          NotungOptions.batch_run_external_nodes_per_mostly_weak_tree.add(number_of_leaves_in_tree);
        }
        NotungOptions.batch_run_list_of_weak_trees += tree_name + " with " + number_of_weak_edges + "/" + edge_weights.size() + "\n";
      }
      hist += "\n";
    }
           
    for (int i = 0; i < number_of_bins; i++) {
      int adjusted_bin_size = bins[i];
      if (hist_width < largest_bin_size) {
        // Bars are floored to scale, and non-empty bins get one extra mark so they stay visible.
        // For example, 3 values with width 60 and largest 120 gives 1 + 1 = 2 marks.
        adjusted_bin_size = (int)((double)bins[i] * hist_width / largest_bin_size);
        if (bins[i] != 0) adjusted_bin_size++;
      }
      hist += "| ";
      for (int j = 0; j < adjusted_bin_size; j++) {
        // T goes just before the mark at threshold_pos. Every mark in earlier bins, and marks
        // before that position in the threshold bin, is drawn as x.
        if (report_weak_edges && i == threshold_bin && j == threshold_pos) {
          hist += "T";
        }
        if (report_weak_edges && (i < threshold_bin || (i == threshold_bin && j < threshold_pos))) {
          hist += "x";
        } else {
          hist += "*"; 
        }
      }
      // If the threshold position equals the bar length, the loop never reached it, so T is
      // appended after the bar.
      if (report_weak_edges && i == threshold_bin && threshold_pos == adjusted_bin_size) hist += "T";
      // Pads to hist_width + 3 columns so the counts and ranges after the bars roughly line up.
      for (int j = adjusted_bin_size; j < hist_width+3; j++) {
        hist += " ";
      }
      hist += bins[i];
      double left = bin_ranges[i][0];
      double right = bin_ranges[i][1];
      if (print_single_number_bin_range) {
        // Single-number mode prints only the left edge, rounded to the nearest integer.
        hist += " [" + (int)(left + 0.5) + "]";
      } else {
        hist += " [" + left + ", " + right + "]";
      }
      hist += "\n";
    }
    return hist;
  }
}
