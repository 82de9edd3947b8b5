package com.pb.spectrum.matching.library;

import java.io.Serializable;

/**
 * A key and its value, as handed to callers of the library configuration manager.
 */
public class DictionaryEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String key;
    private final String value;

    public DictionaryEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
