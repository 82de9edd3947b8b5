/*
 * Runs the intraflow batch matcher through the same steps as BatchMatcherStage.doExecute after its
 * licence check, and checks the output rows, the summary report and the analysis files. The run
 * helper parses the settings and picks a sliding-window matcher or a suspect-queue matcher. It
 * attaches the observers, creates the stage's private MyBatchMatcherServices by reflection, and
 * builds a session from a grouping strategy and an express matcher. It then either matches records
 * as they arrive or buffers and sorts them first. Output rows are reduced to Name,
 * MatchRecordType, CollectionNumber, MatchScore and ExpressMatchIdentified.
 */
package com.g1.component.datasight.matcher.intraflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.g1.component.matcher.IBatchMatcher;
import com.g1.component.matcher.IBatchMatcherServices;
import com.g1.component.matcher.Matcher;
import com.g1.component.matcher.batch.SlidingWindowBatchMatcher;
import com.g1.component.matcher.batch.SuspectQueueBasedBatchMatcher;
import com.g1.component.datasight.common.StageSteps;
import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataMapFactory;
import com.g1.dcg.stage.OutputPort;
import com.g1.dcg.stage.Report;
import com.g1.dcg.stage.ResourceBundle;
import com.g1.dcg.stage.ResourceBundleFactory;
import com.g1.dcg.stage.Settings;
import com.g1.dcg.stage.Stage;
import com.g1.dcg.stage.sort.RowSorter;
import com.g1.dcg.stage.sort.RowSorterFactory;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class BatchMatcherStageTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static String settings(String flags) {
		// The flags are inserted before one JaroWinkler Type on Name at threshold 85.
		return "<CompositeSettings><Name>people</Name><MatcherSettings>" + flags
				+ "<Type name=\"Name\" field=\"Name\" threshold=\"85\" weight=\"1\"><Algorithm name=\"JaroWinkler\" weight=\"1\"/></Type>"
				+ "</MatcherSettings></CompositeSettings>";
	}

	private static List<DataMap> records(String... rows) {
		List<DataMap> records = new ArrayList<DataMap>();
		for (String row : rows) {
			String[] values = row.split(",");
			DataMap record = new DataMap();
			record.put("Name", values[0]);
			record.put("City", values[1]);
			record.put("Key", values[2]);
			// Every input starts with CollectionNumber 7. run removes it, so the numbers in the
			// output come from the matcher.
			record.put("CollectionNumber", "7");
			records.add(record);
		}
		return records;
	}

	/**
	 * What BatchMatcherStage.doExecute does behind its licence check, with the report and,
	 * when given, the analysis bundle.
	 */
	private static List<String> run(String xml, List<DataMap> input, Report report, ResourceBundle bundle) throws Exception {
		BatchMatcherSettings settings = new BatchMatcherSettings();
		assertEquals(Collections.emptyList(), settings.initialize(xml).getErrors());
		Matcher matcher = settings.getMatcher(new HashMap<String, String>(), null);
		// A sliding-window size in the settings selects SlidingWindowBatchMatcher. Otherwise
		// suspects are matched through a queue.
		IBatchMatcher batchMatcher = settings.shouldUseSlidingWindow() ? new SlidingWindowBatchMatcher(settings.getSlidingWindowSize()) : new SuspectQueueBasedBatchMatcher();
		BatchMatchObserverList observers = new BatchMatchObserverList(matcher);
		// Express matching is on only when an ExpressMatchField is set.
		boolean expressMatch = settings.getExpressKeyField() != null;
		observers.addObserver(new SummaryReportObserver(report, expressMatch));
		// Without a bundle, only the report observer runs, so no analysis files are written.
		if (bundle != null) {
			observers.addObserver(new DetailedMatchAnalysisObserver(bundle, matcher, settings.getExpressKeyField()));
			observers.addObserver(new SummaryMatchAnalysisObserver(bundle, expressMatch, settings.getSlidingWindowSize()));
		}
		final List<String> output = new ArrayList<String>();
		OutputPort port = row -> output.add(row.get("Name") + "," + row.get("MatchRecordType") + "," + row.get("CollectionNumber") + "," + row.get("MatchScore") + "," + row.get("ExpressMatchIdentified"));
		Constructor<?> constructor = Class.forName(BatchMatcherStage.class.getName() + "$MyBatchMatcherServices").getDeclaredConstructors()[0];
		constructor.setAccessible(true);
		// Arguments follow the private constructor's order: port, map factory, matcher, observers,
		// first collection number and the zero-for-uniques flag.
		batchMatcher.setServices((IBatchMatcherServices) constructor.newInstance(port, new DataMapFactory(), matcher, observers, settings.getCollectionNumber(), settings.isZeroCollectionNumberForUnique()));
		// A sliding window reads all records as one stream, while otherwise records are blocked by
		// the GroupBy field.
		BatchMatchSession session = new BatchMatchSession(
				settings.shouldUseSlidingWindow() ? new UnblockedGroupingStrategy() : new BlockGroupingStrategy(settings.getGroupByField()),
				expressMatch ? new ExpressKeyMatcher(settings.getExpressKeyField()) : new DefaultExpressMatcher(),
				batchMatcher, observers);
		RowSorter sorter = new RowSorterFactory().create(settings.getSortColumns());
		observers.notifyBatchMatchStarted();
		for (DataMap record : input) {
			record.remove("CollectionNumber");
			observers.notifyInputRecordReceived(record);
			// With sorting on, nothing is matched until every record is buffered and sorted by the
			// settings' sort columns.
			if (settings.sort()) {
				sorter.add(record);
			} else {
				session.match(record);
			}
		}
		if (settings.sort()) {
			sorter.sort();
			for (Iterator<Map> sorted = sorter.getRowIterator(); sorted.hasNext();) {
				session.match(sorted.next());
			}
		}
		// finished lets the session close its last group before the observers write their
		// summaries.
		session.finished();
		observers.notifyBatchMatchFinished();
		return output;
	}

	@Test
	public void matchesGroupsWithSuspectQueueAndExpressKey() throws Exception {
		Report report = new Report(null);
		ResourceBundle bundle = new ResourceBundleFactory(folder.getRoot()).create("IntraflowMatchAnalysisData", "IntraflowMatchAnalysisData");
		List<String> output = run(settings("<GroupBy>City</GroupBy><Sort>true</Sort><CollectionNumber>1</CollectionNumber><ExpressMatchField>Key</ExpressMatchField>"),
				records("John Smith,Boston,K1", "Mary Jones,Denver,K2", "Jon Smith,Boston,K3", "John Smith,Boston,K1", "Peter Brown,Boston,K4"),
				report, bundle);
		// Sorted by City, the three Boston names form one group. The second John Smith shares the
		// suspect's key K1, so it is an express duplicate at 100. Jon Smith scores 97, and Peter
		// Brown's 40 is below 85. Mary Jones is alone in Denver, scores 0, and uniques get
		// collection 0.
		assertEquals(Arrays.asList("John Smith,Suspect,1,,", "John Smith,Duplicate,1,100,Yes", "Jon Smith,Duplicate,1,97,",
				"Peter Brown,Unique,0,40,", "Mary Jones,Unique,0,0,"), output);
		// The express duplicate is counted apart from Duplicates: 1 suspect, 1 duplicate, 2
		// uniques and 1 express duplicate make up the 5 records.
		assertEquals("[{TotalRecords=5, Suspects=1, Duplicates=1, Uniques=2, ExpressDuplicates=1}]", report.getRows("MATCH_SUMMARY").toString());
		File analysis = new File(folder.getRoot(), "IntraflowMatchAnalysisData/IntraflowMatchAnalysisData");
		// There are two match groups, Boston and Denver. The window size is reported as 0 when
		// none is set.
		assertTrue(Files.readAllLines(new File(analysis, "MatchSummary").toPath()).containsAll(Arrays.asList("MatchGroups=2", "SlidingWindowSize=0")));
		List<String> details = Files.readAllLines(new File(analysis, "MatchDetails").toPath());
		assertEquals(4, details.size());
		// The last detail line is the express match, identified by Key=K1.
		assertTrue(details.get(3), details.get(3).startsWith("Express\t") && details.get(3).endsWith("\tKey=K1"));
	}

	@Test
	public void slidingWindowComparesOnlyTheRecordsBeforeInIt() throws Exception {
		// With ZeroCollectionNumberForUniques false, each unique takes the next collection number
		// (2 to 5) instead of 0, while Jon Smith joins John Smith's collection 1.
		List<String> output = run(settings("<SlidingWindowSize>3</SlidingWindowSize><CollectionNumber>1</CollectionNumber><ZeroCollectionNumberForUniques>false</ZeroCollectionNumberForUniques><ExpressMatchField>Key</ExpressMatchField>"),
				records("John Smith,A,1", "Mary Jones,B,2", "Jon Smith,C,3", "Peter Brown,D,4", "Mary Jones,E,5", "John Smith,F,1"),
				new Report(null), null);
		// the second Mary Jones comes three records after the first, out of the window, and so does
		// the second John Smith with the same express key; a unique keeps the score of its last
		// comparison
		assertEquals(Arrays.asList("John Smith,Suspect,1,,", "Mary Jones,Unique,2,30,", "Jon Smith,Duplicate,1,97,",
				"Peter Brown,Unique,3,40,", "Mary Jones,Unique,4,59,", "John Smith,Unique,5,30,"), output);
	}

	@Test
	public void executeStopsAtTheLicenceBeforeReadingInput() throws Exception {
		try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("host/host-context.xml", "matching-context.xml")) {
			Settings settings = context.getBean("IntraflowMatchSettings", Settings.class);
			assertEquals(Collections.emptyList(), settings.initialize(settings("")).getErrors());
			// The stage bean is given settings that parsed without errors, so only the licence can
			// stop it.
			StageSteps.assertStopsAtLicence(context.getBean("IntraflowMatch", Stage.class), settings);
		}
	}
}
