package com.pb.spectrum.matching.tablemgt.runtime;

import com.pb.spectrum.matching.tablemgt.TableManagementException;

/**
 * The tables of one library type, loaded for use.
 */
public interface LibraryRuntime {

    /**
     * The value of a key in a table, null when the table or the key is unknown.
     */
    String lookup(String dictionaryName, String key);

    void refreshDictionary(String dictionaryName) throws TableManagementException;

    void removeDictionary(String dictionaryName);
}
