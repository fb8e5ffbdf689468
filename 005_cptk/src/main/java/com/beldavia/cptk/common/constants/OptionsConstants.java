/*
 * Holds the IDs and help texts of the program's options and exposes them in two ways. getOptions
 * builds an ordered map from each option ID to a pair made of its description and a map from
 * allowed argument keys to their explanations; that map is null where the argument is free-form.
 * checkOption validates the free-form argument of the random cycle count and the random seed. Both
 * methods read the same constants, so changing an ID here changes both the listing and the check.
 */
package com.beldavia.cptk.common.constants;

import com.beldavia.cptk.common.util.Tupel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Has only static members: each option is an ID string plus a description, and a keyed option adds
 * one ID/text pair for each allowed argument.
 */
public class OptionsConstants {

	// hosttreeswitches:
	// ID
	public static final String HOSTSWITCH_ID = "HOSTSWITCH";
	// Description
	public static final String HOSTSWITCH_TEXT = "Options for permitted host switchs.";
	// Key-Arguments
	public static final String HOSTSWITCH_0_ID = "0";
	/**
	 * Argument keys are the plain strings "0", "1" and "2", and they repeat across options, so a
	 * key only means something together with its option ID, as in the nested map that getOptions
	 * builds.
	 */
	public static final String HOSTSWITCH_0_TEXT = "all host switches are permitted (if the timezone fits)";
	public static final String HOSTSWITCH_1_ID = "1";
	/**
	 * The "[standard]" tag is only display text; no code in this class picks a default from it.
	 */
	public static final String HOSTSWITCH_1_TEXT = "host switches to ancestor nodes are not permitted [standard]";
	public static final String HOSTSWITCH_2_ID = "2";
	public static final String HOSTSWITCH_2_TEXT = "no host switches are permitted";

	// sorting:
	// ID
	public static final String SORTING_ID = "SORTING";
	// Description
	public static final String SORTING_TEXT = "Options for additional sorting costs during host switches.";
	// Key-Arguments
	public static final String SORTING_0_ID = "0";
	public static final String SORTING_0_TEXT = "direct host switch, no additional sorting costs for the host switch";
	public static final String SORTING_1_ID = "1";
	/**
	 * Sorting has three keys, like host switching and the automatic method; the other keyed
	 * options have two.
	 */
	public static final String SORTING_1_TEXT = "host switch to a node in the same timezone and additional costs for sortings along the rest of the path [standard]";
	public static final String SORTING_2_ID = "2";
	public static final String SORTING_2_TEXT = "costs for the host switch plus sorting costs for the whole path through the common ancestor";

	// duplication:
	// ID
	public static final String DUPLICATION_ID = "DUPLICATION";
	// Description
	public static final String DUPLICATION_TEXT = "Options for additional duplication events during host switches.";
	// Key-Arguments
	public static final String DUPLICATION_0_ID = "0";
	/**
	 * Here key 0 turns the extra duplications on and key 1 turns them off, the reverse of the
	 * pattern in most two-valued options, where 1 enables the feature.
	 */
	public static final String DUPLICATION_0_TEXT = "host switches cause additional duplication events";
	public static final String DUPLICATION_1_ID = "1";
	public static final String DUPLICATION_1_TEXT = "host switches do not cause additional duplication events [standard]";

	// takeoff:
	// ID
	public static final String TAKEOFF_ID = "TAKEOFF";
	// Description
	public static final String TAKEOFF_TEXT = "Options for the take-off site of host switches in case of timezone usage.";
	// Key-Arguments
	public static final String TAKEOFF_0_ID = "0";
	/**
	 * Its description ties take-off to timezone usage, which the RANK option switches on with key
	 * 1.
	 */
	public static final String TAKEOFF_0_TEXT = "take-off happens immediately before the speciation [standard]";
	public static final String TAKEOFF_1_ID = "1";
	public static final String TAKEOFF_1_TEXT = "take-off can also occur after the speciation when it is delayed by sortings";

	// fullhostswitch
	// ID
	public static final String FULL_HOSTSWITCH_ID = "FULLHOSTSWITCH";
	// Description
	public static final String FULL_HOSTSWITCH_TEXT = "Options for permitting full host switches (all children of a node perform a host switch).";
	// Key-Arguments
	public static final String FULL_HOSTSWITCH_0_ID = "0";
	public static final String FULL_HOSTSWITCH_0_TEXT = "full host switches are not permitted [standard]";
	public static final String FULL_HOSTSWITCH_1_ID = "1";
	public static final String FULL_HOSTSWITCH_1_TEXT = "full host switches are permitted";

	// rank
	// ID
	public static final String RANK_ID = "RANK";
	// Description
	public static final String RANK_TEXT = "Options for using timezone information.";
	// Key-Arguments
	public static final String RANK_0_ID = "0";
	/**
	 * Key 0 leaves timezones unused, so options that depend on timezones, such as TAKEOFF, only
	 * matter when this is set to 1.
	 */
	public static final String RANK_0_TEXT = "timezones won't be used [standard]";
	public static final String RANK_1_ID = "1";
	public static final String RANK_1_TEXT = "timezones will be used";

	// probability-costs
	// ID
	public static final String PROBABILITY_COSTS_ID = "PROBABILITYCOSTS";
	// Description
	public static final String PROBABILITY_COSTS_TEXT = "Options for the kind of cost value input.";
	// Key-Arguments
	public static final String PROBABILITY_COSTS_0_ID = "0";
	public static final String PROBABILITY_COSTS_0_TEXT = "absolute values [standard]";
	public static final String PROBABILITY_COSTS_1_ID = "1";
	public static final String PROBABILITY_COSTS_1_TEXT = "probabilistic values (each value must be > 0 and < 1, the sum of all values mut be 1.";

	// leaf-speciation-costs
	// ID
	public static final String LEAF_SPECIACION_COST_ID = "LEAFSPECIACIONCOST";
	// Description
	public static final String LEAF_SPECIACION_COST_TEXT = "Options for charging speciation costs in case parasite leafs are inserted due to multiple host associations.";
	// Key-Arguments
	public static final String LEAF_SPECIACION_COST_0_ID = "0";
	public static final String LEAF_SPECIACION_COST_0_TEXT = "costs of inserted speciations won't be charged [standard]";
	public static final String LEAF_SPECIACION_COST_1_ID = "1";
	public static final String LEAF_SPECIACION_COST_1_TEXT = "costs of inserted speciations will be charged";

	// root-mapping
	// ID
	public static final String ROOT_MAPPING_ID = "ROOTMAPPING";
	// Description
	public static final String ROOT_MAPPING_TEXT = "Options for forcing a root-to-root mapping.";
	// Key-Arguments
	public static final String ROOT_MAPPING_0_ID = "0";
	public static final String ROOT_MAPPING_0_TEXT = "root-to-root mapping won't be forced [standard]";
	public static final String ROOT_MAPPING_1_ID = "1";
	public static final String ROOT_MAPPING_1_TEXT = "root-to-root mapping will be forced";

	// check-chronology
	// ID
	public static final String CHECK_CHRONOLOGY_ID = "CHECKCHRONOLOGY";
	// Description
	public static final String CHECK_CHRONOLOGY_TEXT = "Options for checking chronological consistency.";
	// Key-Arguments
	public static final String CHECK_CHRONOLOGY_0_ID = "0";
	public static final String CHECK_CHRONOLOGY_0_TEXT = "chronological consistency won't be checked [standard]";
	public static final String CHECK_CHRONOLOGY_1_ID = "1";
	public static final String CHECK_CHRONOLOGY_1_TEXT = "chronological consistency will be checked";

	// automatic-costs
	// ID
	public static final String AUTOMATIC_COSTS_ID = "AUTOMATICCOSTS";
	// Description
	public static final String AUTOMATIC_COSTS_TEXT = "Options for calculating the cost values automatically.";
	// Key-Arguments
	public static final String AUTOMATIC_COSTS_0_ID = "0";
	/**
	 * AUTOMATICMETHOD's description ties it to this option, so its keys are relevant when key 1
	 * here turns on automatic calculation.
	 */
	public static final String AUTOMATIC_COSTS_0_TEXT = "given cost values will be used [standard]";
	public static final String AUTOMATIC_COSTS_1_ID = "1";
	public static final String AUTOMATIC_COSTS_1_TEXT = "cost values will be calculated automatically";

	// automatic-method-costs
	// ID
	public static final String AUTOMATIC_METHOD_ID = "AUTOMATICMETHOD";
	// Description
	public static final String AUTOMATIC_METHOD_TEXT = "Options for the used method of calculating the cost values automatically.";
	// Key-Arguments
	public static final String AUTOMATIC_METHOD_0_ID = "0";
	public static final String AUTOMATIC_METHOD_0_TEXT = "cost will be choosen randomly [standard]";
	public static final String AUTOMATIC_METHOD_1_ID = "1";
	public static final String AUTOMATIC_METHOD_1_TEXT = "cost will be calculated using the simplex method with random start values";
	public static final String AUTOMATIC_METHOD_2_ID = "2";
	public static final String AUTOMATIC_METHOD_2_TEXT = "cost will be calculated using the simplex method on the quality function";

	// random-cycles
	// ID
	public static final String RANDOM_CYCLES_ID = "RANDOMCYCLES";
	/**
	 * RANDOMCYCLES and RANDOMSEED have no key constants: getOptions gives them a null argument
	 * map, and checkOption validates their free-text argument.
	 */
	public static final String RANDOM_CYCLES_TEXT = "a numeric value, specifying the amount of calculations which should be done with randon cost values [standard: 100.000]";

	// random-seed
	// ID
	public static final String RANDOM_SEED_ID = "RANDOMSEED";
	/**
	 * To pass checkOption a seed only has to be non-empty, so the choice between a numeric seed
	 * and the system time described here is not made in this class.
	 */
	public static final String RANDOM_SEED_TEXT = "a numeric value, specifying the seed for initializing the random number generator (a non numeric value will use the system time) [standard: auto]";

	/**
	 * Returns the possible options to set.
	 */
	public static Map<String, Tupel<String, Map<String, String>>> getOptions() {

		// Map for the possible options (first key is the option, values are the
		// description and the possible arguments (second may be null))
		Map<String, Tupel<String, Map<String, String>>> options = new LinkedHashMap<String, Tupel<String, Map<String, String>>>();

		// Map for the arguments
		Map<String, String> option = null;
		// option and entry are reused scratch variables. option gets a new LinkedHashMap before
		// each keyed option; refilling one shared map would put every option's keys into the same
		// inner map, and the later "0"/"1" puts would overwrite the earlier texts.
		Tupel<String, Map<String, String>> entry = null;

		// hosttreeswitch
		option = new LinkedHashMap<String, String>();
		// The LinkedHashMap keeps insertion order, so the keys are listed 0, then 1, then 2.
		option.put(HOSTSWITCH_0_ID, HOSTSWITCH_0_TEXT);
		option.put(HOSTSWITCH_1_ID, HOSTSWITCH_1_TEXT);
		option.put(HOSTSWITCH_2_ID, HOSTSWITCH_2_TEXT);
		// The pair is built with the description first and the argument map second, the order the
		// comment on the outer map describes.
		entry = new Tupel<String, Map<String, String>>(HOSTSWITCH_TEXT, option);
		// The outer map is also a LinkedHashMap, so options come back in the order they are put
		// here, HOSTSWITCH first and RANDOMSEED last; putting an ID that is already present would
		// replace its entry.
		options.put(HOSTSWITCH_ID, entry);

		// sorting
		option = new LinkedHashMap<String, String>();
		option.put(SORTING_0_ID, SORTING_0_TEXT);
		option.put(SORTING_1_ID, SORTING_1_TEXT);
		option.put(SORTING_2_ID, SORTING_2_TEXT);
		entry = new Tupel<String, Map<String, String>>(SORTING_TEXT, option);
		options.put(SORTING_ID, entry);

		// duplications
		option = new LinkedHashMap<String, String>();
		option.put(DUPLICATION_0_ID, DUPLICATION_0_TEXT);
		option.put(DUPLICATION_1_ID, DUPLICATION_1_TEXT);
		entry = new Tupel<String, Map<String, String>>(DUPLICATION_TEXT,
				option);
		options.put(DUPLICATION_ID, entry);

		// triggering of host switches
		option = new LinkedHashMap<String, String>();
		option.put(TAKEOFF_0_ID, TAKEOFF_0_TEXT);
		option.put(TAKEOFF_1_ID, TAKEOFF_1_TEXT);
		entry = new Tupel<String, Map<String, String>>(TAKEOFF_TEXT, option);
		options.put(TAKEOFF_ID, entry);

		// full host switches
		option = new LinkedHashMap<String, String>();
		option.put(FULL_HOSTSWITCH_0_ID, FULL_HOSTSWITCH_0_TEXT);
		option.put(FULL_HOSTSWITCH_1_ID, FULL_HOSTSWITCH_1_TEXT);
		entry = new Tupel<String, Map<String, String>>(FULL_HOSTSWITCH_TEXT,
				option);
		options.put(FULL_HOSTSWITCH_ID, entry);

		// rank
		option = new LinkedHashMap<String, String>();
		option.put(RANK_0_ID, RANK_0_TEXT);
		option.put(RANK_1_ID, RANK_1_TEXT);
		entry = new Tupel<String, Map<String, String>>(RANK_TEXT, option);
		options.put(RANK_ID, entry);

		// leaf-speciation-costs
		option = new LinkedHashMap<String, String>();
		option.put(LEAF_SPECIACION_COST_0_ID, LEAF_SPECIACION_COST_0_TEXT);
		option.put(LEAF_SPECIACION_COST_1_ID, LEAF_SPECIACION_COST_1_TEXT);
		entry = new Tupel<String, Map<String, String>>(
				LEAF_SPECIACION_COST_TEXT, option);
		options.put(LEAF_SPECIACION_COST_ID, entry);

		// root-mapping
		option = new LinkedHashMap<String, String>();
		option.put(ROOT_MAPPING_0_ID, ROOT_MAPPING_0_TEXT);
		option.put(ROOT_MAPPING_1_ID, ROOT_MAPPING_1_TEXT);
		entry = new Tupel<String, Map<String, String>>(ROOT_MAPPING_TEXT,
				option);
		options.put(ROOT_MAPPING_ID, entry);

		// check-chronology
		option = new LinkedHashMap<String, String>();
		option.put(CHECK_CHRONOLOGY_0_ID, CHECK_CHRONOLOGY_0_TEXT);
		option.put(CHECK_CHRONOLOGY_1_ID, CHECK_CHRONOLOGY_1_TEXT);
		entry = new Tupel<String, Map<String, String>>(CHECK_CHRONOLOGY_TEXT,
				option);
		options.put(CHECK_CHRONOLOGY_ID, entry);

		// automatic-costs
		option = new LinkedHashMap<String, String>();
		option.put(AUTOMATIC_COSTS_0_ID, AUTOMATIC_COSTS_0_TEXT);
		option.put(AUTOMATIC_COSTS_1_ID, AUTOMATIC_COSTS_1_TEXT);
		entry = new Tupel<String, Map<String, String>>(AUTOMATIC_COSTS_TEXT,
				option);
		options.put(AUTOMATIC_COSTS_ID, entry);

		// automatic-costs-method
		option = new LinkedHashMap<String, String>();
		// Three keys: per their texts, 0 picks costs at random, while 1 and 2 both use the simplex
		// method, from random start values and on the quality function respectively.
		option.put(AUTOMATIC_METHOD_0_ID, AUTOMATIC_METHOD_0_TEXT);
		option.put(AUTOMATIC_METHOD_1_ID, AUTOMATIC_METHOD_1_TEXT);
		option.put(AUTOMATIC_METHOD_2_ID, AUTOMATIC_METHOD_2_TEXT);
		entry = new Tupel<String, Map<String, String>>(AUTOMATIC_METHOD_TEXT,
				option);
		options.put(AUTOMATIC_METHOD_ID, entry);

		// random-cycles
		entry = new Tupel<String, Map<String, String>>(RANDOM_CYCLES_TEXT, null);
		// Free-form options get null as their argument map, so code reading the result has to test
		// the pair's second element for null before iterating it.
		options.put(RANDOM_CYCLES_ID, entry);

		// random-seed
		entry = new Tupel<String, Map<String, String>>(RANDOM_SEED_TEXT, null);
		// Each call builds new maps, so a caller may change the returned structure without
		// affecting later calls.
		options.put(RANDOM_SEED_ID, entry);

		// return the map
		return options;
	}

	/**
	 * Checks if the given argument is valid for the given option.
	 */
	public static boolean checkOption(String option, String arg) {

		// random-cycles
		if (option.equals(RANDOM_CYCLES_ID)) {
			// The option must not be null, because the option.equals call above would already
			// throw NullPointerException.
			try {
				// The parsed value is discarded; only whether parsing throws matters. "500" and
				// "-3" pass, while "abc" fails, and so does "3000000000" because it exceeds the
				// int range.
				Integer.parseInt(arg);
				return true;
			} catch (NumberFormatException e) {
				// A null argument also ends here, because Integer.parseInt throws
				// NumberFormatException for null.
				return false;
			}
		} else if (option.equals(RANDOM_SEED_ID)) {
			// Only null and the empty string are rejected: "abc" and " " both return true, and per
			// RANDOM_SEED_TEXT a non-numeric seed means the system time is used.
			if (arg == null || arg.equals("")) {
				return false;
			} else {
				return true;
			}
		} else {
			// Every other option ID, including keyed ones such as HOSTSWITCH, returns false, so
			// this method validates no keyed argument; a keyed value can instead be looked up in
			// the inner map returned by getOptions.
			return false;
		}
	}

}
