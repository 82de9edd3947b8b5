package com.g1.dcg.stage;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Host stand-in: one row of the dataflow, field name to value, in field order.
 */
public class DataMap extends LinkedHashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    public DataMap() {
    }

    public DataMap(Map<String, ?> row) {
        super(row);
    }
}
