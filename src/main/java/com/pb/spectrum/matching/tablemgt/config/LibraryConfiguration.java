/*
 * Answers which tables a library type has and builds the DictionaryConfiguration for one of them.
 * It combines the base tables listed by a BaseDataFactory on the folder named after the type with
 * the user tables kept in the table-of-contents store. Every public method that takes a table name
 * first maps it through the compatibility map, so an old name and the current name reach the same
 * table. Creating a user table writes only its table-of-contents entry, while removing one deletes
 * that entry and then its stored entries. removeDictionary refuses any name that is not a user
 * table.
 */
package com.pb.spectrum.matching.tablemgt.config;

import com.pb.spectrum.matching.tablemgt.DictionaryNameCompatibilityMap;
import com.pb.spectrum.matching.tablemgt.TableManagementException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tables of one library type: the read-only base tables in the type's folder and the user
 * tables of the table of contents. Every name is first resolved through the compatibility map.
 */
public class LibraryConfiguration {

    /**
     * The library type, which is also the folder name under the library path and the type part of
     * every stored table id.
     */
    private final String name;
    private final DictionaryNameCompatibilityMap compatibilityMap;
    private final KeyValuePairConfigurationManager keyValuePairs;
    private final TableOfContentsConfigurationManager tableOfContents;
    private final BaseDataFactory baseDataFactory;

    public LibraryConfiguration(File libraryPath, String name, DictionaryNameCompatibilityMap compatibilityMap,
                                KeyValuePairConfigurationManager keyValuePairs,
                                TableOfContentsConfigurationManager tableOfContents) {
        this.name = name;
        this.compatibilityMap = compatibilityMap;
        this.keyValuePairs = keyValuePairs;
        this.tableOfContents = tableOfContents;
        // Base tables are read from libraryPath/name; for example, library path lib and type
        // Titles give lib/Titles.
        this.baseDataFactory = new BaseDataFactory(new File(libraryPath, name));
    }

    public String getName() {
        return name;
    }

    public BaseDataFactory getBaseDataFactory() {
        return baseDataFactory;
    }

    KeyValuePairConfigurationManager getKeyValuePairs() {
        return keyValuePairs;
    }

    public boolean dictionaryExists(String dictionaryName) {
        String current = compatibilityMap.getCurrentName(dictionaryName);
        // A name counts when either a base table or a user table holds it, and the base tables are
        // checked first.
        return isBaseDictionary(current) || tableOfContents.find(name, current) != null;
    }

    public DictionaryConfiguration getDictionary(String dictionaryName) throws TableManagementConfigException {
        String current = compatibilityMap.getCurrentName(dictionaryName);
        // User tables are looked up before base tables, so the user configuration wins whenever
        // both exist. The last argument is true for that case and false for a base table, whose
        // base name is null.
        TableOfContentsConfigurationManager.UserTable userTable = tableOfContents.find(name, current);
        if (userTable != null) {
            return new DictionaryConfiguration(this, current, userTable.getBaseName(), true);
        }
        if (isBaseDictionary(current)) {
            return new DictionaryConfiguration(this, current, null, false);
        }
        // The message shows the name as it was passed in, before mapping.
        throw new TableManagementConfigException("Unknown table " + dictionaryName + " of type " + name); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * The sorted names of the base and the user tables.
     */
    public List<String> getDictionaryNames() {
        // Base names come first, then user names, and the two are sorted together; nothing removes
        // duplicates, so a name in both lists appears twice.
        List<String> names = new ArrayList<>(baseDataFactory.getTableOfContents().getEntryNames());
        names.addAll(getUserDefinedDictionaryNames());
        Collections.sort(names);
        return names;
    }

    public List<String> getUserDefinedDictionaryNames() {
        return tableOfContents.getNames(name);
    }

    /**
     * The base table of a user table, null for a table without one.
     */
    public String getBaseDictionaryName(String dictionaryName) {
        TableOfContentsConfigurationManager.UserTable userTable =
            tableOfContents.find(name, compatibilityMap.getCurrentName(dictionaryName));
        return userTable == null ? null : userTable.getBaseName();
    }

    public DictionaryConfiguration createDictionary(String dictionaryName, String baseName)
        throws TableManagementConfigException {

        String current = compatibilityMap.getCurrentName(dictionaryName);
        // dictionaryExists maps the name again. Because the check also covers base tables, a user
        // table created here never takes a base table's name.
        if (dictionaryExists(current)) {
            throw new TableManagementConfigException("Table " + current + " of type " + name + " already exists"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        String currentBase = compatibilityMap.getCurrentName(baseName);
        // A base may be a base table or another user table. When the mapped base name is null the
        // check is skipped and the new table has no base.
        if (currentBase != null && !dictionaryExists(currentBase)) {
            throw new TableManagementConfigException("Unknown base table " + baseName + " of type " + name); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // Only the table-of-contents entry is written. KeyValuePairConfigurationManager.find
        // returns an empty TableEntries for an id with nothing stored, so the new table starts
        // with no entries of its own.
        tableOfContents.create(name, current, currentBase);
        // Reads back through getDictionary, which now finds the new entry and returns the
        // user-table configuration.
        return getDictionary(current);
    }

    public void removeDictionary(String dictionaryName) throws TableManagementConfigException {
        String current = compatibilityMap.getCurrentName(dictionaryName);
        // Only user tables can be removed; a base-table name fails here.
        if (tableOfContents.find(name, current) == null) {
            throw new TableManagementConfigException("No user table " + dictionaryName + " of type " + name); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // The table-of-contents entry goes first, then the entries stored under the same type:name
        // id.
        tableOfContents.remove(name, current);
        keyValuePairs.delete(name, current);
    }

    public void updateLastModified(String dictionaryName) {
        // A name with no table-of-contents entry is ignored there.
        tableOfContents.updateLastModified(name, compatibilityMap.getCurrentName(dictionaryName));
    }

    public void close() throws TableManagementException {
        baseDataFactory.close();
    }

    private boolean isBaseDictionary(String dictionaryName) {
        // Reads the base factory's table of contents on every call; this class keeps no cache of
        // it.
        return baseDataFactory.getTableOfContents().getEntryNames().contains(dictionaryName);
    }
}
