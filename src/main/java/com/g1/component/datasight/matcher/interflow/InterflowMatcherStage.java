/*
 * Runs an interflow match: suspect rows come from input port 0 and candidate rows from input port
 * 1, both optionally read and sorted concurrently, and an InterflowMatchSession drives the
 * comparison through a MyServices callback object. MyServices writes collection numbers, record
 * types, scores and duplicate flags into the record maps and writes each finished suspect, and the
 * candidates chosen for output, to output port 0. Observers on an InterflowMatchObserverList
 * receive the start, per-input-record and finish notifications used for match analysis and the
 * summary report. MyServices keeps state between callbacks: the current suspect, its duplicate
 * count, an output flag for candidates and the next collection number.
 */
package com.g1.component.datasight.matcher.interflow;

import com.g1.cdq.common.io.sort.RewindableIterator;
import com.g1.cdq.platform.ComponentContext;
import com.g1.component.datasight.common.AbstractStage;
import com.g1.component.datasight.matcher.AbstractMatcherListener;
import com.g1.component.datasight.matcher.MatchSettingsObserver;
import com.g1.component.datasight.matcher.matchrule.runtime.MatchRuleRuntimeException;
import com.g1.component.datasight.matcher.matchrule.runtime.MatchRuleRuntimeManager;
import com.g1.component.matcher.MatchFinishedEvent;
import com.g1.component.matcher.MatchResult;
import com.g1.component.matcher.Matcher;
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
import com.g1.dcg.stage.sort.SortException;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class InterflowMatcherStage extends AbstractStage {

    private static final String MATCH_ANALYSIS_BUNDLE_TYPE = "InterflowMatchAnalysisData";
    private static final String MATCH_ANALYSIS_BUNDLE_NAME = "InterflowMatchAnalysisData";
    
    /**
     * Every record written by this stage goes to output port 0.
     */
    private static final int SUSPECT_PORT = 0;
    private static final int CANDIDATE_PORT = 1;
    private static final int OUTPUT_PORT = 0;
    
    /**
     * Passed to settings.getMatcher when the stage runs; if the setter was never called, null is
     * passed.
     */
    private MatchRuleRuntimeManager matchRuleRuntimeManager; 
    
    public void setMatchRuleRuntimeManager(MatchRuleRuntimeManager matchRuleRuntimeManager) {
        this.matchRuleRuntimeManager = matchRuleRuntimeManager;
    }

    @Override
    protected void doExecute(ComponentContext componentContext, 
                           StageContext  stageContext) 
        throws StageException 
    {
        InterflowMatcherStageSettings settings = 
            (InterflowMatcherStageSettings) stageContext.getSettings();
        // Set before getMatcher is called further down, so the settings carry the component's
        // query manager when the matcher is built.
        settings.setQueryMgr(componentContext.getQueryManager());
        DataMapFactory dataMapFactory = 
            (DataMapFactory) stageContext.getInterface(DataMapFactory.class); 
        
        License license = 
            (License)stageContext.getInterface(License.class);
        
        // The license check runs before any observer, port or iterator is set up.
        license.check("AEM");
        
        Iterator            suspectInputIterator = null; 
        RewindableIterator 	candidateMapIterator = null;
        OutputPort        	outputPort;
        
        ExecutorService executorService = null;
        
        try {
            Map<String, String> options = stageContext.getOptions();
            
            Matcher matcher = settings.getMatcher(options, matchRuleRuntimeManager);
            InterflowMatchObserverList  transMatchObserverList = 
                new InterflowMatchObserverList(matcher);
            
            ResourceBundle bundle = 
                null;
            
            Report reportInterface = (Report)stageContext.getInterface(Report.class);
            
            try {
                // Observers are added when match analysis is on and a JobID is present, or when
                // the summary report table is active; with analysis on but no JobID and no active
                // table, none are added.
                if ( ( settings.shouldDoMatchAnalysis() &&
                       stageContext.get("JobID") != null ) ||
                     reportInterface.isTableActive("INTERFLOW_MATCH_SUMMARY") ) {
                    // The bundle is only created for match analysis, so when only the report table
                    // is active all three observers receive a null bundle.
                    if ( settings.shouldDoMatchAnalysis() ) {
                     ResourceBundleFactory rbf = 
                        (ResourceBundleFactory)stageContext.getInterface(ResourceBundleFactory.class);
                        bundle = rbf.create(MATCH_ANALYSIS_BUNDLE_TYPE,MATCH_ANALYSIS_BUNDLE_NAME);
                    }
                    transMatchObserverList.addObserver(new DetailedInterflowMatchObserver(bundle,
                                                                                          matcher,
                                                                                          settings.getExpressKeyField()));
                    transMatchObserverList.addObserver(new SummaryInterflowMatchObserver(bundle,
                                                                                         reportInterface,
                                                                                         settings.getExpressKeyField() != null,
                                                                                         settings.shouldDoMatchAnalysis()));

                    transMatchObserverList.addObserver(new MatchSettingsObserver(bundle, 
                                                                                 settings.getSettingXMLString()));
                }
            } catch ( ResourceBundlesNotSupportedException rbnse ) {
                throw new StageException("Unable to capture analysis data: " + rbnse.getMessage());
            }
            InputPort inputSuspectPort = stageContext.getInputPort(SUSPECT_PORT);
            InputPort inputCandidatePort = stageContext.getInputPort(CANDIDATE_PORT);
            
            outputPort = stageContext.getOutputPort(OUTPUT_PORT);
            
            String 			inputPortNameSuspect = stageContext.getInputPortName(SUSPECT_PORT);
            String          inputPortNameCandidate = stageContext.getInputPortName(CANDIDATE_PORT);
            
            // With sorting on, both ports are read and sorted on two pool threads at once, and
            // both readers notify the same observer list, so input-record notifications can come
            // from two threads.
            if (settings.sort()) {
                RowSorterFactory rowSorterFactory = 
			(RowSorterFactory)stageContext.getInterface(RowSorterFactory.class);
                executorService = Executors.newFixedThreadPool(2);								
                ReadPortRunnable readInputSuspectPort = 
                    new ReadPortRunnable(inputSuspectPort,
					 rowSorterFactory,
					 settings,
					 transMatchObserverList); 
                
                Future<Iterator> inputSuspectPortReader = 
                    executorService.submit(readInputSuspectPort);
                
                ReadPortRunnable readInputCandidatePort = 
                    new ReadPortRunnable(inputCandidatePort,
					 rowSorterFactory,
					 settings,
					 transMatchObserverList); 
            
                Future<Iterator> inputCandidatePortReader = 
                    executorService.submit(readInputCandidatePort);
                /*
                 * If reading or sorting an input port fails then
                 * the get of the future will throw an ExecutionException
                 */
                suspectInputIterator = inputSuspectPortReader.get();
                
                // The suspect future is waited on first; if it fails, the candidate reader may
                // still be running when the finally block shuts the pool down, which stops new
                // tasks but does not stop a running one.
                candidateMapIterator = 
                    new RewindableRowMapIteratorImpl(inputCandidatePortReader.get(), 
                                                                                   dataMapFactory);
            } else {
                // Without sorting, rows reach the session in the order the ports deliver them.
                suspectInputIterator = new InputPortRowMapIterator(inputSuspectPort);
                candidateMapIterator = new RewindableRowMapIteratorImpl(new InputPortRowMapIterator(inputCandidatePort), 
                                                                        dataMapFactory);
            }
            // The configured collection number is the first number MyServices assigns; the
            // settings widen it from int to long.
            InterflowMatchServices services = 
                new MyServices(outputPort, 
                               inputPortNameSuspect, 
                               inputPortNameCandidate, 
                               dataMapFactory, 
                               matcher, 
                               settings.getCollectionNumber(), 
                               settings.getExpressKeyField(),
                               settings.getMaximumDuplicateCandidates(),
                               settings.outputUniques(),
                               settings.isZeroCollectionNumberForUnique());
            
            InterflowMatchSession session = 
                new InterflowMatchSession(suspectInputIterator,
                                          candidateMapIterator,
                                          settings.getGroupByField(),
                                          services,
                                          transMatchObserverList,
                                          license);
            
            // Observers are told the match started only after both iterators exist, so the sort
            // phase happens before this call.
            transMatchObserverList.notifyTransMatchStarted();
            
            // Whether match() returns or throws, every remaining candidate row is consumed before
            // the candidate iterator is closed; an exception from this drain replaces one thrown
            // by match().
            try {
				session.match();
			} finally {
				while ( candidateMapIterator.hasNext() ) {
					candidateMapIterator.next();
				}
				candidateMapIterator.close();
			}
          
            
            // Sent only on normal completion, since it sits outside the finally block; observers
            // get no finish call when matching fails.
            transMatchObserverList.notifyTransMatchFinished();
        } catch(MatchRuleRuntimeException matchRuleRuntimeException) {
            throw new StageException(matchRuleRuntimeException);
        } catch (InterruptedException interruptedException) {
            throw new StageException(interruptedException);
        } catch (ExecutionException executionException) {
        	throw new StageException(executionException);
        } finally { 
        	// The pool only exists on the sort path, hence the null check.
        	if (executorService != null) {
        		try {
        			executorService.shutdown();
            	} catch (RuntimeException executorInterruptedException) {
            		throw new StageException(executorInterruptedException);
            	}              
            }
        }
    }
        
    /**
     * Callback object for the session; it registers itself as a matcher listener in its
     * constructor so that matchFinished records the score of each comparison made through match().
     */
    private static class MyServices extends AbstractMatcherListener 
									implements InterflowMatchServices {
		private OutputPort outputPort;
		
		private String suspectSourceType;
		private String candidateSourceType;
		/**
		 * Starts at the configured collection number and increases by one each time a suspect gets
		 * its first duplicate, or a unique suspect when zero numbering for uniques is off.
		 */
		private long 	nextCollectionNumber;
		private DataMapFactory mapFactory;
		private Matcher matcher;
		/**
		 * Score from the latest matchFinished event; 0 until the first event arrives.
		 */
		private double lastScore = 0d;
		private String expressKeyField;
		private boolean shouldWriteUniqueCandidates;
		private int maxDuplicatesPerSuspect;
		private boolean areCandidates = false;  // whether candidates following the current suspect
												// should be written
		private Map currentSuspectRecord = null;
		/**
		 * Number of duplicates already recorded for currentSuspectRecord; reset whenever
		 * shouldMatch sees a different suspect map.
		 */
		private int currentSuspectDuplicateCount = 0;
		private boolean zeroCollectionNumberForUnique = true;

		private MyServices(OutputPort outputPort,
						   String suspectSourceType,
						   String candidateSourceType,
						   DataMapFactory mapFactory,
						   Matcher matcher,
						   long nextCollectionNumber,
						   String expressKeyField,
						   int maxDuplicatesPerSuspect,
						   boolean shouldWriteUniqueCandidates,
						   boolean isZeroCollectionNumberForUnique) {
			this.suspectSourceType = suspectSourceType;
			this.candidateSourceType = candidateSourceType;
			this.outputPort = outputPort;
			this.mapFactory = mapFactory;
			this.matcher = matcher;
			this.matcher.addMatcherListener(this);
			this.nextCollectionNumber = nextCollectionNumber;
			this.expressKeyField = expressKeyField;
			this.maxDuplicatesPerSuspect = maxDuplicatesPerSuspect;
			this.shouldWriteUniqueCandidates = shouldWriteUniqueCandidates;
			this.zeroCollectionNumberForUnique = isZeroCollectionNumberForUnique;
		}
		
		@Override
		public boolean shouldMatch(Map suspect, Map candidate) {
			// The suspect is compared by reference, so a different map object resets the count
			// even if its contents are equal.
			if( currentSuspectRecord == null || suspect != currentSuspectRecord ) {
				currentSuspectDuplicateCount = 0;
				currentSuspectRecord=suspect;
			}
			// With a cap of 2, the first two duplicates found are allowed; once
			// sameDuplicateCollection has raised the count to 2, later calls return false. Only
			// recorded duplicates count, not comparisons that fail to match.
			boolean shouldMatch = ( maxDuplicatesPerSuspect <= 0 || 
					currentSuspectDuplicateCount < maxDuplicatesPerSuspect);
			// A candidate refused by the cap is labelled unique with collection number "0" when
			// unique candidates are written.
			if (!shouldMatch && shouldWriteUniqueCandidates) {
				candidate.put("InterflowSourceType", candidateSourceType);
				candidate.put("MatchRecordType", "Unique");
				candidate.put("CollectionNumber", "0");
				candidate.put("MatchScore",candidate.get("MatchScore"));
				candidate.put("HasDuplicates","U");
			}
			return shouldMatch;
		}

		@Override
		public void uniqueCollection(Map candidate) {
			// A candidate that already carries a collection number from an earlier suspect keeps
			// it and its labels; only one without a number is marked unique, with a null
			// collection number.
			String collectionNumber = (String)candidate.get("CollectionNumber");
			if (collectionNumber == null || "".equals(collectionNumber)) {
				// candidate is not a member of any collection, mark it as unique
				candidate.put("MatchRecordType","Unique");
				candidate.put("CollectionNumber",null);
				candidate.put("MatchScore",candidate.get("MatchScore"));
				candidate.put("HasDuplicates","U");
				candidate.put("ExpressMatchIdentified","No");
			}
			// unique candidates are only written when configured
			if (!this.shouldWriteUniqueCandidates) 
				return;
			// Marks the candidates following the current suspect for output, which
			// finishedCandidate checks.
			areCandidates = true;
		}

		@Override
		public void sameDuplicateCollection(Map suspect, 
				Map candidate) {
			
            // The suspect gets a number lazily from its first duplicate; later duplicates reuse
            // it. Starting at 5, suspect A with two duplicates gives "5" to A and both candidates,
            // and the next suspect with a duplicate gets "6".
            String memberCollectionNumber = (String)suspect.get("CollectionNumber");
            if (memberCollectionNumber == null || "".equals(memberCollectionNumber)) {
                memberCollectionNumber = Long.toString(nextCollectionNumber++);
                suspect.put("CollectionNumber" , memberCollectionNumber);
            }
			candidate.put("InterflowSourceType", this.candidateSourceType);
			candidate.put("CollectionNumber", memberCollectionNumber);
			candidate.put("MatchRecordType", "Duplicate");
			candidate.put("HasDuplicates", "D");
			areCandidates = true;
			// This count is what the cap in shouldMatch is checked against.
			currentSuspectDuplicateCount++;
		}

		@Override
		public boolean expressKeyMatch(Map suspect, Map candidate) {
			// no express key field configured, so there is no express match
			if (this.expressKeyField == null) {
                // With no express key field, every candidate is marked "No" and the suspect's flag
                // is blanked.
                suspect.put("ExpressMatchIdentified","");
				candidate.put("ExpressMatchIdentified","No");
				return false;
			}
			String suspectKey = (String)suspect.get(this.expressKeyField);
			String candidateKey = (String)candidate.get(this.expressKeyField);
			// default no express match
			candidate.put("ExpressMatchIdentified","No");
			// A null or empty suspect key never matches, even when the candidate key is empty too;
			// equal non-empty keys match and set the score to "100".
			boolean isMatch = 
			  ((suspectKey != null && !"".equals(suspectKey) && (suspectKey.equals(candidateKey) || suspectKey.equals(candidateKey))));
			if (isMatch) {
				candidate.put("MatchScore","100");
				candidate.put("ExpressMatchIdentified","Yes");
			}
			return isMatch;
		}

		@Override
		public boolean match(Map sourceRecord, Map candidateRecord) {
			// The score written is lastScore, which the matcher updates through matchFinished
			// during this call; 87.5 is rounded by Math.round to 88 and stored as "88".
			MatchResult matchResult = matcher.match(sourceRecord, candidateRecord);
			boolean isMatch = matchResult.isMatched();
			candidateRecord.put("MatchScore", Long.toString(Math.round(lastScore)));
			return isMatch;
		}

		@Override
		public Map finishedSuspect(Map suspect) {
			// The labels are set on the map returned by mapFactory.create(suspect), and that map
			// is what is written and returned.
			DataMap outputMap = this.mapFactory.create(suspect);
			String matchRecordType = null;
			String collectionNumber = (String) outputMap.get("CollectionNumber");
			String matchScore = null;
			String hasDups = null;

			// A collection number means the suspect has duplicates
			if (collectionNumber != null && !"".equals(collectionNumber)){
				matchRecordType = "Suspect";
				matchScore = "";
				hasDups = "Y";
			} else {
				// Otherwise it was unique.
				hasDups = "N";
				matchRecordType = "Unique";
				matchScore = "0";
				// A unique suspect gets "0" when zero numbering is on; otherwise it takes the next
				// collection number, so unique suspects and duplicate groups share one sequence.
				if (this.zeroCollectionNumberForUnique) {
					outputMap.put("CollectionNumber" , "0");
				} else {
					collectionNumber = Long.toString(nextCollectionNumber++);
					outputMap.put("CollectionNumber", collectionNumber);
				}
			}
            outputMap.put("ExpressMatchIdentified","");
			outputMap.put("InterflowSourceType", suspectSourceType);
			outputMap.put("HasDuplicates", hasDups);
			outputMap.put("MatchRecordType",matchRecordType);
			outputMap.put("MatchScore",matchScore);
			// reset flag until a candidate of the next suspect is marked for output
			areCandidates = false;
			// Every finished suspect is written, whether or not it has duplicates.
			outputPort.write(outputMap);
			return outputMap;
		}

		
		@Override
		public Map finishedCandidate(Map candidate) {
			Map response = null;
			String collectionNumber = (String)candidate.get("CollectionNumber");  			
			// Returns null without writing unless a duplicate or unique call set the flag since
			// the last finishedSuspect; the collection number read above is not used on this path.
			if (!areCandidates) 
				return null;
			// A candidate is written when it has a collection number, or when unique candidates
			// are configured.
			if ((collectionNumber != null && !"".equals(collectionNumber)) ||
					this.shouldWriteUniqueCandidates) {
				DataMap outputMap = this.mapFactory.create(candidate);
				// The candidate's own CollectionNumber is cleared after outputMap is created from
				// it, so any later callback on this same map sees no number; the unique check
				// below still uses the value read before the clear.
				candidate.put("CollectionNumber",null);
				// candidate is not a member of any collection
				if (collectionNumber == null || "".equals(collectionNumber)) {
					outputMap.put("MatchRecordType","Unique");
					// Here a unique candidate is written with "0", while uniqueCollection leaves
					// the collection number null on the map itself.
					outputMap.put("CollectionNumber","0");
					outputMap.put("MatchScore",candidate.get("MatchScore"));
					outputMap.put("HasDuplicates","U");
					outputMap.put("ExpressMatchIdentified","No");
				}
				outputMap.put("InterflowSourceType", candidateSourceType);
				this.outputPort.write(outputMap);
				response = outputMap;
			} 
			return response;
		}
		
	    @Override
	    public void matchFinished(MatchFinishedEvent matchFinishedEvent) {
	    	// Stores the score for match() to read after matcher.match returns.
	    	lastScore = matchFinishedEvent.getScore();
	    }

	}
	
	
    /**
     * Reads all rows from the given port and returns them sorted.
     *
     */
    private static class ReadPortRunnable implements Callable<Iterator> {
        private final InputPort  inputPort; 
        private final RowSorterFactory sortFactory;
        private final InterflowMatcherStageSettings settings;
        private final InterflowMatchObserverList  transMatchObserverList;
        
        private ReadPortRunnable(InputPort         inputPort, 
            					RowSorterFactory sortFactory,
            					InterflowMatcherStageSettings  settings,
                                InterflowMatchObserverList transMatchObserverList) 
        {
            this.inputPort = inputPort;
            this.sortFactory = sortFactory;
            this.settings = settings;
            this.transMatchObserverList = transMatchObserverList;
        }
        
        private Iterator readPortAndSort() throws SortException {
            boolean         shouldContinue = true;
            RowSorter       rowSorter;
            DataMap sortMap;

            // A sortConfiguration element in the XML selects the sorter with explicit cache sizes
            // and compression; without it the factory gets only the sort columns.
            if (settings.isOverrideSortConfiguration()) {
            	rowSorter = sortFactory.create(settings.getSortColumns(), 
            			settings.getInternalCacheSize(),
            			settings.getExternalCacheSize(),
            			settings.isUseCompressedStream());
            }
            else {
            	rowSorter = sortFactory.create(settings.getSortColumns());
            }
            // Reads until the port returns null; each row is reported to the observers before it
            // is added to the sorter.
            while (shouldContinue) {
            	sortMap = inputPort.read();	
            	if (sortMap != null) {
            		transMatchObserverList.notifyInputRecordReceived(sortMap);
            		rowSorter.add(sortMap);
            	}
            	shouldContinue = (sortMap != null);
            }
            // Sorting starts only after the whole port has been read, so the iterator is returned
            // only when all input is in.
            rowSorter.sort();
            return rowSorter.getRowIterator();
        }
        
        @Override
        public Iterator call() throws Exception {
            Iterator iterator = null;
            try {
               iterator = readPortAndSort();
            } catch ( SortException sortException ) {
                // Through the Future, this StageException reaches doExecute as the cause of an
                // ExecutionException, which is wrapped again there.
                throw new StageException(sortException);
            }
            return iterator;
        }
    }
}
