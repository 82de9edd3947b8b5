/*
 * Checks which record indexes a ConsolidationEngine marks eligible in a five-record group. It
 * covers each condition kind, several Ifs, several conditions in one If, Survivor counts and an
 * unknown field. Each case builds rules from compact strings and feeds the fixed V and T columns
 * through processRecord, finishAllRules and processConsolidationRules in that order. It then
 * compares the text of the eligible index set.
 */
package com.g1.component.consolidation;

import static org.junit.Assert.assertEquals;

import com.g1.component.consolidation.api.settings.ConsolidationType;
import com.g1.component.consolidation.collection.ConsolidationGroupCollection;
import com.g1.dcg.stage.DataMap;

import java.util.Map;

import org.junit.Test;

public class ConsolidationEngineTest {

    /**
     * Index i pairs V[i] with T[i]. In text order 9 sorts after 100, so the asserted results show
     * which order the engine uses. T holds a repeated bb and an empty string.
     */
    private static final String[] V = {"9", "10", "100", "10", "8.5"};
    private static final String[] T = {"bb", "a", "ccc", "bb", ""};

    /** Each If is ";"-joined conditions "field operator [value]". */
    private static String eligible(ConsolidationType type, String count, String... ifs) throws ConsolidationException {
        ConsolidationRules rules = new ConsolidationRules();
        for (String spec : ifs) {
            IfExpression ifExpression = new IfExpression();
            for (String condition : spec.split(";")) {
                // Conditions are split on semicolons and their parts on single spaces, so a value
                // cannot contain a space. A two-part condition passes a null value.
                String[] parts = condition.split(" ");
                ifExpression.addCondition(parts[0], parts[1], parts.length > 2 ? parts[2] : null);
            }
            rules.addIfExpression(ifExpression);
        }
        ConsolidationEngine engine = new ConsolidationEngine(type, count);
        ConsolidationGroupCollection group = new ConsolidationGroupCollection(10, 10, 10);
        for (int i = 0; i < V.length; i++) {
            DataMap record = new DataMap(Map.of("V", V[i], "T", T[i]));
            // Each record is processed with its index before it joins the group; these are the
            // indexes the result reports.
            engine.processRecord(rules, i, record);
            group.add(record);
        }
        engine.finishAllRules(rules);
        ConsolidationResult result = new ConsolidationResult();
        engine.processConsolidationRules(rules, group, result);
        return result.getEligibleIndexes().toString();
    }

    private static String eligible(String... ifs) throws ConsolidationException {
        return eligible(ConsolidationType.Primary, "1", ifs);
    }

    @Test
    public void eachConditionKindSelectsItsRecords() throws ConsolidationException {
        // With Primary and count 1, two indexes are still eligible, as asserted.
        assertEquals("{1, 3}", eligible("V Equal 10"));
        assertEquals("{0, 2, 4}", eligible("V NotEqual 10"));
        // GreaterThan 9 keeps 10, 100 and 10, which is numeric comparison; as text, 10 and 100
        // would sort before 9.
        assertEquals("{1, 2, 3}", eligible("V GreaterThan 9"));
        assertEquals("{0, 4}", eligible("V LessThan 10"));
        assertEquals("{2}", eligible("V Highest"));
        assertEquals("{4}", eligible("V Lowest"));
        assertEquals("{2}", eligible("T Longest"));
        // Shortest gives a at index 1, passing over the empty T of record 4.
        assertEquals("{1}", eligible("T Shortest"));
        // bb occurs at indexes 0 and 3, and only the first is reported.
        assertEquals("{0}", eligible("T MostCommon"));
        // Separate Ifs add up: {1, 3} from the first and {4} from Lowest.
        assertEquals("{1, 3, 4}", eligible("V Equal 10", "V Lowest"));
        // All conditions in one If must hold, and only record 3 has both V 10 and T bb.
        assertEquals("{3}", eligible("V Equal 10;T Equal bb"));
    }

    @Test
    public void survivorKeepsAtMostCount() throws ConsolidationException {
        // Count 2 keeps the first two of {1, 2, 3}, and count 0 keeps all three. With no If and
        // count 0, every record is eligible.
        assertEquals("{1, 2}", eligible(ConsolidationType.Survivor, "2", "V GreaterThan 9"));
        assertEquals("{1, 2, 3}", eligible(ConsolidationType.Survivor, "0", "V GreaterThan 9"));
        assertEquals("{0, 1, 2, 3, 4}", eligible(ConsolidationType.Survivor, "0"));
    }

    @Test(expected = ConsolidationException.class)
    public void aMissingFieldFails() throws ConsolidationException {
        eligible("Missing Equal 1");
    }
}
