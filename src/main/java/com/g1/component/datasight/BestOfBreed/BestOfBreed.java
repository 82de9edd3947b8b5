/*
 * Picks one best record per group from a stream of data maps, then writes the group back out with
 * Primary/Secondary markings and an optional best-of-breed record. execute re-reads the settings,
 * optionally sorts the input by the group field, and feeds each record to the template and
 * best-of-breed consolidation engines while a SequentialGrouper collects records until the group
 * value changes. At each group boundary and at the end of input, the engines' rules are finished
 * and consolidate applies the template rules, then the best-of-breed rules, to the finished group.
 * writeGroupRecords then emits the output, and the engine indexes are cleared before the next
 * group. One Session object carries the engines and rule sets across all groups of a run.
 */
package com.g1.component.datasight.BestOfBreed;

import com.g1.component.consolidation.ConsolidationEngine;
import com.g1.component.consolidation.ConsolidationException;
import com.g1.component.consolidation.ConsolidationResult;
import com.g1.component.consolidation.ConsolidationRules;
import com.g1.component.consolidation.api.settings.ConsolidationType;
import com.g1.component.datasight.common.InputPortIterator;
import com.g1.component.datasight.common.consolidation.ConsolidationGroupingStrategy;
import com.g1.component.datasight.common.util.SequentialGrouper;
import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataMapFactory;
import com.g1.dcg.stage.InputPort;
import com.g1.dcg.stage.License;
import com.g1.dcg.stage.OutputPort;
import com.g1.dcg.stage.Stage;
import com.g1.dcg.stage.StageContext;
import com.g1.dcg.stage.StageException;
import com.g1.dcg.stage.sort.RowSorter;
import com.g1.dcg.stage.sort.RowSorterFactory;
import com.g1.dcg.stage.sort.SortColumn;
import com.g1.dcg.stage.sort.SortException;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>BestOfBreed will take a group of input datamaps and select the item judged to be the best.  The basic algorithm
 *    is as follows (each step is done for all records in the group): </p>
 *
 * <p> process the template (Primary) rules - these determine on which items best of breed can be selected.</p>
 * <p> evaluate each of the best of breed rules.  If more than one item can be picked, the first one in the set will be selected</p>
 * <p> write the records in the set using the markings of Primary and Secondary</p>
 * <p> write the best of breed record</p>
 *
 */
public class BestOfBreed implements Stage {
   private final static Log log = LogFactory.getLog(BestOfBreed.class);

   /**
    * Field name under which each record's zero-based position within its group is stored, as a
    * string.
    */
   private static String QUEUE_COUNT = "QueueCount";

   /**
    * When sorting is off, records are grouped in the order they arrive, so each group must already
    * be contiguous in the input.
    */
   public void execute(StageContext stageContext) throws StageException {
      InputPort inputPort = stageContext.getInputPort(0);
      OutputPort outputPort = stageContext.getOutputPort(0);
      DataMapFactory mapFactory = (DataMapFactory) stageContext
            .getInterface(DataMapFactory.class);
      RowSorterFactory rowSorterFactory = (RowSorterFactory) stageContext
            .getInterface(RowSorterFactory.class);
      License license = (License) stageContext.getInterface(License.class);
      // The license is checked once per run and then incremented once for each record read.
      license.check("AEM");

      // The settings are parsed again from their XML into a fresh object, so this run works on its
      // own rule sets.
      BestOfBreedSettings source = (BestOfBreedSettings) stageContext.getSettings();
      String settingsXML = source.getSettingXML();
      BestOfBreedSettings target = new BestOfBreedSettings();
      target.doInitialize(settingsXML);
      try {
         String groupId = target.getGroupID();

         Session sessionData = new Session();

         // set template state
         sessionData.shouldBuildTemplateRecord = target.getBuildTemplate();
         if (sessionData.shouldBuildTemplateRecord) {
            sessionData.templateEngine = new ConsolidationEngine(ConsolidationType.Primary);
            sessionData.templateRules = target.getTemplateRules();
         }

         // set best of breed state
         sessionData.bestOfBreedType = target.getRuleTypeBestOfBreed();
         // A Composite best-of-breed setting runs as BestComposite, which makes writeGroupRecords
         // emit only the consolidated record and not the group's input records.
         if (sessionData.bestOfBreedType == ConsolidationType.Composite) {
            sessionData.bestOfBreedType = ConsolidationType.BestComposite;
         }
         sessionData.shouldBuildBestOfBreed = target.getBuildBestOfBreed();
         // The best-of-breed engine is created even when best-of-breed is disabled, so
         // finishAllRules and clearAllIndexes always reach it.
         sessionData.bestOfBreedEngine = new ConsolidationEngine(sessionData.bestOfBreedType);
         sessionData.bestOfBreedRules = target.getBestOfBreedRules();

         // sort data to groupby
         final Iterator<Map> iterator;
         List<SortColumn> sortColumns = new ArrayList<>(1);
         SortColumn cl = new SortColumn();
         if (groupId == null) {
            cl.setName(" ");
         }
         else {
            cl.setName(groupId);
         }
         cl.setOrder(1);
         cl.setType(0);
         sortColumns.add(cl);
         // Sorting needs a group field; without one, or with sorting off, records are read
         // straight from the port.
         if (target.isSortEnabled() && groupId != null) {
            RowSorter rowSorter;
            if (target.isOverrideSortConfiguration()) {
               rowSorter = rowSorterFactory.create(sortColumns,
                     target.getInternalCacheSize(),
                     target.getExternalCacheSize(),
                     target.isUseCompressedStream());
            }
            else {
               rowSorter = rowSorterFactory.create(sortColumns);
            }

            Map dataMap;
            // Every input row goes into the sorter before sort is called, so nothing is written
            // until the whole input has been read.
            while ((dataMap = inputPort.read()) != null) {
               rowSorter.add((DataMap) dataMap);
            }
            rowSorter.sort();
            iterator = rowSorter.getRowIterator();
         }
         else {
            iterator = new InputPortIterator(inputPort);
         }

         ConsolidationGroupingStrategy groupByStrategy = new ConsolidationGroupingStrategy("BestOfBreed",
               groupId);

         SequentialGrouper<Map> groupBy = new SequentialGrouper<>(groupByStrategy);
         // Position of the current record within its group, reset to 0 at each boundary; a group
         // of three records is processed with 0, 1 and 2.
         int queueCount = 0;
         while (iterator.hasNext()) {
            Map dataMap = iterator.next();
            license.increment("AEM");
            // On a boundary the previous group is consolidated before the new record is processed,
            // and indexes are cleared first so the new group's first record is indexed at position
            // 0.
            if (!groupBy.shouldStartNewGroup(dataMap)) {
               processRecord(sessionData, queueCount, dataMap);
            }
            else {
               finishAllRules(sessionData);
               consolidate(sessionData, groupBy, outputPort, mapFactory);
               queueCount = 0;
               clearAllIndexes(sessionData);
               processRecord(sessionData, queueCount, dataMap);
               groupBy.finishCurrentGroup();
            }
            groupBy.add(dataMap);
            queueCount++;
         }

         // The last group never triggers a boundary, so it is finished, consolidated and cleared
         // here after the loop.
         finishAllRules(sessionData);
         consolidate(sessionData, groupBy, outputPort, mapFactory);
         clearAllIndexes(sessionData);

      }
      catch (SortException | ConsolidationException e) {
         throw new StageException(e);
      }
   }

   /**
    * Each engine is null-checked because the template engine exists only when a template is built.
    */
   private void finishAllRules(Session sessionData) {
      if (sessionData.templateEngine != null)
         sessionData.templateEngine.finishAllRules(sessionData.templateRules);
      if (sessionData.bestOfBreedEngine != null)
         sessionData.bestOfBreedEngine.finishAllRules(sessionData.bestOfBreedRules);

   }

   private void clearAllIndexes(Session sessionData) {
      if (sessionData.templateEngine != null)
         sessionData.templateEngine.clearAllIndexes(sessionData.templateRules);
      if (sessionData.bestOfBreedEngine != null)
         sessionData.bestOfBreedEngine.clearAllIndexes(sessionData.bestOfBreedRules);

   }

   /**
    * Stamps QueueCount on the record itself, then lets each enabled engine index the record under
    * that position.
    */
   private void processRecord(Session sessionData, int queueCount, Map dataMap) throws ConsolidationException {
      dataMap.put(QUEUE_COUNT, String.valueOf(queueCount));
      if (sessionData.shouldBuildTemplateRecord) {
         sessionData.templateEngine.processRecord(sessionData.templateRules, queueCount, dataMap);
      }
      if (sessionData.shouldBuildBestOfBreed) {
         sessionData.bestOfBreedEngine.processRecord(sessionData.bestOfBreedRules, queueCount, dataMap);
      }
   }

   /**
    * Groups of zero or one record skip all rules and are written as factory copies without a
    * CollectionRecordType.
    */
   private void consolidate(Session sessionData,
                            SequentialGrouper grouper,
                            OutputPort outputPort, DataMapFactory mapFactory) throws ConsolidationException {
      List records = grouper.getMostRecentlyFinishedGroup().getList();
      if (records.size() <= 1) {
         writeRecordMaps(records, outputPort, mapFactory);
      }
      else {
         ConsolidationResult consolidationResult = new ConsolidationResult();
         boolean templateFail = false;
         if (sessionData.shouldBuildTemplateRecord) {
            sessionData.templateEngine.processConsolidationRules(sessionData.templateRules,
                  grouper.getMostRecentlyFinishedGroup(), consolidationResult);
            // An empty eligible set means that no record of the group passed the template rules.
            if (consolidationResult.getEligibleIndexes().cardinality() == 0)
               templateFail = true;

            // If no record passes the template and the template rules are tests, the first record
            // becomes Primary. Best-of-breed rules are skipped for this group, and also when no
            // record passes a template that is not a test: its records are then written unmarked.
            if (templateFail && sessionData.templateRules.areTest()) {
               if (consolidationResult.getEligibleIndexes().cardinality() == 0) {
                  // Example: in a four-record group where no record passes a test template,
                  // outside BestComposite, record 0 is written as Primary and records 1 to 3 as
                  // Secondary.
                  BitSet primaryIndexes = new BitSet();
                  primaryIndexes.set(0);
                  consolidationResult.setEligibleIndexes(primaryIndexes);
               }
            }
            else if (!templateFail) {
               // The best-of-breed rules start from the template's eligible records; if they leave
               // the result map empty, the first eligible record is copied as the best-of-breed
               // record.
               if (sessionData.shouldBuildBestOfBreed) {
                  sessionData.bestOfBreedEngine.processConsolidationRules(sessionData.bestOfBreedRules,
                        grouper.getMostRecentlyFinishedGroup(),
                        consolidationResult);
                  if (consolidationResult.getResultMap().isEmpty()) {
                     createBestOfBreed(records, consolidationResult);
                  }
               }
            }
         }
         else if (sessionData.shouldBuildBestOfBreed) {
            // without a template, start with the first record as the eligible one
            BitSet primaryIndexes = new BitSet();
            primaryIndexes.set(0);
            consolidationResult.setEligibleIndexes(primaryIndexes);
            sessionData.bestOfBreedEngine.processConsolidationRules(sessionData.bestOfBreedRules,
                  grouper.getMostRecentlyFinishedGroup(),
                  consolidationResult);
            if (consolidationResult.getResultMap().isEmpty()) {
               createBestOfBreed(records, consolidationResult);
            }
            primaryIndexes.clear();
         }
         writeGroupRecords(records, outputPort, mapFactory, consolidationResult, sessionData);
         grouper.finishCurrentGroup();
      }
   }

   /**
    * Uses the lowest eligible index: with eligible indexes {2, 4}, record 2's fields are copied
    * into the result map and tagged BestOfBreed, while record 2 itself is left unchanged.
    */
   private void createBestOfBreed(List records, ConsolidationResult consolidationResult) {
      int primaryIndex = consolidationResult.getEligibleIndexes().nextSetBit(0);
      Map bobRec = (Map) records.get(primaryIndex);
      consolidationResult.getResultMap().putAll(bobRec);
      consolidationResult.getResultMap().put("CollectionRecordType", "BestOfBreed");
   }

   private void writeGroupRecords(
         List records,
         OutputPort outputPort,
         DataMapFactory mapFactory,
         ConsolidationResult consolidationResult,
         Session sessionData) {
      // For BestComposite, only the consolidated result is written; the group's input records are
      // dropped, and nothing at all is written if the result map is empty.
      if (sessionData.bestOfBreedType == ConsolidationType.BestComposite) {
         if (sessionData.bestOfBreedType == ConsolidationType.BestComposite
               && !consolidationResult.getResultMap().isEmpty()) {
            outputPort.write(mapFactory.create(consolidationResult.getResultMap()));
         }
      }
      else {
         // Records are marked only when some index is eligible: the lowest eligible index becomes
         // Primary and every other record Secondary; otherwise all records are written unmarked.
         int primaryIndex = -1;
         if (consolidationResult.getEligibleIndexes().cardinality() > 0)
            primaryIndex = consolidationResult.getEligibleIndexes().nextSetBit(0);
         for (int i = 0; i < records.size(); i++) {
            DataMap record = (DataMap) records.get(i);
            if (consolidationResult.getEligibleIndexes().cardinality() > 0) {
               if (i == primaryIndex)
                  record.put("CollectionRecordType", "Primary");
               else
                  record.put("CollectionRecordType", "Secondary");
            }
            // The grouped map is written as it is, not wrapped by the factory, and any
            // consolidated record follows after all of the group's records.
            outputPort.write(record);
         }
         if (!consolidationResult.getResultMap().isEmpty())
            outputPort.write(mapFactory.create(consolidationResult.getResultMap()));
      }
   }

   /**
    * Numbers the maps 0, 1, 2 and so on in list order, overwriting any existing QueueCount value.
    */
   private void addQueueCount(List<Map> recordMaps) {
      int queueCount = 0;
      for (Map recordMap : recordMaps) {
         recordMap.put(QUEUE_COUNT, String.valueOf(queueCount++));
      }
   }

   /**
    * Each map is wrapped by the factory before it is written.
    */
   private void writeRecordMaps(List<Map> recordMaps, OutputPort outputPort, DataMapFactory mapFactory) {
      for (Map recordMap : recordMaps) {
         outputPort.write(mapFactory.create(recordMap));
      }
   }

   /**
    * Per-run state shared by all groups: the engines keep indexes between processRecord and
    * consolidate calls, and clearAllIndexes resets them at each group boundary.
    */
   private static class Session {
      public boolean shouldBuildTemplateRecord = false;
      public ConsolidationEngine templateEngine = null;
      public ConsolidationRules templateRules = null;

      public ConsolidationType bestOfBreedType = null;
      public boolean shouldBuildBestOfBreed = false;
      public ConsolidationEngine bestOfBreedEngine = null;
      public ConsolidationRules bestOfBreedRules = null;
   }

}
