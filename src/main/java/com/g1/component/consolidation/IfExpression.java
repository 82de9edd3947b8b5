package com.g1.component.consolidation;

import java.util.ArrayList;
import java.util.List;

/**
 * One If of a rule set: conditions that must all hold on a record, and the fields that
 * best-of-breed and composite rules copy from that record into their result.
 */
public class IfExpression {

   /**
    * Equal and NotEqual compare the field's text with the condition's value; GreaterThan and
    * LessThan compare them as numbers when both are numbers, else as text. The others hold on the
    * one record of the group whose field is the highest, lowest, longest, shortest or most common
    * (the first such record on a tie); blank values never qualify.
    */
   public enum Operator {
      Equal, NotEqual, GreaterThan, LessThan, Highest, Lowest, Longest, Shortest, MostCommon;

      boolean isGroupRelative() {
         return ordinal() >= Highest.ordinal();
      }
   }

   public static class Condition {
      final String field;
      final Operator operator;
      final String value;

      Condition(String field, Operator operator, String value) {
         this.field = field;
         this.operator = operator;
         this.value = value == null ? "" : value;
      }
   }

   private final List<Condition> conditions = new ArrayList<Condition>();
   private final List<String> copyFields = new ArrayList<String>();

   /**
    * @param operator the name of an Operator; any other name throws IllegalArgumentException
    */
   public void addCondition(String field, String operator, String value) {
      conditions.add(new Condition(field, Operator.valueOf(operator), value));
   }

   public void addCopyField(String field) {
      copyFields.add(field);
   }

   public List<Condition> getConditions() {
      return conditions;
   }

   public List<String> getCopyFields() {
      return copyFields;
   }
}
