package com.pb.spectrum.matching.tablemgt.config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads a library type's base tables: read-only files in the type's folder, one per table, named
 * after the table. Each line holds key=value (split at the first '='); blank lines and lines
 * starting with '#' are skipped. Files are UTF-8.
 */
public class BaseDataFactory {

    private final File folder;
    private final TableOfContents tableOfContents;
    private final Map<String, SortedMap<String, String>> loaded = new ConcurrentHashMap<>();

    BaseDataFactory(File folder) {
        this.folder = folder;
        List<String> names = new ArrayList<>();
        File[] files = folder.listFiles(File::isFile);
        if (files != null) {
            for (File file : files) {
                names.add(file.getName());
            }
        }
        Collections.sort(names);
        this.tableOfContents = new TableOfContents(Collections.unmodifiableList(names));
    }

    public TableOfContents getTableOfContents() {
        return tableOfContents;
    }

    /**
     * The entries of a base table, read on first use.
     */
    SortedMap<String, String> getEntries(String name) throws TableManagementConfigException {
        SortedMap<String, String> entries = loaded.get(name);
        if (entries == null) {
            entries = new TreeMap<>();
            try {
                for (String line : Files.readAllLines(new File(folder, name).toPath(), StandardCharsets.UTF_8)) {
                    if (line.trim().isEmpty() || line.startsWith("#")) { //$NON-NLS-1$
                        continue;
                    }
                    int equals = line.indexOf('=');
                    if (equals < 0) {
                        throw new TableManagementConfigException("Base table " + name + ": expected key=value [" + line + "]"); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    entries.put(line.substring(0, equals), line.substring(equals + 1));
                }
            } catch (IOException e) {
                throw new TableManagementConfigException(e);
            }
            entries = Collections.unmodifiableSortedMap(entries);
            loaded.put(name, entries);
        }
        return entries;
    }

    void close() {
        loaded.clear();
    }

    /**
     * The names of the base tables.
     */
    public static class TableOfContents {

        private final List<String> entryNames;

        TableOfContents(List<String> entryNames) {
            this.entryNames = entryNames;
        }

        public List<String> getEntryNames() {
            return entryNames;
        }
    }
}
