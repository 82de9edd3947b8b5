package com.g1.component.consolidation;

/**
 * The rules cannot be applied to a record.
 */
public class ConsolidationException extends Exception {
   private static final long serialVersionUID = 1L;

   public ConsolidationException(String message) {
      super(message);
   }
}
