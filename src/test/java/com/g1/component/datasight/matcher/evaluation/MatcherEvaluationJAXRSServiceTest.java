/*
 * Calls MatcherEvaluationJAXRSService.evaluateMatchRule with a JSON request holding a match rule,
 * one suspect and two candidates, and checks the per-candidate match info it returns. Each call
 * starts and closes its own Spring context. One test checks the scores for a close and a distant
 * candidate. The other expects an HTTP 500 WebApplicationException for truncated JSON and for an
 * unknown algorithm name.
 */
package com.g1.component.datasight.matcher.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.Map;

import javax.ws.rs.WebApplicationException;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class MatcherEvaluationJAXRSServiceTest {

    /**
     * A Person root at threshold 80 over a Name child (weight 3, using EditDistance and
     * JaroWinkler at threshold 80) and a City child (weight 1, using Exact at threshold 100).
     */
    private static final String RULE = "{\"name\": \"Person\", \"threshold\": 80, \"children\": ["
            + "{\"name\": \"Name\", \"field\": \"Name\", \"threshold\": 80, \"weight\": 3,"
            + " \"algorithms\": [{\"name\": \"EditDistance\", \"weight\": 1}, {\"name\": \"JaroWinkler\", \"weight\": 1}]},"
            + "{\"name\": \"City\", \"field\": \"City\", \"threshold\": 100, \"weight\": 1, \"algorithms\": [{\"name\": \"Exact\"}]}]}";

    private static List<Map<String, String>> evaluate(String rule) throws Exception {
        // Try-with-resources closes the context even when the service throws.
        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("host/host-context.xml", "matching-context.xml")) {
            MatcherEvaluationJAXRSService service = context.getBean(MatcherEvaluationJAXRSService.class);
            return service.evaluateMatchRule("{\"matchRule\": " + rule + ", \"evaluationSet\": {"
                    + "\"suspect\": {\"Name\": \"John Smith\", \"City\": \"Boston\"}, \"candidates\": ["
                    + "{\"Name\": \"Jon Smith\", \"City\": \"Boston\"}, {\"Name\": \"Mary Jones\", \"City\": \"Austin\"}]},"
                    + " \"allAlgo\": false}");
        }
    }

    @Test
    public void answersCandidatesWithTheirMatchInfo() throws Exception {
        List<Map<String, String>> candidates = evaluate(RULE);
        Map<String, String> matching = candidates.get(0);
        assertEquals("true", matching.get("IsMatch"));
        // These values are consistent with a weight-averaged root score: (94 × 3 + 100 × 1) / 4 =
        // 95.5, reported as 95.
        assertEquals("95", matching.get("MatchScore"));
        assertEquals("94", matching.get("Name.MatchScore"));
        assertEquals("true", matching.get("City.IsMatch"));
        Map<String, String> other = candidates.get(1);
        assertEquals("false", other.get("IsMatch"));
        assertEquals("false", other.get("Name.IsMatch"));
        // Austin against Boston gives the Exact City child a score of 0.
        assertEquals("0", other.get("City.MatchScore"));
    }

    @Test
    public void malformedInputAndUnknownAlgorithmAnswer500() throws Exception {
        // The two inputs are truncated JSON and the valid rule with Exact renamed to an unknown
        // algorithm.
        for (String rule : new String[] { "{\"name\": ", RULE.replace("Exact", "NoSuchAlgorithm") }) {
            try {
                evaluate(rule);
                fail("no error for " + rule);
            } catch (WebApplicationException e) {
                assertEquals(500, e.getResponse().getStatus());
            }
        }
    }
}
