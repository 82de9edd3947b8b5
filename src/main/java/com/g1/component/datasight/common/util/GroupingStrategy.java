package com.g1.component.datasight.common.util;

import com.g1.component.consolidation.collection.ConsolidationGroupCollection;

/**
 * Groups together records using one method or another.
 * Not all implementations of this interface will look for record adjacency.
 * 
 */
public interface GroupingStrategy {
    /**
     * Returns true when object belongs with group. SequentialGrouper passes only non-empty groups.
     */
    public boolean isSameGroup(ConsolidationGroupCollection group, Object object);
}
