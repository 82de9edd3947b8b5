/*
 * Runs a filter stage that keeps, from each group of records sharing a group field value, only
 * those chosen by count, by survivor type or by consolidation rules. Rows are either sorted by the
 * group field or read in arrival order, then passed one at a time to a SequentialGrouper backed by
 * ConsolidationGroupingStrategy. Each row goes to the consolidation engine as it arrives. When a
 * row starts a new group, the previous group's rules are finished, its output is written and the
 * engine indexes are cleared; the last group is flushed the same way after the input ends.
 */
package com.g1.component.datasight.filter;

import com.g1.component.consolidation.ConsolidationEngine;
import com.g1.component.consolidation.ConsolidationException;
import com.g1.component.consolidation.ConsolidationResult;
import com.g1.component.consolidation.ConsolidationRules;
import com.g1.component.consolidation.api.settings.ConsolidationType;
import com.g1.component.consolidation.collection.ConsolidationGroupCollection;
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
 * This is a stage that deduplicates the records of each group as per the rules (filters).
 */
public class Filter implements Stage {
	private static final Log log = LogFactory.getLog(Filter.class);

	/**
	 * Per-execution state shared by the helper methods, created once per execute call.
	 */
	private static class Session{
		public ConsolidationEngine		 filterEngine	= null;
		public ConsolidationRules		 filterRules	= null;
		public ConsolidationType		 filterType		= null;
		public int						 filterCount	= 0;
	}
	
	public void execute(StageContext context) throws StageException {
		InputPort inputPort = context.getInputPort(0);
		OutputPort outputPort = context.getOutputPort(0);

		DataMapFactory mapFactory = (DataMapFactory)context.getInterface(DataMapFactory.class);
		RowSorterFactory sorterFactory = (RowSorterFactory)context.getInterface(RowSorterFactory.class);
		License license = (License)context.getInterface(License.class);
		// The licence is checked once before any row is read, then incremented for each row in the
		// main loop.
		license.check("AEM");
		try{
			FilterSettings contextFilterSettings = (FilterSettings)context.getSettings();
			String filterSettingsXML = contextFilterSettings.getSettingXML();
			// A fresh FilterSettings is parsed from the context settings' XML; the
			// ValidationResults from doInitialize are not consulted here.
			FilterSettings filterSettings = new FilterSettings();
			filterSettings.doInitialize(filterSettingsXML);

			String groupField = filterSettings.getGroupID();

			List<SortColumn> sortColumns = new ArrayList<SortColumn>();
			SortColumn cl = new SortColumn();
			// A blank name is set when there is no group field, but no sorter is built then,
			// because sorting below also requires a group field.
			if(groupField == null ){
				cl.setName(" ");
			}else{
				cl.setName(groupField);
			}
			cl.setOrder(1);
			cl.setType(0);
			sortColumns.add(cl);
			Iterator rowIterator;
			// Sorting loads the entire input into the sorter before any group is processed;
			// without it, groups come out right only if equal keys already arrive adjacent.
			if(filterSettings.isSortEnabled() && groupField !=null) {
				RowSorter sorter = null;


				// The cache sizes and compression flag are used only when the override is set.
				if( filterSettings.isOverrideSortConfiguration() ) {
					sorter = sorterFactory.create(sortColumns, filterSettings.getInternalCacheSize(), filterSettings.getExternalCacheSize(), filterSettings.isUseCompressedStream());
				}
				else {
					sorter = sorterFactory.create(sortColumns);
				}
				Map row = null;
				while((row = inputPort.read()) != null) {
					sorter.add((DataMap)row);
				}
				sorter.sort();
				rowIterator = sorter.getRowIterator();
			} else {
				rowIterator = new InputPortIterator(inputPort);
			}

			Session session				= new Session();
			session.filterType 			= filterSettings.getRuleType();
			session.filterEngine 		= new ConsolidationEngine(session.filterType, filterSettings.getCount());
			session.filterRules 		= filterSettings.getFilterRules();
			// A non-numeric count raises NumberFormatException, which neither catch clause
			// converts to StageException.
			session.filterCount 		= Integer.parseInt(filterSettings.getCount());

			// With a null group field the strategy treats every row as the same group, so the
			// whole input becomes one group, up to maxGroupSize.
			ConsolidationGroupingStrategy groupingStrategy = new ConsolidationGroupingStrategy("Filter",groupField);
			SequentialGrouper<Map> grouper = new SequentialGrouper<Map>(groupingStrategy);
			Map row;
			// Position of the current row within its group, passed to the engine and stored as
			// QueueCount; the third row of a group gets 2.
			int i = 0;
			while(rowIterator.hasNext()){
				row = (Map)rowIterator.next();
				license.increment("AEM");

				if(! grouper.shouldStartNewGroup(row)) {
	                processRecord(session, i, row);
				} else {
					// Order matters: the finished group is read from the grouper before it is
					// reset, and the engine indexes are cleared before the new group's first row
					// is processed at position 0.
					finishAllRules(session);
					consolidate(session, grouper, outputPort, mapFactory);
	                i = 0;
					clearAllIndexes(session);
	                processRecord(session, i, row);
					// Needed for single-record groups, where consolidate returns before resetting
					// the grouper.
					grouper.finishCurrentGroup();
				}
	    		grouper.add(row);
                i++;
            }

			
            // Flushes the last group; with no input rows the working group is empty and nothing is
            // written.
            finishAllRules(session);
            consolidate(session, grouper, outputPort, mapFactory);
            clearAllIndexes(session);
		}catch(SortException e){
			throw new StageException(e);
		}catch( ConsolidationException ce ) {
			throw new StageException( ce );
		}
	}
	private void finishAllRules(Session session) {
		if ( null != session.filterEngine ) {
			session.filterEngine.finishAllRules( session.filterRules );
		}
	}

	private void clearAllIndexes(Session session) {

		if (null != session.filterEngine) {
			session.filterEngine.clearAllIndexes(session.filterRules);
		}

	}
	
	private void processRecord( Session session, int i,  Map dataMap ) throws ConsolidationException {
			dataMap.put("QueueCount", String.valueOf(i));
		session.filterEngine.processRecord( session.filterRules, i, dataMap );
	}
	
	private void consolidate(Session session, SequentialGrouper grouper, OutputPort outputPort, DataMapFactory mapFactory) throws ConsolidationException {
		ConsolidationGroupCollection recordMaps = grouper.getMostRecentlyFinishedGroup();

		// Groups of zero or one record are written unchanged, without running the rules.
		if ( recordMaps.size() <= 1 ) {
			writeRecordMaps(recordMaps, 0, recordMaps.size(), outputPort, mapFactory);
			return;
		}

      ConsolidationResult consolidationResult = new ConsolidationResult();

	// Example: a count of 3 on a group of 5 writes records 0 to 2 in group order; test rules
	// bypass this shortcut.
	if ( session.filterCount > 1 && ! session.filterRules.areTest()) {
            writeRecordMaps(recordMaps, 0, Math.min(session.filterCount, recordMaps.size()), outputPort, mapFactory);
    } 
		
		else if ( ( session.filterType == ConsolidationType.Survivor ) && ! session.filterRules.areTest() ) {
			// Survivor type without test rules keeps only the group's first record.
			writeRecordMaps(recordMaps, 0, Math.min(1, recordMaps.size()), outputPort, mapFactory);
		}
		else {
			// Otherwise the engine runs the rules over the whole group and marks the eligible
			// positions in a BitSet.
			session.filterEngine.processConsolidationRules( session.filterRules, recordMaps, consolidationResult );
			
			// Only the records left eligible by the rules are written out
			BitSet eligibleIndexes = consolidationResult.getEligibleIndexes();
			
			// Set bits are visited in ascending order, so survivors keep their group order.
			for ( int i = eligibleIndexes.nextSetBit(0 ); i != -1; i = eligibleIndexes.nextSetBit(i + 1)) {
				DataMap record = (DataMap)recordMaps.get(i);
				outputPort.write(record);
			}
		}

		grouper.finishCurrentGroup();
	}
	
	private void addQueueCount(List<Map> recordMaps) {
		int queueCount = 0;
		for ( Map recordMap: recordMaps ) {
			recordMap.put("QueueCount", String.valueOf(queueCount++));
		}
	}
	
	private void writeFirstRecordMap(List<Map> recordMaps, OutputPort outputPort, DataMapFactory mapFactory) {
		if ( !recordMaps.isEmpty() ) {
			outputPort.write(mapFactory.create(recordMaps.get(0)));
		}
	}
	
	private void writeRecordMaps(List<Map> recordMaps, OutputPort outputPort, DataMapFactory mapFactory) {
		for ( Map recordMap: recordMaps ) {
			outputPort.write(mapFactory.create(recordMap));
		}
	}

	private void writeRecordMaps(ConsolidationGroupCollection recordMaps, int first, int last, OutputPort outputPort, DataMapFactory mapFactory) {
		for ( int i = first; i < last; i++ ) {
			DataMap recordMap = (DataMap)recordMaps.get(i);
			outputPort.write(recordMap);
		}
	}
}
