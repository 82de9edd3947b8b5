/*
 * Runs the Filter stage over one small table grouped on ID and records which rows each rule setup
 * keeps. The filter helper parses settings XML and requires no errors. It then builds a second
 * FilterSettings from the first one's serialized XML, so every run also checks that getSettingXML
 * round-trips. Next it passes the rule type, a ConsolidationEngine, the rules and the count to
 * StageSteps.run, together with the rows, and turns each output row into Name@QueueCount. Other
 * checks cover the parsed sort attributes, a rejected minimal settings element, and the stage
 * stopping at the licence check.
 */
package com.g1.component.datasight.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.g1.component.consolidation.ConsolidationEngine;
import com.g1.component.datasight.common.StageSteps;
import com.g1.dcg.stage.DataMap;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class FilterTest {

    /**
     * Meant to be appended to an unfinished "<Rules type='..." tag: its leading "'>" closes the
     * caller's last attribute. It then adds the rule Age greater than 29.
     */
    private static final String OLDER = "'><If><Condition field='Age' operator='GreaterThan' value='29'/></If></Rules>";

    /**
     * Wraps the rules in settings grouped on ID with sorting off, and with a sort configuration of
     * caches 10 and 20 and a compressed stream.
     */
    private static String xml(String rules) {
        return "<FilterSettings groupField='ID' sort='false'>"
                + "<SortConfiguration internalCacheSize='10' externalCacheSize='20' useCompressedStream='1'/>"
                + rules + "</FilterSettings>";
    }

    /** As execute reads its settings and builds its Session after the licence check, then its loop. */
    private static List<String> filter(String xml) throws Exception {
        FilterSettings contextSettings = new FilterSettings();
        assertEquals(List.of(), contextSettings.initialize(xml).getErrors());
        FilterSettings settings = new FilterSettings();
        // doInitialize reads the XML written by the first settings object, so a field that
        // getSettingXML drops would change the run's result.
        settings.doInitialize(contextSettings.getSettingXML());
        List<String> names = new ArrayList<String>();
        // The header is followed by four rows in group 1 (ages 30, 45, 27, 35) and one row in
        // group 2. getCount must hold numeric text, or parseInt throws.
        for (DataMap row : StageSteps.run(new Filter(), settings.getGroupID(),
                new String[] {"ID,Name,Age", "1,Ann,30", "1,Anne,45", "1,A.,27", "1,Annie,35", "2,Bob,40"},
                "filterType", settings.getRuleType(),
                "filterEngine", new ConsolidationEngine(settings.getRuleType(), settings.getCount()),
                "filterRules", settings.getFilterRules(), "filterCount", Integer.parseInt(settings.getCount()))) {
            names.add(row.get("Name") + "@" + row.get("QueueCount"));
        }
        return names;
    }

    @Test
    public void writesTheSurvivorsOfEachGroup() throws Exception {
        FilterSettings settings = new FilterSettings();
        settings.initialize(xml("<Rules type='Survivor' test='true'><If><Condition field='Age' operator='Highest'/></If></Rules>"));
        // sort='false' turns sorting off. The SortConfiguration element sets the override flag,
        // the cache sizes 10 and 20, and compressed stream from '1'.
        assertTrue(!settings.isSortEnabled() && settings.isOverrideSortConfiguration() && settings.getInternalCacheSize() == 10
                && settings.getExternalCacheSize() == 20 && settings.isUseCompressedStream());
        // A bare element with Rules type Best is rejected with exactly two errors.
        assertEquals(2, new FilterSettings().initialize("<FilterSettings><Rules type='Best'/></FilterSettings>").getErrors().size());

        // Highest Age keeps Anne (45) from group 1. She sits at queue position 1 after Ann, and
        // Bob is at position 0 in group 2.
        assertEquals(List.of("Anne@1", "Bob@0"), filter(settings.getSettingXML()));
    }

    @Test
    public void countAndTestModePickByPositionOrByRules() throws Exception {
        // With the rule Age > 29, Survivor keeps Ann (30) and Bob. Primary with count 3 keeps the
        // first three rows of group 1 by position, including A. aged 27, who fails the rule. Annie
        // is left out.
        assertEquals(List.of("Ann@0", "Bob@0"), filter(xml("<Rules type='Survivor" + OLDER)));
        assertEquals(List.of("Ann@0", "Anne@1", "A.@2", "Bob@0"), filter(xml("<Rules type='Primary' count='3" + OLDER)));
    }

    @Test
    public void executeStopsAtTheLicenceBeforeReadingInput() {
        StageSteps.assertStopsAtLicence(new Filter());
    }
}
