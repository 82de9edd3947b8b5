/*
 * Checks the rules engine's matcher without Drools. It first scores fixed pairs with single
 * algorithms, then traces a two-field tree's weighted score and match flag through the events that
 * listeners hear. Recorder flattens each event into a string so that whole event sequences can be
 * compared at once.
 */
package com.g1.component.matcher.rulesengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.g1.component.datasight.matcher.AbstractMatcherListener;
import com.g1.component.matcher.AlgorithmExecutedEvent;
import com.g1.component.matcher.MatchFinishedEvent;
import com.g1.component.matcher.MatchResult;
import com.g1.component.matcher.RuleExecutedEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class NonDroolsMatcherTest {

    @Test
    public void eachAlgorithmScoresAPair() {
        // Exact is case-sensitive. EditDistance gives 80 for Smith/Smyth, which fits one
        // substitution over five letters (1 − 1/5). Jaro-Winkler is reported on a 0–100 scale, and
        // DoubleMetaphone gives 100 or 0 with nothing in between here.
        assertEquals(100, MatchAlgorithm.forName("Exact").score("Smith", "Smith"), 0);
        assertEquals(0, MatchAlgorithm.forName("Exact").score("Smith", "smith"), 0);
        assertEquals(80, MatchAlgorithm.forName("EditDistance").score("Smith", "Smyth"), 0.001);
        assertEquals(96.11, MatchAlgorithm.forName("JaroWinkler").score("MARTHA", "MARHTA"), 0.01);
        assertEquals(100, MatchAlgorithm.forName("DoubleMetaphone").score("Smith", "Smyth"), 0);
        assertEquals(0, MatchAlgorithm.forName("DoubleMetaphone").score("Smith", "Jones"), 0);
    }

    /**
     * Only the detailed flag differs between the two instances, and the expected lists show that
     * it decides which events arrive.
     */
    private static class Recorder extends AbstractMatcherListener {
        private final boolean detailed;
        private final List<String> heard = new ArrayList<String>();

        Recorder(boolean detailed) {
            this.detailed = detailed;
        }

        @Override
        public boolean isDetailedListeningEnabled() {
            return detailed;
        }

        @Override
        public void algorithmExecuted(AlgorithmExecutedEvent event) {
            heard.add(event.getName() + "/" + event.getField() + "/" + event.getAlgorithmName() + "=" + Math.round(event.getScore()) + "," + event.isMatched());
        }

        @Override
        public void ruleExecuted(RuleExecutedEvent event) {
            heard.add(event.getName() + "=" + Math.round(event.getScore()) + "," + event.isMatched());
        }

        @Override
        public void matchFinished(MatchFinishedEvent event) {
            heard.add("finished=" + Math.round(event.getScore()) + "," + event.isMatched() + "," + event.getCandidate().get("Name"));
        }
    }

    @Test
    public void weightedScoresAndOnlyDetailedListenersHearNodes() {
        // The expected values fit the last argument being a weight and the third a threshold:
        // Person = (3·80 + 1·0)/4 = 60, which is below 70, so there is no match.
        Type root = new Type("Person", null, 70, 0);
        Type name = new Type("Name", "Name", 90, 3);
        name.addAlgorithm(MatchAlgorithm.EditDistance, 0);
        Type city = new Type("City", "City", 100, 1);
        city.addAlgorithm(MatchAlgorithm.Exact, 0);
        root.addChild(name);
        root.addChild(city);
        NonDroolsMatcher matcher = new NonDroolsMatcher(root, new StageOptions());
        Recorder plain = new Recorder(false);
        Recorder detailed = new Recorder(true);
        matcher.addMatcherListener(plain);
        matcher.addMatcherListener(detailed);

        Map<String, String> suspect = new HashMap<String, String>();
        suspect.put("Name", "Smith");
        suspect.put("City", "Boston");
        Map<String, String> candidate = new HashMap<String, String>();
        candidate.put("Name", "Smyth");
        MatchResult result = matcher.match(suspect, candidate);

        assertEquals(60, result.getScore(), 0.001);
        assertFalse(result.isMatched());
        // The plain listener hears only the finish. The detailed one hears each algorithm and each
        // node after its children, ending with the root and then the finish.
        assertEquals("[finished=60,false,Smyth]", plain.heard.toString());
        assertEquals("[Name/Name/EditDistance=80,false, Name=80,false, City/City/Exact=0,false, City=0,false, Person=60,false, finished=60,false,Smyth]",
                detailed.heard.toString());
        // The missing City stays missing, because matching adds no fields to the candidate.
        assertEquals(1, candidate.size());

        // With City equal it scores 100, giving (3·80 + 100)/4 = 85, which is at least 70, so the
        // root matches even though Name is still below its 90.
        candidate.put("City", "Boston");
        assertTrue(matcher.match(suspect, candidate).isMatched());
    }
}
