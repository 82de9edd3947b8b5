package com.pb.spectrum.matching.tablemgt.config;

import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Id;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Keeps the entries of the user tables in the host's entity store, one stored map per table. A
 * key mapped to null marks a key of the base table that the user table removed.
 */
public class KeyValuePairConfigurationManager {

    private final EntityManager entityManager;

    public KeyValuePairConfigurationManager(EntityManager entityManager) {
        this.entityManager = entityManager;
        entityManager.registerEntity(TableEntries.class);
    }

    /**
     * A sorted copy of the table's own entries.
     */
    public synchronized SortedMap<String, String> getEntries(String type, String table) {
        return new TreeMap<>(find(type, table).entries);
    }

    public synchronized boolean contains(String type, String table, String key) {
        return find(type, table).entries.containsKey(key);
    }

    public synchronized String get(String type, String table, String key) {
        return find(type, table).entries.get(key);
    }

    public synchronized void put(String type, String table, String key, String value) {
        TableEntries entries = find(type, table);
        entries.entries.put(key, value);
        entityManager.persist(entries);
    }

    public synchronized void remove(String type, String table, String key) {
        TableEntries entries = find(type, table);
        entries.entries.remove(key);
        entityManager.persist(entries);
    }

    public synchronized void delete(String type, String table) {
        entityManager.remove(TableEntries.class, TableOfContentsConfigurationManager.UserTable.id(type, table));
    }

    private TableEntries find(String type, String table) {
        String id = TableOfContentsConfigurationManager.UserTable.id(type, table);
        TableEntries entries = entityManager.find(TableEntries.class, id);
        if (entries == null) {
            entries = new TableEntries();
            entries.id = id;
        }
        return entries;
    }

    /**
     * The stored entries of one user table.
     */
    public static class TableEntries {

        @Id
        private String id;
        private TreeMap<String, String> entries = new TreeMap<>();
    }
}
