package com.g1.component.consolidation;

import com.g1.component.consolidation.IfExpression.Condition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Ifs of one rule set, its test flag, and what the engine keeps of the group being read.
 */
public class ConsolidationRules {
   private final List<IfExpression> ifExpressions = new ArrayList<IfExpression>();
   private boolean areTest = false;

   /** Per group-relative condition: the index of the best record so far, and its value. */
   final Map<Condition, Integer> bestIndexes = new HashMap<Condition, Integer>();
   final Map<Condition, String> bestValues = new HashMap<Condition, String>();
   /** Per MostCommon condition: each value met in the group with its count and first index. */
   final Map<Condition, Map<String, int[]>> valueCounts = new HashMap<Condition, Map<String, int[]>>();

   public void addIfExpression(IfExpression ifExpression) {
      ifExpressions.add(ifExpression);
   }

   public List<IfExpression> getIfExpressions() {
      return ifExpressions;
   }

   public void setAreTest(boolean areTest) {
      this.areTest = areTest;
   }

   public boolean areTest() {
      return areTest;
   }

   void clearIndexes() {
      bestIndexes.clear();
      bestValues.clear();
      valueCounts.clear();
   }
}
