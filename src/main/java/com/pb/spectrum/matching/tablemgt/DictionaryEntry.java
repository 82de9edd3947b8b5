/*
 * Key and value of one table entry; both fields are final once constructed.
 */
package com.pb.spectrum.matching.tablemgt;

/**
 * One entry of a table.
 */
public class DictionaryEntry {

    public final String key;
    public final String value;

    public DictionaryEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
