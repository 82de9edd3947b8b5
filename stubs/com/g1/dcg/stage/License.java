package com.g1.dcg.stage;

import java.util.HashMap;
import java.util.Map;

/**
 * Host stand-in for the stage licence. {@link #check} always refuses: there is no licence here, and
 * nothing (no key, option, setting or class) lets it pass. {@link #increment} only counts use.
 */
public class License {
    private final Map<String, Long> counts = new HashMap<String, Long>();

    public void check(String feature) throws StageException {
        throw new StageException("Not licensed for feature " + feature);
    }

    public synchronized void increment(String feature) {
        Long count = counts.get(feature);
        counts.put(feature, count == null ? 1L : count + 1);
    }
}
