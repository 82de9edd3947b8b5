/*
 * Keeps an in-memory key-to-value map for each table of one library type. It loads every table
 * named by its LibraryConfiguration when constructed and reloads single tables on request. Maps
 * are stored under current names, and every public method maps the given name through the
 * compatibility map first. Each reload builds a fresh HashMap and swaps it in with a single put on
 * the ConcurrentHashMap, so a lookup sees either all of a table's old contents or all of its new
 * ones.
 */
package com.pb.spectrum.matching.tablemgt.runtime.impl;

import com.pb.spectrum.matching.tablemgt.CloseableIterator;
import com.pb.spectrum.matching.tablemgt.DictionaryEntry;
import com.pb.spectrum.matching.tablemgt.DictionaryNameCompatibilityMap;
import com.pb.spectrum.matching.tablemgt.TableManagementException;
import com.pb.spectrum.matching.tablemgt.config.LibraryConfiguration;
import com.pb.spectrum.matching.tablemgt.runtime.LibraryRuntime;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds every table of one library type as loaded data, read through its library configuration.
 * Tables are kept under their current names; an old name is resolved through the compatibility map.
 */
public class LibraryRuntimeImpl implements LibraryRuntime {

    private static final Log log = LogFactory.getLog(LibraryRuntimeImpl.class);

    private final LibraryConfiguration configuration;
    private final DictionaryNameCompatibilityMap compatibilityMap;
    /**
     * Holds no null values, since load always returns a map.
     */
    private final Map<String, Map<String, String>> dictionaries = new ConcurrentHashMap<>();

    LibraryRuntimeImpl(LibraryConfiguration configuration, DictionaryNameCompatibilityMap compatibilityMap)
        throws TableManagementException {
        this.configuration = configuration;
        this.compatibilityMap = compatibilityMap;
        // A name listed twice is loaded twice, and the second map replaces the first. Any load
        // failure aborts construction.
        for (String name : configuration.getDictionaryNames()) {
            dictionaries.put(name, load(name));
        }
    }

    @Override
    public String lookup(String dictionaryName, String key) {
        Map<String, String> dictionary = dictionaries.get(compatibilityMap.getCurrentName(dictionaryName));
        // Null covers an unknown table, a missing key and a key stored with a null value.
        return dictionary == null ? null : dictionary.get(key);
    }

    @Override
    public void refreshDictionary(String dictionaryName) throws TableManagementException {
        dictionaryName = compatibilityMap.getCurrentName(dictionaryName);
        // A table that still exists is reloaded; otherwise it is dropped, so a table deleted from
        // configuration stops answering lookups.
        if (configuration.dictionaryExists(dictionaryName)) {
            dictionaries.put(dictionaryName, load(dictionaryName));
        } else {
            removeDictionary(dictionaryName);
        }
    }

    @Override
    public void removeDictionary(String dictionaryName) {
        // Removing an unknown name changes nothing.
        dictionaries.remove(compatibilityMap.getCurrentName(dictionaryName));
    }

    /**
     * Loads the base table's entries under the name of a new table made on it.
     */
    public void updateDictionaryWithBaseTable(String dictionaryName, String baseTableName)
        throws TableManagementException {

        // The new table's name receives the base table's entries, not the new table's own stored
        // entries. A later refreshDictionary replaces them with what the table's own configuration
        // lists.
        dictionaries.put(compatibilityMap.getCurrentName(dictionaryName), load(baseTableName));
    }

    private Map<String, String> load(String dictionaryName) throws TableManagementException {
        Map<String, String> entries = new HashMap<>();
        // The iterator is closed both when reading ends and when it throws.
        try (CloseableIterator<DictionaryEntry> iterator =
                 configuration.getDictionary(dictionaryName).listEntries(null, null, 0, 0)) {
            while (iterator.hasNext()) {
                DictionaryEntry entry = iterator.next();
                // If the iterator repeats a key, the last value is kept.
                entries.put(entry.key, entry.value);
            }
        }
        // The check skips building the message string when debug output is off.
        if (log.isDebugEnabled()) {
            log.debug("Loaded " + configuration.getName() + " table " + dictionaryName + ": " + entries.size() + " entries");
        }
        return entries;
    }
}
