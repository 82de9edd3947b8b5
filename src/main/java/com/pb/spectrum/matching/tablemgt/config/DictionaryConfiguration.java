package com.pb.spectrum.matching.tablemgt.config;

import com.pb.spectrum.matching.tablemgt.CloseableIterator;
import com.pb.spectrum.matching.tablemgt.DictionaryChange;
import com.pb.spectrum.matching.tablemgt.DictionaryEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * One table. A base table is read-only. A user table reads as its base table's entries (if it has
 * a base) overlaid by its own entries, which may also remove keys of the base.
 */
public class DictionaryConfiguration {

    private final LibraryConfiguration library;
    private final String name;
    private final String baseName;
    private final boolean userDefined;

    DictionaryConfiguration(LibraryConfiguration library, String name, String baseName, boolean userDefined) {
        this.library = library;
        this.name = name;
        this.baseName = baseName;
        this.userDefined = userDefined;
    }

    public LibraryConfiguration getLibrary() {
        return library;
    }

    public String getName() {
        return name;
    }

    public String get(String key) throws TableManagementConfigException {
        if (!userDefined) {
            return library.getBaseDataFactory().getEntries(name).get(key);
        }
        KeyValuePairConfigurationManager own = library.getKeyValuePairs();
        if (baseName == null || own.contains(library.getName(), name, key)) {
            return own.get(library.getName(), name, key);
        }
        return base().get(key);
    }

    public void put(String key, String value) throws TableManagementConfigException {
        checkUserDefined();
        library.getKeyValuePairs().put(library.getName(), name, key, value);
    }

    public void remove(String key) throws TableManagementConfigException {
        checkUserDefined();
        if (baseName != null && base().get(key) != null) {
            library.getKeyValuePairs().put(library.getName(), name, key, null);
        } else {
            library.getKeyValuePairs().remove(library.getName(), name, key);
        }
    }

    /**
     * The table's own entries: a user table's entries without those of its base, or a base table's
     * entries.
     */
    public CloseableIterator<DictionaryEntry> listEntries() throws TableManagementConfigException {
        List<DictionaryEntry> entries = new ArrayList<>();
        for (Map.Entry<String, String> entry : ownEntries().entrySet()) {
            if (entry.getValue() != null) {
                entries.add(new DictionaryEntry(entry.getKey(), entry.getValue()));
            }
        }
        return CloseableIterator.of(entries.iterator());
    }

    /**
     * A page of the entries in key order: keys starting with filterStartsWith (all when null), from
     * the first key not below jumpTo (no jump when null), skipping offset, at most numEntries (all
     * when 0).
     */
    public CloseableIterator<DictionaryEntry> listEntries(String filterStartsWith, String jumpTo, int offset,
                                                          int numEntries) throws TableManagementConfigException {
        String from = filterStartsWith == null ? "" : filterStartsWith; //$NON-NLS-1$
        if (jumpTo != null && jumpTo.compareTo(from) > 0) {
            from = jumpTo;
        }
        List<DictionaryEntry> page = new ArrayList<>();
        int skipped = 0;
        for (Map.Entry<String, String> entry : entries().tailMap(from).entrySet()) {
            if ((filterStartsWith != null && !entry.getKey().startsWith(filterStartsWith))
                || (numEntries > 0 && page.size() == numEntries)) {
                break;
            }
            if (skipped++ >= offset) {
                page.add(new DictionaryEntry(entry.getKey(), entry.getValue()));
            }
        }
        return CloseableIterator.of(page.iterator());
    }

    /**
     * The first and the last entry whose keys start with filterStartsWith; nulls when there is none.
     */
    public List<DictionaryEntry> getFirstAndLastEntries(String filterStartsWith) throws TableManagementConfigException {
        List<DictionaryEntry> entries = new ArrayList<>();
        listEntries(filterStartsWith, null, 0, 0).forEachRemaining(entries::add);
        if (entries.isEmpty()) {
            return Arrays.asList(null, null);
        }
        return Arrays.asList(entries.get(0), entries.get(entries.size() - 1));
    }

    /**
     * A user table's own entries as changes against its base; none for a base table.
     */
    public CloseableIterator<DictionaryChange> listChanges() throws TableManagementConfigException {
        List<DictionaryChange> changes = new ArrayList<>();
        if (userDefined) {
            SortedMap<String, String> base = baseName == null ? new TreeMap<>() : base().entries();
            for (Map.Entry<String, String> entry : ownEntries().entrySet()) {
                String operation = entry.getValue() == null ? DictionaryChange.REMOVED
                    : base.containsKey(entry.getKey()) ? DictionaryChange.CHANGED : DictionaryChange.ADDED;
                changes.add(new DictionaryChange(operation, entry.getKey(), entry.getValue()));
            }
        }
        return CloseableIterator.of(changes.iterator());
    }

    /**
     * All entries as the table reads, base overlaid by its own.
     */
    private SortedMap<String, String> entries() throws TableManagementConfigException {
        if (!userDefined) {
            return library.getBaseDataFactory().getEntries(name);
        }
        SortedMap<String, String> entries = baseName == null ? new TreeMap<>() : new TreeMap<>(base().entries());
        for (Map.Entry<String, String> entry : ownEntries().entrySet()) {
            if (entry.getValue() == null) {
                entries.remove(entry.getKey());
            } else {
                entries.put(entry.getKey(), entry.getValue());
            }
        }
        return entries;
    }

    private SortedMap<String, String> ownEntries() throws TableManagementConfigException {
        return userDefined ? library.getKeyValuePairs().getEntries(library.getName(), name)
            : library.getBaseDataFactory().getEntries(name);
    }

    private DictionaryConfiguration base() throws TableManagementConfigException {
        return library.getDictionary(baseName);
    }

    private void checkUserDefined() throws TableManagementConfigException {
        if (!userDefined) {
            throw new TableManagementConfigException("Base table " + name + " is read-only"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
}
