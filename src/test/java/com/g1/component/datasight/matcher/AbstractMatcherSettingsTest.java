/*
 * Checks which match rule AbstractMatcherSettings.getMatcher builds from its options and fields. A
 * Spring context with a persistence layer is started once, and two named rules are stored in it
 * for the runtime manager to look up. TestSettings sets the protected custom flag and rule name
 * directly and parses its own "Own" rule. matchInfo then matches the suspect Smith against the
 * candidate Smyth with detailed info on, so the scores are written into the candidate map. Tests
 * cover the precedence of rule sources, the error messages for bad sources, a per-call threshold
 * option, and a non-numeric threshold in real stage settings.
 */
package com.g1.component.datasight.matcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.g1.component.datasight.common.UnmarshallUtil;
import com.g1.component.datasight.matcher.intraflow.BatchMatcherSettings;
import com.g1.component.datasight.matcher.matchrule.MatchRuleEntity;
import com.g1.component.datasight.matcher.matchrule.runtime.MatchRuleRuntimeException;
import com.g1.component.datasight.matcher.matchrule.runtime.MatchRuleRuntimeManager;
import com.g1.component.datasight.matcher.xml.MatchRuleConfiguration;
import com.g1.component.datasight.matcher.xml.MatcherConfiguration;
import com.g1.dcg.stage.ValidationResults;
import com.pb.spectrum.api.persistence.EntityManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class AbstractMatcherSettingsTest {

    /**
     * Created once in storeRules and closed in close, so the stored rules are shared by every
     * test.
     */
    private static ClassPathXmlApplicationContext context;
    private static MatchRuleRuntimeManager ruleManager;

    private static String rule(String name, String algorithm) {
        // Builds one Type on field Name with threshold 100, using the given algorithm at weight 1
        // with one option.
        return "<Type name=\"" + name + "\" field=\"Name\" threshold=\"100\"><Algorithm name=\"" + algorithm + "\" weight=\"1\">"
                + "<options><option name=\"a\" value=\"b\"/></options></Algorithm></Type>";
    }

    private static void store(String name, String xml) {
        MatchRuleEntity entity = new MatchRuleEntity();
        entity.setName(name);
        entity.setRuleXML(xml);
        // Persisted through the context's EntityManager, so the rule manager can find it by name.
        context.getBean(EntityManager.class).persist(entity);
    }

    @BeforeClass
    public static void storeRules() {
        context = new ClassPathXmlApplicationContext("host/host-context.xml", "matching-context.xml");
        ruleManager = context.getBean("matchRuleRuntimeManager", MatchRuleRuntimeManager.class);
        store("stored", "<MatcherSettings>" + rule("Stored", "Exact") + "</MatcherSettings>");
        // "twoRoots" holds two top-level Types and triggers the multiple-roots error below.
        store("twoRoots", "<MatcherSettings>" + rule("A", "Exact") + rule("B", "Exact") + "</MatcherSettings>");
    }

    @AfterClass
    public static void close() {
        context.close();
    }

    /** Stage settings whose own rule is the given MatcherSettings element. */
    private static class TestSettings extends AbstractMatcherSettings {
        TestSettings(boolean custom, String ruleName) {
            // Detailed match info is turned on so that match writes score and IsMatch keys into
            // the candidate map that ruleUsed reads.
            isCustomRule = custom;
            matchRuleName = ruleName;
            stageOptions.setAddDetailedMatchInfo(true);
            initialize("<MatcherSettings>" + rule("Own", "EditDistance") + "</MatcherSettings>");
        }

        public ValidationResults initialize(String xml) {
            try {
                // Parses the XML as a MatchRuleConfiguration and keeps its root Type. A parse
                // failure becomes an IllegalStateException, and the returned results are always
                // empty.
                rootType = getRootType((MatchRuleConfiguration) UnmarshallUtil.unmarshall(xml, MatchRuleConfiguration.class));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return new ValidationResults();
        }

        protected MatcherConfiguration getMatcherConfiguration() {
            return null;
        }
    }

    /** The candidate Smyth after matching it with the suspect Smith, with its match info. */
    private static Map<String, String> matchInfo(AbstractMatcherSettings settings, String... options) throws MatchRuleRuntimeException {
        Map<String, String> optionMap = new HashMap<String, String>();
        // Options are alternating name and value arguments. An odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < options.length; i += 2) {
            optionMap.put(options[i], options[i + 1]);
        }
        Map<String, String> suspect = new HashMap<String, String>();
        suspect.put("Name", "Smith");
        Map<String, String> candidate = new HashMap<String, String>();
        candidate.put("Name", "Smyth");
        // The candidate map is filled in by match and then returned.
        settings.getMatcher(optionMap, ruleManager).match(suspect, candidate);
        return candidate;
    }

    /** The name of the root node that matched Smith with Smyth, with its score. */
    private static String ruleUsed(AbstractMatcherSettings settings, String... options) throws MatchRuleRuntimeException {
        Map<String, String> candidate = matchInfo(settings, options);
        // Each rule here has a single Type, so only one key ends in ".MatchScore". For example,
        // "Stored.MatchScore" with "0" gives "Stored=0".
        for (String key : candidate.keySet()) {
            if (key.endsWith(".MatchScore")) {
                return key.replace(".MatchScore", "=") + candidate.get(key) + ("true".equals(candidate.get("IsMatch")) ? " matched" : "");
            }
        }
        return null;
    }

    @Test
    public void customOptionThenRuleOptionThenStoredNameThenOwnRule() throws Exception {
        String customJson = "{\"name\": \"Custom\", \"field\": \"Name\", \"threshold\": 50, \"algorithms\": [{\"name\": \"DoubleMetaphone\"}]}";
        // The custom JSON option wins over the MatchRule option and the stored name.
        // DoubleMetaphone scores Smith against Smyth at 100, which passes threshold 50.
        assertEquals("Custom=100 matched", ruleUsed(new TestSettings(false, "stored"), "CustomMatchRule", customJson, "MatchRule", "stored"));
        // A blank custom rule is skipped and the MatchRule option is used even for custom
        // settings. Exact scores the two names at 0.
        assertEquals("Stored=0", ruleUsed(new TestSettings(true, null), "CustomMatchRule", " ", "MatchRule", "stored"));
        // With no options, non-custom settings use their stored rule name.
        assertEquals("Stored=0", ruleUsed(new TestSettings(false, "stored")));
        // Custom settings ignore their stored name and use their own EditDistance rule. Its score
        // of 80 is below threshold 100, so nothing is marked as matched.
        assertEquals("Own=80", ruleUsed(new TestSettings(true, "stored")));
    }

    @Test
    public void unknownStoredRuleTwoRootsAndBadJsonFail() {
        // Each case gives an option name, its value and a fragment that the error message must
        // contain.
        String[][] cases = { { "MatchRule", "missing", "not found in repository" }, { "MatchRule", "twoRoots", "Multiple roots" },
                { "CustomMatchRule", "{\"name\": ", "Invalid match rule JSON" } };
        for (String[] option : cases) {
            try {
                ruleUsed(new TestSettings(true, null), option[0], option[1]);
                // fail throws an AssertionError, which the catch below does not swallow.
                fail("no error for " + option[1]);
            } catch (MatchRuleRuntimeException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(option[2]));
            }
        }
    }

    @Test
    public void thresholdOptionLeavesSharedRuleUnchanged() throws Exception {
        TestSettings settings = new TestSettings(true, null);
        // The Own root, with threshold 0, now wraps a Child Type at threshold 100 that scores the
        // two names at 80.
        settings.initialize("<MatcherSettings><Type name=\"Own\" threshold=\"0\">" + rule("Child", "EditDistance") + "</Type></MatcherSettings>");
        // The option lowers Child's threshold to 75 for this matcher only, so 80 matches. The next
        // matcher, built without the option, sees 100 again.
        assertEquals("true", matchInfo(settings, "Child.Threshold", "75").get("Child.IsMatch"));
        assertEquals("false", matchInfo(settings).get("Child.IsMatch"));
    }

    @Test
    public void nonNumericThresholdIsASettingsError() {
        // Uses the real BatchMatcherSettings parser. The threshold "eighty" yields exactly one
        // error naming that value.
        ValidationResults results = new BatchMatcherSettings().initialize("<CompositeSettings><MatcherSettings>"
                + "<Type name=\"Name\" field=\"Name\" threshold=\"eighty\"><Algorithm name=\"Exact\" weight=\"1\"/></Type>"
                + "</MatcherSettings></CompositeSettings>");
        assertEquals(1, results.getErrors().size());
        assertTrue(results.getErrors().get(0), results.getErrors().get(0).contains("eighty"));
    }
}
