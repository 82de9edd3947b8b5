/*
 * Runs an intraflow batch match stage. It reads every record from input port 0, optionally buffers
 * them in a RowSorter, feeds them through a BatchMatchSession, and writes each record to output
 * port 0 with a collection number, record type and score. doExecute picks the batch matcher,
 * grouping strategy and express matcher from the settings, then places MyBatchMatcherServices
 * between the matcher and the output. The services hand out collection numbers from a counter
 * seeded with the configured start value, and buffer scores per record so that the score written
 * belongs to the record's final collection. Observers receive a start notice, per-record notices
 * and then a finish notice, in that order.
 */
package com.g1.component.datasight.matcher.intraflow;

import com.g1.cdq.platform.ComponentContext;
import com.g1.component.datasight.common.AbstractStage;
import com.g1.component.datasight.matcher.AbstractMatcherListener;
import com.g1.component.datasight.matcher.matchrule.runtime.MatchRuleRuntimeException;
import com.g1.component.datasight.matcher.matchrule.runtime.MatchRuleRuntimeManager;
import com.g1.component.matcher.IBatchMatcher;
import com.g1.component.matcher.IBatchMatcherServices;
import com.g1.component.matcher.MatchFinishedEvent;
import com.g1.component.matcher.MatchResult;
import com.g1.component.matcher.Matcher;
import com.g1.component.matcher.batch.SlidingWindowBatchMatcher;
import com.g1.component.matcher.batch.SuspectQueueBasedBatchMatcher;
import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataMapFactory;
import com.g1.dcg.stage.InputPort;
import com.g1.dcg.stage.License;
import com.g1.dcg.stage.OutputPort;
import com.g1.dcg.stage.Report;
import com.g1.dcg.stage.ResourceBundle;
import com.g1.dcg.stage.ResourceBundleFactory;
import com.g1.dcg.stage.ResourceBundlesNotSupportedException;
import com.g1.dcg.stage.StageContext;
import com.g1.dcg.stage.StageException;
import com.g1.dcg.stage.sort.RowSorter;
import com.g1.dcg.stage.sort.RowSorterFactory;
import com.g1.dcg.stage.sort.SortColumn;
import com.g1.dcg.stage.sort.SortException;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BatchMatcherStage extends AbstractStage {
	private static final Log log = LogFactory.getLog(BatchMatcherStage.class);
		
	/**
	 * Set through the setter and passed to settings.getMatcher on each execution.
	 */
	private MatchRuleRuntimeManager matchRuleRuntimeManager;
	
	public void setMatchRuleRuntimeManager(MatchRuleRuntimeManager mr) {
		matchRuleRuntimeManager = mr;
	}

	@Override
	protected void doExecute(ComponentContext componentContext, StageContext stageContext) throws StageException {
		
		final BatchMatcherSettings settings = (BatchMatcherSettings) stageContext.getSettings();
		// The query manager is attached before getMatcher is called further down.
		settings.setQueryMgr(componentContext.getQueryManager());

		License license = (License)stageContext.getInterface(License.class);
		// The license is checked once up front, and the same key is incremented once per input
		// record in the read loop.
		license.check("AEM");

		InputPort input = stageContext.getInputPort(0);
		OutputPort output = stageContext.getOutputPort(0);

		DataMapFactory mapFactory = (DataMapFactory)stageContext.getInterface(DataMapFactory.class);
		RowSorterFactory sorterFactory = (RowSorterFactory)stageContext.getInterface(RowSorterFactory.class);
		RowSorter sorter = null;

		try {
		    
            Map<String, String> options = stageContext.getOptions();
		    Matcher matcher = settings.getMatcher(options, matchRuleRuntimeManager);

			IBatchMatcher batchMatcher = null;
			// Sliding window is chosen when the window size is at least 3; for example, a size of
			// 5 builds a 5-record window matcher.
			if (settings.shouldUseSlidingWindow()) {
				batchMatcher = new SlidingWindowBatchMatcher(settings.getSlidingWindowSize());
			} else {
				batchMatcher = new SuspectQueueBasedBatchMatcher();
			}
			
			final BatchMatchObserverList batchMatchObserverList = new BatchMatchObserverList(matcher);
			
			Report report = (Report)stageContext.getInterface(Report.class);
			final boolean expressMatch = (settings.getExpressKeyField() != null);
			if (report.isTableActive("MATCH_SUMMARY")) {
				batchMatchObserverList.addObserver(new SummaryReportObserver(report, expressMatch));
			}
			try {
				// Analysis data is captured only when it is enabled and the context carries a
				// JobID. Both analysis observers and the raw settings XML go into the same bundle.
				if (settings.shouldDoMatchAnalysis() && stageContext.get("JobID") != null) {
					ResourceBundleFactory resourceBundleFactory = (ResourceBundleFactory)stageContext.getInterface(ResourceBundleFactory.class);
					ResourceBundle analysisBundle = resourceBundleFactory.create("IntraflowMatchAnalysisData", "IntraflowMatchAnalysisData");
					batchMatchObserverList.addObserver(new DetailedMatchAnalysisObserver(analysisBundle, matcher, settings.getExpressKeyField()));
					batchMatchObserverList.addObserver(new SummaryMatchAnalysisObserver(analysisBundle, expressMatch, settings.getSlidingWindowSize()));
					writeSettingsToBundle(analysisBundle, settings);
				}
			} catch (ResourceBundlesNotSupportedException e) {
				throw new StageException("Unable to capture analysis data: " + e.getMessage());
			}

			// The constructor registers the services as a listener on the matcher, so scores
			// reported by the matcher reach lastScore.
			IBatchMatcherServices services = new MyBatchMatcherServices(output, mapFactory, matcher, batchMatchObserverList, settings.getCollectionNumber(), settings.isZeroCollectionNumberForUnique());
			
			MatchGroupingStrategy groupingStrategy;
			// Sliding window matching compares across the whole stream without blocks, while the
			// queue matcher works per block of equal group-by values.
			if (settings.shouldUseSlidingWindow()) {
				groupingStrategy = new UnblockedGroupingStrategy();
			} else {
				groupingStrategy = new BlockGroupingStrategy(settings.getGroupByField());
			}

			ExpressMatcher expressMatcher;
			if (settings.getExpressKeyField() == null) {
				expressMatcher = new DefaultExpressMatcher();
			} else {
				expressMatcher = new ExpressKeyMatcher(settings.getExpressKeyField());
			}

			batchMatcher.setServices(services);

			BatchMatchSession session = new BatchMatchSession(
					groupingStrategy,
					expressMatcher,
					batchMatcher,
					batchMatchObserverList);

			// When sorting, every record is buffered first and matching starts only after input is
			// exhausted. Otherwise each record is matched as soon as it is read.
			if (settings.sort()) {
				List<SortColumn> sortColumns = settings.getSortColumns();
                if (settings.isOverrideSortConfiguration()) {
                    sorter = sorterFactory.create(settings.getSortColumns(), settings.getInternalCacheSize(), settings.getExternalCacheSize(), settings.isUseCompressedStream());
                } else {
                    sorter = sorterFactory.create(sortColumns);
                }
			}
			
			batchMatchObserverList.notifyBatchMatchStarted();

			DataMap record;
			while ((record = input.read()) != null) {
				// Any incoming CollectionNumber is dropped, so the value written out comes only
				// from the services.
				record.remove("CollectionNumber");
				batchMatchObserverList.notifyInputRecordReceived(record);
				if (settings.sort()) {
					sorter.add(record);
				} else {
					session.match(record);
				}
				license.increment("AEM");
			}

			if (settings.sort()) {
				sorter.sort();
				Iterator itr = sorter.getRowIterator();
				while (itr.hasNext()) {
					session.match((Map)itr.next());
				}
			}
			// Closing the session comes before the finish notice, so records still held by the
			// session are written before observers finish.
			session.finished();
			batchMatchObserverList.notifyBatchMatchFinished();
		} catch (IOException | SortException | MatchRuleRuntimeException e) {
			throw new StageException(e);
		}
	}

    /**
     * Writes the settings XML as UTF-8 into the bundle entry "SettingXML". An IOException is only
     * logged, so analysis output cannot fail the stage. Closing the PrintWriter in finally also
     * closes the bundle stream it wraps.
     */
    private void writeSettingsToBundle( ResourceBundle analysisBundle, BatchMatcherSettings settings )
    {
        if( analysisBundle!=null && settings!=null ) {
            PrintWriter reportWriter = null;
            try {
                OutputStreamWriter outstrm = new OutputStreamWriter(analysisBundle.createOutputStream("SettingXML"), "UTF-8");
                reportWriter = new PrintWriter(outstrm, false);
                reportWriter.print( settings.getSettingXMLString() );
                reportWriter.println();
            } catch (IOException e) {
                log.error("Couldn't write to SettingXML file.");
                
            } finally {
                if (reportWriter != null ) {
                    reportWriter.close();
                }
            }
        }
    }

	/**
	 * Batch matcher callbacks that number collections, score pairs and turn finished records into
	 * output rows.
	 */
	private static class MyBatchMatcherServices extends AbstractMatcherListener implements IBatchMatcherServices {
		private OutputPort outputPort;
		/**
		 * Post-incremented on each use, so a configured start of 5 gives 5 to the first
		 * collection, 6 to the next, and so on.
		 */
		private long nextCollectionNumber;
		private DataMapFactory mapFactory;
		private Matcher matcher;
		private double lastScore = 0.0;
		private BatchMatchObserverList observerList;
		/**
		 * Per record, maps each collection number the record was placed in to the score it had at
		 * that moment.
		 */
		private Map<BatchRecord, Map<Long, Long>> scorekeeper = new HashMap<BatchRecord, Map<Long, Long>>();
		private boolean zeroCollectionNumberForUnique = true;
		
		private MyBatchMatcherServices(OutputPort out, DataMapFactory mf, Matcher m, BatchMatchObserverList observerList, long collectionNumber, boolean isZeroCollectionNumberForUnique) {
			this.outputPort = out;
			this.mapFactory = mf;
			this.matcher = m;
			this.matcher.addMatcherListener(this);
			this.observerList = observerList;
			this.nextCollectionNumber = collectionNumber;
			this.zeroCollectionNumberForUnique = isZeroCollectionNumberForUnique;
		}

		/**
		 * Records the score under the record's current collection number and replaces any earlier
		 * score for that same collection.
		 */
		private void trackScore(BatchRecord record) {
			long score = record.getMatchScore();
			long collectionNumber = record.getCollectionNumber();
			Map<Long, Long> record2ScoreMap = scorekeeper.get(record);
			if (record2ScoreMap == null) {
				// Need to add to map
				record2ScoreMap = new HashMap<Long, Long>();
				record2ScoreMap.put(collectionNumber, score);
				scorekeeper.put(record, record2ScoreMap);
			} else {
				// Need to modify existing map
				record2ScoreMap.put(collectionNumber, score);
			}
		}

		/**
		 * Restores the score that was saved when the record joined its final collection, then
		 * removes the entry and drops the record once nothing is left. Example: a record joins
		 * collection 7 at score 85, giving {7:85}. A later comparison sets its score to 60. At
		 * finish it is still in 7, so the score is reset to 85.
		 */
		private void applyScore(BatchRecord record) {
			Map<Long, Long> mapForRecord = scorekeeper.get(record);
			if (mapForRecord == null) {
				return;
			}
			Long score = mapForRecord.remove(record.getCollectionNumber());
			if (score != null) {
				record.setMatchScore(score.longValue());
			}
			if (mapForRecord.isEmpty()) {
				scorekeeper.remove(record);
			}
		}

		/**
		 * A collection number of -1 means no collection yet, which gives a null handle; otherwise
		 * the handle is the number as a string.
		 */
		public Object getCollectionHandle(Map record) {
			long cn = ((BatchRecord)record).getCollectionNumber();
			return cn == -1 ? null : Long.toString(cn);
		}

		/**
		 * The base record gets a collection number only on its first duplicate and is marked first
		 * in collection. The new record then joins that collection, and its current score is
		 * saved.
		 */
		public void sameDuplicateCollection(Map baseRecord, Map newRecord) {
			BatchRecord base = (BatchRecord)baseRecord;
			BatchRecord newRec = (BatchRecord)newRecord;
			if (base.getCollectionNumber() == -1) {
				base.setCollectionNumber(this.nextCollectionNumber++);
				base.setIsFirstInCollection(true);
			}
			newRec.setCollectionNumber(base.getCollectionNumber());
			trackScore(newRec);
		}

		/**
		 * Reads the score that matchFinished last stored through the listener and rounds it; for
		 * example, 84.6 is stored as 85 on the right-hand record.
		 */
		public boolean match(Map left, Map right) {
			MatchResult result = matcher.match(left, right);
			boolean isMatch = result.isMatched();
			((BatchRecord)right).setMatchScore(Math.round(this.lastScore));
			return isMatch;
		}

		/**
		 * Writes the finished record followed by each of its express duplicates, and notifies
		 * observers before each write.
		 */
		public void finished(Map record) {
			BatchRecord batchRecord = (BatchRecord)record;
			// Make sure the correct match score is applied
			applyScore(batchRecord);
			DataMap outMap;
			if (batchRecord.getWrappedRecord() instanceof DataMap) {
				outMap = (DataMap)batchRecord.getWrappedRecord();
			} else {
				outMap = mapFactory.create(batchRecord.getWrappedRecord());
			}

			// A record that had no fuzzy duplicates but does have express duplicates is given a
			// new collection so those duplicates can share its number.
			if (batchRecord.getCollectionNumber() == -1 && !batchRecord.getExpressDuplicates().isEmpty()) {
				batchRecord.setCollectionNumber(this.nextCollectionNumber++);
				batchRecord.setIsFirstInCollection(true);
			}
			long cn = batchRecord.getCollectionNumber();
			String matchScore = String.valueOf(batchRecord.getMatchScore());
			String matchRecordType;
			boolean isSuspect = false;
			
			// A unique record is written with collection 0, or with its own fresh number when
			// zeroing is off. Observers are still told it is a suspect.
			if (cn == -1) {
				matchRecordType = "Unique";
				if (this.zeroCollectionNumberForUnique) {
					cn = 0;
				} else {
					cn = this.nextCollectionNumber++;
				}
				isSuspect = true;
			} else if (batchRecord.isFirstInCollection()) {
				matchRecordType = "Suspect";
				matchScore = "";
				isSuspect = true;
			} else {
				matchRecordType = "Duplicate";
			}
			outMap.put("MatchScore", matchScore);
			outMap.put("MatchRecordType", matchRecordType);
			outMap.put("CollectionNumber", String.valueOf(cn));
			outMap.put("ExpressMatchIdentified", "");
			
			observerList.notifyRecordMatchingFinished(outMap, isSuspect);
			outputPort.write(outMap);

			// Express duplicates take their parent's collection number. Their score is 100 when
			// the parent is the suspect, and otherwise the parent's own score.
			List<Map> expressDupes = batchRecord.getExpressDuplicates();
			for (Map dupe : expressDupes) {
				dupe.put("MatchRecordType", "Duplicate");
				dupe.put("CollectionNumber", String.valueOf(batchRecord.getCollectionNumber()));
				dupe.put("ExpressMatchIdentified", "Yes");
				if (batchRecord.isFirstInCollection()) {
					dupe.put("MatchScore", "100");
				} else {
					dupe.put("MatchScore", String.valueOf(batchRecord.getMatchScore()));
				}
				
				observerList.notifyExpressDuplicateMatchingFinished(outMap, dupe);
				
				if (dupe instanceof DataMap) {
					outputPort.write((DataMap)dupe);
				} else {
					outputPort.write(mapFactory.create(dupe));
				}
			}
		}

		/**
		 * Keeps the latest score so that match() can copy it onto the compared record.
		 */
		public void matchFinished(MatchFinishedEvent e) {
			this.lastScore = e.getScore();
		}
		
	}
}
