package com.g1.dcg.stage;

import java.util.Map;

/**
 * Host stand-in: makes rows of the dataflow.
 */
public class DataMapFactory {
    /** A new row holding a copy of the given fields. */
    @SuppressWarnings("unchecked")
    public DataMap create(Map row) {
        return new DataMap(row);
    }
}
