package com.beldavia.cptk.common.dao;

import java.math.BigDecimal;
import java.util.LinkedHashMap;

/**
 * Cost of each reconstruction event, keyed by the upper-case event name (COSPECIATION,
 * DUPLICATION, SORTING, HOSTSWITCH), in the order written.
 */
public class ReconstructionCosts extends LinkedHashMap<String, BigDecimal> {
}
