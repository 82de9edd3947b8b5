/*
 * Checks how a ConsolidationGroupCollection filled by a SequentialGrouper behaves under the static
 * limits of ConsolidationCollectionSettings. Records past the in-memory limit go to temporary
 * files and come back on read. Finishing the group empties it and removes those files. A group
 * past the maximum size is refused with a fixed message.
 */
package com.g1.component.consolidation.collection;

import static com.g1.component.datasight.common.consolidation.ConsolidationCollectionSettings.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.g1.component.datasight.common.consolidation.ConsolidationGroupingStrategy;
import com.g1.component.datasight.common.util.SequentialGrouper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class ConsolidationGroupCollectionTest {

    @After
    public void restoreLimits() {
        inMemoryLimit = 500000;
        recorrdsInfileLimit = 50000;
        recordsInMemoryCache = 50000;
        maxGroupSize = 20000000;
    }

    private static int spillFiles() {
        // Counts temp-folder files whose names start with consolidation-group, to see spill files
        // appear and disappear.
        return new File(System.getProperty("java.io.tmpdir")).list((folder, name) -> name.startsWith("consolidation-group")).length;
    }

    @Test
    public void aGroupPastTheInMemoryLimitIsKeptInFilesAndReadBack() {
        inMemoryLimit = 2;
        recorrdsInfileLimit = 3;
        recordsInMemoryCache = 2;
        int filesBefore = spillFiles();
        // With a null grouping field all ten records land in one group, as the full list
        // comparison below shows.
        SequentialGrouper<Map> grouper = new SequentialGrouper<Map>(new ConsolidationGroupingStrategy("Test", null));
        List<Map> records = new ArrayList<Map>();
        for (int i = 0; i < 10; i++) {
            records.add(Map.of("ID", i));
            grouper.add(records.get(i));
        }
        ConsolidationGroupCollection group = grouper.getMostRecentlyFinishedGroup();

        assertEquals(records, group.getList());
        // Index 7 is read before index 3, so reads go out of order. Records 1 and 9 come back as
        // the same objects that were added, while record 5 comes back only as an equal copy.
        group.get(7);
        assertEquals(records.get(3), group.get(3));
        assertSame(records.get(1), group.get(1));
        assertNotSame(records.get(5), group.get(5));
        assertSame(records.get(9), group.get(9));

        assertTrue(spillFiles() > filesBefore);
        // After finishCurrentGroup the same collection is empty and the spill files are gone. The
        // next added record lands at index 0 of that same collection object.
        grouper.finishCurrentGroup();
        assertEquals(0, group.size());
        assertEquals(filesBefore, spillFiles());
        grouper.add(records.get(4));
        assertSame(records.get(4), group.get(0));
    }

    @Test
    public void aGroupPastMaxGroupSizeIsRefused() {
        maxGroupSize = 3;
        SequentialGrouper<Map> grouper = new SequentialGrouper<Map>(new ConsolidationGroupingStrategy("Test", "ID"));
        try {
            for (int i = 0; i < 10; i++) {
                // shouldStartNewGroup is called before each add, as the stage loop does.
                grouper.shouldStartNewGroup(Map.of("ID", "1"));
                grouper.add(Map.of("ID", "1"));
            }
            // fail throws AssertionError, which is not a RuntimeException, so the catch below does
            // not swallow it.
            fail();
        } catch (RuntimeException e) {
            assertEquals("Test -- Group size greater than 3 not supported", e.getMessage());
        }
    }
}
