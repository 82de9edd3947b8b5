/*
 * Drives the interflow match by hand, with the same parts the stage wires up. Settings are parsed
 * from SETTINGS into a matcher and an observer list. The list feeds a detailed observer, a summary
 * observer and a settings observer, which write into a ResourceBundle under a temporary folder and
 * into a Report. The stage's private MyServices and ReadPortRunnable classes are created by
 * reflection. MyServices is wrapped in a proxy that records each method name before forwarding the
 * call. The two ports are read and sorted on two threads. InterflowMatchSession then pairs each
 * suspect with the candidates of the same Zip group, and the test asserts the call order, output
 * rows, report and analysis files. Further tests run the observers with no bundle and check that
 * execute stops at the licence.
 */
package com.g1.component.datasight.matcher.interflow;

import com.g1.component.datasight.matcher.MatchSettingsObserver;
import com.g1.component.matcher.Matcher;
import com.g1.component.datasight.common.StageSteps;
import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataMapFactory;
import com.g1.dcg.stage.InputPort;
import com.g1.dcg.stage.License;
import com.g1.dcg.stage.OutputPort;
import com.g1.dcg.stage.Report;
import com.g1.dcg.stage.ResourceBundle;
import com.g1.dcg.stage.ResourceBundleFactory;
import com.g1.dcg.stage.Settings;
import com.g1.dcg.stage.Stage;
import com.g1.dcg.stage.sort.RowSorterFactory;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InterflowMatcherStageTest {

    /**
     * Exact match on Name at threshold 80, grouped by Zip with sorting on, Id as the express key,
     * collection numbers starting at 1, unique candidates written out, and match analysis on.
     */
    private static final String SETTINGS = "<CompositeSettings><Name>People</Name><MatcherSettings>"
            + "<Type name=\"Name\" field=\"Name\" threshold=\"80\" weight=\"1\"><Algorithm name=\"Exact\" weight=\"1\"/></Type>"
            + "<GroupBy>Zip</GroupBy><Sort>true</Sort><ExpressMatchField>Id</ExpressMatchField><CollectionNumber>1</CollectionNumber>"
            + "<OutputUniqueCandidates>true</OutputUniqueCandidates><MatchAnalysis>true</MatchAnalysis>"
            + "</MatcherSettings></CompositeSettings>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Rows of Zip, Id, Name. */
    private static InputPort port(String... rows) {
        // Each call splits the next row on commas into Zip, Id and Name, and returns null once the
        // rows run out.
        final Iterator<String> lines = Arrays.asList(rows).iterator();
        return () -> {
            if (!lines.hasNext()) {
                return null;
            }
            String[] values = lines.next().split(",");
            DataMap row = new DataMap();
            row.put("Zip", values[0]);
            row.put("Id", values[1]);
            row.put("Name", values[2]);
            return row;
        };
    }

    /** An instance of the stage's private class of that name. */
    private static Object inner(String name, Object... args) throws Exception {
        // Takes the first declared constructor of the nested class, so args must follow its
        // parameter order. setAccessible is needed because the class is private.
        Constructor<?> constructor = Class.forName(InterflowMatcherStage.class.getName() + "$" + name).getDeclaredConstructors()[0];
        constructor.setAccessible(true);
        return constructor.newInstance(args);
    }

    @Test
    public void matchesSuspectsAgainstTheCandidatesOfTheirGroup() throws Exception {
        InterflowMatcherStageSettings settings = new InterflowMatcherStageSettings();
        assertEquals(Collections.emptyList(), settings.initialize(SETTINGS).getErrors());
        Matcher matcher = settings.getMatcher(new HashMap<String, String>(), null);
        InterflowMatchObserverList observers = new InterflowMatchObserverList(matcher);
        ResourceBundle bundle = new ResourceBundleFactory(folder.getRoot()).create("A", "A");
        Report report = new Report(null);
        observers.addObserver(new DetailedInterflowMatchObserver(bundle, matcher, settings.getExpressKeyField()));
        observers.addObserver(new SummaryInterflowMatchObserver(bundle, report, true, true));
        observers.addObserver(new MatchSettingsObserver(bundle, settings.getSettingXMLString()));

        final List<DataMap> output = new ArrayList<DataMap>();
        OutputPort outputPort = output::add;
        DataMapFactory mapFactory = new DataMapFactory();
        // "suspects" and "candidates" are the source names that later appear in
        // InterflowSourceType.
        final Object services = inner("MyServices", outputPort, "suspects", "candidates", mapFactory, matcher,
                settings.getCollectionNumber(), settings.getExpressKeyField(), settings.getMaximumDuplicateCandidates(),
                settings.outputUniques(), settings.isZeroCollectionNumberForUnique());
        final StringBuilder calls = new StringBuilder();
        // Every InterflowMatchServices call is recorded in calls and then invoked on the real
        // MyServices object.
        InterflowMatchServices recorded = (InterflowMatchServices) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {InterflowMatchServices.class}, (proxy, method, args) -> {
                    calls.append(method.getName()).append(' ');
                    return method.invoke(services, args);
                });

        // the ports are read and sorted on two threads, as with Sort on
        ExecutorService executor = Executors.newFixedThreadPool(2);
        // Future.get below waits for each reader. Sorted by Zip, the suspects come out as a, x
        // (zip 1) and b (zip 3), and the candidates as z (0), q and r (1), s (2) and b (3).
        Future<Iterator> suspects = executor.submit((Callable<Iterator>) inner("ReadPortRunnable",
                port("3,b,Bob", "1,a,John Smith", "1,x,Jane Doe"), new RowSorterFactory(), settings, observers));
        Future<Iterator> candidates = executor.submit((Callable<Iterator>) inner("ReadPortRunnable",
                port("1,q,John Smith", "3,b,Robert", "0,z,John Smith", "2,s,Bob", "1,r,Mary"), new RowSorterFactory(), settings, observers));
        // The candidates are wrapped in a rewindable iterator so that their group can be replayed
        // for each suspect. Suspect x is compared with q and r again after suspect a.
        InterflowMatchSession session = new InterflowMatchSession(suspects.get(),
                new RewindableRowMapIteratorImpl(candidates.get(), mapFactory),
                settings.getGroupByField(), recorded, observers, new License());
        // Called only after both futures have returned, so no reader is still queued.
        executor.shutdown();
        observers.notifyTransMatchStarted();
        session.match();
        observers.notifyTransMatchFinished();

        // Trace: suspect a matches q and not r. Suspect x matches neither q nor r. Suspect b meets
        // candidate b by express key, so match is never called for it. Candidates z and s have no
        // suspect group and cause no calls.
        String compared = "shouldMatch expressKeyMatch match ";
        assertEquals(compared + "sameDuplicateCollection finishedCandidate " + compared + "uniqueCollection finishedCandidate finishedSuspect "
                + compared + "uniqueCollection finishedCandidate " + compared + "uniqueCollection finishedCandidate finishedSuspect "
                + "shouldMatch expressKeyMatch sameDuplicateCollection finishedCandidate finishedSuspect ", calls.toString());
        List<String> rows = new ArrayList<String>();
        for (DataMap row : output) {
            rows.add(row.get("InterflowSourceType") + ":" + row.get("Id") + ":" + row.get("MatchRecordType") + ":"
                    + row.get("CollectionNumber") + ":" + row.get("HasDuplicates") + ":" + row.get("ExpressMatchIdentified"));
        }
        // Each suspect's candidates are written before the suspect. Duplicates take collection 1
        // or 2, uniques take 0, and only b is an express match. z and s are never written.
        assertEquals(Arrays.asList("candidates:q:Duplicate:1:D:No", "candidates:r:Unique:0:U:No", "suspects:a:Suspect:1:Y:",
                "candidates:q:Unique:0:U:No", "candidates:r:Unique:0:U:No", "suspects:x:Unique:0:N:",
                "candidates:b:Duplicate:2:D:Yes", "suspects:b:Suspect:2:Y:"), rows);
        assertEquals("100", output.get(0).get("MatchScore"));

        Map<String, String> summary = report.getRows("INTERFLOW_MATCH_SUMMARY").get(0);
        // Candidates counts all five rows read, including z and s. The two duplicates are q and b,
        // the one unique suspect is x, and the one express match is b.
        assertEquals("{Suspects=3, Candidates=5, Duplicates=2, Uniques=1, ExpressMatches=1}", summary.toString());
        // The bundle was created as "A", "A", so its files are under A/A.
        File analysis = new File(folder.getRoot(), "A/A");
        assertTrue(Files.readAllLines(new File(analysis, "MatchSummary").toPath()).contains("Duplicates=2"));
        assertTrue(new String(Files.readAllBytes(new File(analysis, "SettingXML").toPath()), "UTF-8").contains("<GroupBy>Zip</GroupBy>"));
        List<String> details = Files.readAllLines(new File(analysis, "MatchDetails").toPath());
        assertEquals(6, details.size());
        // The second line holds suspect a against candidate q: not an express match, matched, at a
        // score of 100 with Name at 100.
        assertTrue(details.get(1), details.get(1).endsWith("\ta\tq\tNo\tY\t100\tName=100"));
    }

    @Test
    public void observersWithoutBundleOnlyReport() {
        Report report = new Report(Collections.singleton("INTERFLOW_MATCH_SUMMARY"));
        // With null bundles and no matcher, only the summary observer writes anything, and it
        // writes to the report.
        InterflowMatchObserverList observers = new InterflowMatchObserverList(null);
        observers.addObserver(new DetailedInterflowMatchObserver(null, null, "Id"));
        observers.addObserver(new SummaryInterflowMatchObserver(null, report, false, true));
        observers.addObserver(new MatchSettingsObserver(null, SETTINGS));
        observers.notifyTransMatchStarted();
        observers.notifyCandidateMatched(new DataMap(), new DataMap(), false, false);
        observers.notifySuspectFinished(new DataMap(), false);
        observers.notifyTransMatchFinished();
        // One unmatched candidate and one suspect give Uniques=1. There is no ExpressMatches
        // entry, unlike the first test, where the observer's third argument was true.
        assertEquals("[{Suspects=1, Candidates=1, Duplicates=0, Uniques=1}]", report.getRows("INTERFLOW_MATCH_SUMMARY").toString());
    }

    @Test
    public void executeStopsAtTheLicenceBeforeReadingInput() throws Exception {
        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("host/host-context.xml", "matching-context.xml")) {
            // Settings and stage beans are looked up by name in the host and matching contexts.
            Settings settings = context.getBean("InterflowMatchSettings", Settings.class);
            assertEquals(Collections.emptyList(), settings.initialize(SETTINGS).getErrors());
            StageSteps.assertStopsAtLicence(context.getBean("InterflowMatch", Stage.class), settings);
        }
    }
}
