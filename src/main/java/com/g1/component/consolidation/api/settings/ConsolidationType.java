package com.g1.component.consolidation.api.settings;

/**
 * The kinds of consolidation rules. Primary and Survivor select records of a group; BestOfBreed,
 * Composite and BestComposite build one record from the records of a group.
 */
public enum ConsolidationType {
   Primary, Survivor, BestOfBreed, Composite, BestComposite
}
