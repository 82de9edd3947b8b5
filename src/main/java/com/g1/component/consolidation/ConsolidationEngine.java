package com.g1.component.consolidation;

import com.g1.component.consolidation.IfExpression.Condition;
import com.g1.component.consolidation.IfExpression.Operator;
import com.g1.component.consolidation.api.settings.ConsolidationType;
import com.g1.component.consolidation.collection.ConsolidationGroupCollection;

import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Applies a rule set to the groups of a stream. Each record of a group goes through processRecord
 * at its index; finishAllRules closes the group, processConsolidationRules gives its result, and
 * clearAllIndexes readies the rules for the next group.
 */
public class ConsolidationEngine {
   private final ConsolidationType type;
   private final int count;

   public ConsolidationEngine(ConsolidationType type) {
      this(type, "0");
   }

   /**
    * @param count the most records that Survivor rules keep of a group; 0 or less keeps all
    */
   public ConsolidationEngine(ConsolidationType type, String count) {
      this.type = type;
      this.count = Integer.parseInt(count);
   }

   /**
    * Keeps, for each group-relative condition, the best record so far; MostCommon only counts the
    * values until finishAllRules.
    */
   public void processRecord(ConsolidationRules rules, int index, Map record) throws ConsolidationException {
      for (IfExpression ifExpression : rules.getIfExpressions()) {
         for (Condition condition : ifExpression.getConditions()) {
            if (!record.containsKey(condition.field)) {
               throw new ConsolidationException("Field " + condition.field + " is not in record " + index
                     + " of the group");
            }
            String value = text(record.get(condition.field));
            if (!condition.operator.isGroupRelative() || value.trim().length() == 0) {
               continue;
            }
            if (condition.operator == Operator.MostCommon) {
               Map<String, int[]> counts = rules.valueCounts.get(condition);
               if (counts == null) {
                  counts = new LinkedHashMap<String, int[]>();
                  rules.valueCounts.put(condition, counts);
               }
               int[] countAndIndex = counts.get(value);
               if (countAndIndex == null) {
                  countAndIndex = new int[] {0, index};
                  counts.put(value, countAndIndex);
               }
               countAndIndex[0]++;
            }
            else if (!rules.bestIndexes.containsKey(condition)
                  || isBetter(condition.operator, value, rules.bestValues.get(condition))) {
               rules.bestIndexes.put(condition, index);
               rules.bestValues.put(condition, value);
            }
         }
      }
   }

   /**
    * Picks the most common value of each MostCommon condition; on a tie, the value met first.
    */
   public void finishAllRules(ConsolidationRules rules) {
      for (Map.Entry<Condition, Map<String, int[]>> entry : rules.valueCounts.entrySet()) {
         int[] best = null;
         for (int[] countAndIndex : entry.getValue().values()) {
            if (best == null || countAndIndex[0] > best[0]) {
               best = countAndIndex;
            }
         }
         rules.bestIndexes.put(entry.getKey(), best[1]);
      }
      rules.valueCounts.clear();
   }

   public void clearAllIndexes(ConsolidationRules rules) {
      rules.clearIndexes();
   }

   /**
    * Primary and Survivor rules set the eligible indexes to the records that meet an If (all of them
    * when there is no If); Survivor keeps at most count of them. The other types build the result
    * map on the eligible records: BestOfBreed takes whole the first eligible record that meets an
    * If, composite types fill the fields not yet set from the first eligible record that meets each
    * If without copy fields; each If's copy fields are laid over from the first record of the group
    * that meets it, eligible or not. A result map that is not empty then rests on the first
    * eligible record for the fields still unset.
    */
   public void processConsolidationRules(ConsolidationRules rules, ConsolidationGroupCollection group,
                                         ConsolidationResult result) {
      if (type == ConsolidationType.Primary || type == ConsolidationType.Survivor) {
         BitSet eligibleIndexes = new BitSet();
         int kept = 0;
         for (int i = 0; i < group.size(); i++) {
            if (type == ConsolidationType.Survivor && count > 0 && kept == count) {
               break;
            }
            if (rules.getIfExpressions().isEmpty() || meetsAnyIf(rules, i, (Map) group.get(i))) {
               eligibleIndexes.set(i);
               kept++;
            }
         }
         result.setEligibleIndexes(eligibleIndexes);
         return;
      }
      boolean composite = type != ConsolidationType.BestOfBreed;
      boolean wholeTaken = false;
      BitSet eligibleIndexes = result.getEligibleIndexes();
      Map<String, Object> resultMap = result.getResultMap();
      for (IfExpression ifExpression : rules.getIfExpressions()) {
         boolean whole = composite ? ifExpression.getCopyFields().isEmpty() : !wholeTaken;
         boolean copied = false;
         for (int i = 0; i < group.size() && (whole || !copied); i++) {
            Map record = (Map) group.get(i);
            if (meets(rules, ifExpression, i, record)) {
               if (whole && eligibleIndexes.get(i)) {
                  ((Map<String, Object>) record).forEach(resultMap::putIfAbsent);
                  whole = false;
                  wholeTaken = true;
               }
               if (!copied) {
                  for (String field : ifExpression.getCopyFields()) {
                     resultMap.put(field, record.get(field));
                  }
                  copied = true;
               }
            }
         }
      }
      if (!resultMap.isEmpty()) {
         ((Map<String, Object>) group.get(eligibleIndexes.nextSetBit(0))).forEach(resultMap::putIfAbsent);
         resultMap.put("CollectionRecordType", "BestOfBreed");
      }
   }

   private boolean meetsAnyIf(ConsolidationRules rules, int index, Map record) {
      for (IfExpression ifExpression : rules.getIfExpressions()) {
         if (meets(rules, ifExpression, index, record)) {
            return true;
         }
      }
      return false;
   }

   private boolean meets(ConsolidationRules rules, IfExpression ifExpression, int index, Map record) {
      for (Condition condition : ifExpression.getConditions()) {
         String value = text(record.get(condition.field));
         boolean holds;
         switch (condition.operator) {
            case Equal:
               holds = value.equals(condition.value);
               break;
            case NotEqual:
               holds = !value.equals(condition.value);
               break;
            case GreaterThan:
               holds = compare(value, condition.value) > 0;
               break;
            case LessThan:
               holds = compare(value, condition.value) < 0;
               break;
            default:
               holds = Integer.valueOf(index).equals(rules.bestIndexes.get(condition));
         }
         if (!holds) {
            return false;
         }
      }
      return true;
   }

   private static boolean isBetter(Operator operator, String value, String best) {
      switch (operator) {
         case Highest:
            return compare(value, best) > 0;
         case Lowest:
            return compare(value, best) < 0;
         case Longest:
            return value.length() > best.length();
         default:
            return value.length() < best.length();
      }
   }

   private static int compare(String left, String right) {
      try {
         return Double.compare(Double.parseDouble(left.trim()), Double.parseDouble(right.trim()));
      }
      catch (NumberFormatException e) {
         return left.compareTo(right);
      }
   }

   private static String text(Object value) {
      return value == null ? "" : String.valueOf(value);
   }
}
