/*
 * Runs the BestOfBreed stage's private per-group steps through StageSteps on seven CSV rows in
 * three ID groups. It checks each output row's record type, Name and Phone, once under BestOfBreed
 * rules and once under Composite rules. Another test checks that execute stops at the licence
 * check before reading input.
 */
package com.g1.component.datasight.BestOfBreed;

import static org.junit.Assert.assertEquals;

import com.g1.component.consolidation.ConsolidationEngine;
import com.g1.component.consolidation.api.settings.ConsolidationType;
import com.g1.component.datasight.common.StageSteps;
import com.g1.dcg.stage.DataMap;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BestOfBreedTest {

    /** As execute reads its settings and builds its Session after the licence check, then its loop. */
    private static List<String> bestOfBreed(String rules) throws Exception {
        BestOfBreedSettings source = new BestOfBreedSettings();
        // The settings XML must initialize with an empty error list.
        assertEquals(List.of(), source.initialize("<BestOfBreedSettings groupField='ID'>" + rules + "</BestOfBreedSettings>").getErrors());
        BestOfBreedSettings target = new BestOfBreedSettings();
        // A second settings object is filled from the first one's generated XML, so the rules
        // actually used have passed through getSettingXML and doInitialize.
        target.doInitialize(source.getSettingXML());
        // Composite settings run the engine as BestComposite; other types pass through unchanged.
        ConsolidationType type = target.getRuleTypeBestOfBreed() == ConsolidationType.Composite
                ? ConsolidationType.BestComposite : target.getRuleTypeBestOfBreed();
        List<String> records = new ArrayList<String>();
        for (DataMap row : StageSteps.run(new BestOfBreed(), target.getGroupID(),
                new String[] {"ID,Name,Age,Phone,Status", "1,Ann,30,1111111,Inactive", "1,Anne,45,22222,Active",
                    "1,A.,27,3,Active", "2,Bob,44,4444,Active", "2,Bobby,41,,Inactive",
                    "3,Cy,44,555-12,Active", "3,Cyrus,47,555-123456,Inactive"},
                "shouldBuildTemplateRecord", target.getBuildTemplate(), "templateRules", target.getTemplateRules(),
                "templateEngine", target.getBuildTemplate() ? new ConsolidationEngine(ConsolidationType.Primary) : null,
                "bestOfBreedType", type, "shouldBuildBestOfBreed", target.getBuildBestOfBreed(),
                "bestOfBreedEngine", new ConsolidationEngine(type), "bestOfBreedRules", target.getBestOfBreedRules())) {
            records.add(row.get("CollectionRecordType") + ":" + row.get("Name") + "/" + row.get("Phone"));
        }
        return records;
    }

    @Test
    public void marksPrimaryAndSecondaryAndWritesTheBestOfBreedRecord() throws Exception {
        // In group 1 only Anne and A. are Active, and Anne is Primary. The best-of-breed row keeps
        // Anne's name and copies Ann's 1111111 as the longest Phone. In group 3 the name stays Cy
        // even though Cyrus is older, while Phone comes from Cyrus.
        assertEquals(List.of("Secondary:Ann/1111111", "Primary:Anne/22222", "Secondary:A./3",
                        "BestOfBreed:Anne/1111111", "Primary:Bob/4444", "Secondary:Bobby/", "BestOfBreed:Bob/4444",
                        "Primary:Cy/555-12", "Secondary:Cyrus/555-123456", "BestOfBreed:Cy/555-123456"),
                bestOfBreed("<Rules type='Primary'><If><Condition field='Status' operator='Equal' value='Active'/></If></Rules>"
                        + "<Rules type='BestOfBreed'><If><Condition field='Age' operator='Highest'/></If>"
                        + "<If><Condition field='Phone' operator='Longest'/><Copy field='Phone'/></If></Rules>"));
    }

    @Test
    public void compositeWritesOnlyTheRecordBuiltFieldByField() throws Exception {
        // Only BestOfBreed rows are written. Lowest Age supplies the Name: A. at 27, Bobby at 41
        // and Cy at 44. Phone is the longest in each group.
        assertEquals(List.of("BestOfBreed:A./1111111", "BestOfBreed:Bobby/4444", "BestOfBreed:Cy/555-123456"),
                bestOfBreed("<Rules type='Composite'><If><Condition field='Age' operator='Lowest'/><Copy field='Name'/></If>"
                        + "<If><Condition field='Phone' operator='Longest'/><Copy field='Phone'/></If>"
                        + "<If><Condition field='Age' operator='Highest'/></If></Rules>"));
    }

    @Test
    public void executeStopsAtTheLicenceBeforeReadingInput() {
        StageSteps.assertStopsAtLicence(new BestOfBreed());
    }
}
