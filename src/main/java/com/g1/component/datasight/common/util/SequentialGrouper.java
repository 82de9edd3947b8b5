/*
 * Splits a stream into runs of adjacent records by keeping one working collection and asking a
 * GroupingStrategy whether each new record belongs to it. Callers check shouldStartNewGroup first.
 * On a boundary they consume getMostRecentlyFinishedGroup and call finishCurrentGroup, and they
 * then add the record.
 */
package com.g1.component.datasight.common.util;

import com.g1.component.consolidation.collection.ConsolidationGroupCollection;
import com.g1.component.datasight.common.consolidation.ConsolidationCollectionSettings;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Groups records that are found adjacently in a stream of records.
 * Use a grouping strategy to test adjacent records for group equivalence.
 */
public class SequentialGrouper<T> {

  private GroupingStrategy groupingStrategy;

  private ConsolidationGroupCollection workingGroup;

  private static final Log log = LogFactory.getLog(SequentialGrouper.class);

  public SequentialGrouper(GroupingStrategy groupingStrategy) {
    // Collection limits are read from the static settings at construction, so later JMX changes
    // reach only groupers created afterwards.
    this.groupingStrategy = groupingStrategy;
    /*
     * initiate the ConsolidationGroup collection 
     */
    workingGroup = new ConsolidationGroupCollection(
      ConsolidationCollectionSettings.recorrdsInfileLimit,
        ConsolidationCollectionSettings.inMemoryLimit,
          ConsolidationCollectionSettings.recordsInMemoryCache);

    log.debug("Records In Memory Limit Set to : "+ConsolidationCollectionSettings.inMemoryLimit);
    log.debug("Records In File Limit Set to : "+ConsolidationCollectionSettings.recorrdsInfileLimit);
  }

  public boolean add(T object) {

    addCurrent(object);

    return true;
  }

  public boolean shouldStartNewGroup(T object) {

    // An empty working group never triggers a boundary, so the first record always joins it
    // without consulting the strategy.
    boolean shouldStartNewGroup = 
      !workingGroup.isEmpty() &&
      !groupingStrategy.isSameGroup(workingGroup, object);

    return shouldStartNewGroup;
  }

  public ConsolidationGroupCollection getMostRecentlyFinishedGroup() {
    // Returns the live working collection, not a copy, so the caller must read it before
    // finishCurrentGroup resets it.
    return workingGroup;
  }

  public void finishCurrentGroup() {
    workingGroup.reset();
  }

  private void addCurrent(T object) {
    workingGroup.add(object);
  }

}
