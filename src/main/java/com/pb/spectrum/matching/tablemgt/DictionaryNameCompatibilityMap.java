package com.pb.spectrum.matching.tablemgt;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps old table names to their current names, so that callers using an old name still reach the
 * table.
 */
public class DictionaryNameCompatibilityMap {

    private Map<String, String> names = new HashMap<>();

    public void setNames(Map<String, String> names) {
        this.names = names;
    }

    /**
     * Returns the current name for an old name, or the name itself when it is not an old one.
     */
    public String getCurrentName(String name) {
        String current = names.get(name);
        return current == null ? name : current;
    }
}
