package com.g1.component.consolidation;

import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the rules made of one group: the indexes of the eligible records, and the record that
 * best-of-breed and composite rules build (empty when they build none).
 */
public class ConsolidationResult {
   private BitSet eligibleIndexes = new BitSet();
   private final Map<String, Object> resultMap = new LinkedHashMap<String, Object>();

   public BitSet getEligibleIndexes() {
      return eligibleIndexes;
   }

   public void setEligibleIndexes(BitSet eligibleIndexes) {
      this.eligibleIndexes = eligibleIndexes;
   }

   public Map<String, Object> getResultMap() {
      return resultMap;
   }
}
