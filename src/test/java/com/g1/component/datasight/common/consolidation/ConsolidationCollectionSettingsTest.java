/*
 * Checks that ConsolidationCollectionSettings keeps its in-memory limit at or below its maximum
 * group size, whichever setter changes a value. Both values are static fields shared across
 * instances, so the test saves them when it is created and restores them after each test.
 */
package com.g1.component.datasight.common.consolidation;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class ConsolidationCollectionSettingsTest {

    /**
     * Read when the test instance is created, so restoreLimits can put back the static values that
     * the test overwrites.
     */
    private final int inMemoryLimit = ConsolidationCollectionSettings.inMemoryLimit;
    private final int maxGroupSize = ConsolidationCollectionSettings.maxGroupSize;

    @After
    public void restoreLimits() {
        ConsolidationCollectionSettings.inMemoryLimit = inMemoryLimit;
        ConsolidationCollectionSettings.maxGroupSize = maxGroupSize;
    }

    @Test
    public void inMemoryLimitNeverExceedsMaxGroupSize() {
        ConsolidationCollectionSettings settings = new ConsolidationCollectionSettings();
        settings.setMaxGroupSize(1000);
        settings.setInMemoryLimit(800);

        // Lowering the maximum to 500 pulls the limit of 800 down to 500. Raising the maximum to
        // 2000 leaves the limit at 500. Asking for a limit of 3000 clamps it to 2000.
        settings.setMaxGroupSize(500);
        assertEquals(500, settings.getInMemoryLimit());

        settings.setMaxGroupSize(2000);
        assertEquals(500, settings.getInMemoryLimit());

        settings.setInMemoryLimit(3000);
        assertEquals(2000, settings.getInMemoryLimit());
    }
}
