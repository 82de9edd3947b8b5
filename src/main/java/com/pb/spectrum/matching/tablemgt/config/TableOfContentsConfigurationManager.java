/*
 * Stores one UserTable entity per user table in the host EntityManager, keyed by the type:name id.
 * KeyValuePairConfigurationManager uses that same id for the table's entries. Lookup, update and
 * removal go straight to the store by id, while listing loads every UserTable and filters by type.
 */
package com.pb.spectrum.matching.tablemgt.config;

import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Id;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the table of contents of the user tables (name, base table, last modified) in the host's
 * entity store.
 */
public class TableOfContentsConfigurationManager {

    private final EntityManager entityManager;

    public TableOfContentsConfigurationManager(EntityManager entityManager) {
        this.entityManager = entityManager;
        // The entity class is registered here, before any find, persist or query on it.
        entityManager.registerEntity(UserTable.class);
    }

    public UserTable find(String type, String name) {
        return entityManager.find(UserTable.class, UserTable.id(type, name));
    }

    /**
     * The sorted names of a type's user tables.
     */
    public List<String> getNames(String type) {
        List<String> names = new ArrayList<>();
        // Every stored user table of every type is read and filtered in memory, so the cost grows
        // with all user tables, not only this type's.
        for (UserTable table : entityManager.createQuery(entityManager.createStatementBuilder().select(UserTable.class))
                                            .execute().asList()) {
            if (table.type.equals(type)) {
                names.add(table.name);
            }
        }
        Collections.sort(names);
        return names;
    }

    public void create(String type, String name, String baseName) {
        UserTable table = new UserTable();
        table.id = UserTable.id(type, name);
        table.type = type;
        table.name = name;
        table.baseName = baseName;
        // Creation time serves as the first last-modified value, in milliseconds since the epoch.
        table.lastModified = System.currentTimeMillis();
        entityManager.persist(table);
    }

    public void updateLastModified(String type, String name) {
        UserTable table = find(type, name);
        // An unknown table is skipped without error, and nothing is created for it.
        if (table != null) {
            table.lastModified = System.currentTimeMillis();
            entityManager.persist(table);
        }
    }

    public void remove(String type, String name) {
        entityManager.remove(UserTable.class, UserTable.id(type, name));
    }

    /**
     * A user table's entry in the table of contents.
     */
    public static class UserTable {

        @Id
        private String id;
        private String type;
        private String name;
        private String baseName;
        private long lastModified;

        static String id(String type, String name) {
            // For example, type Titles and name Mine give the id Titles:Mine.
            return type + ":" + name; //$NON-NLS-1$
        }

        public String getBaseName() {
            return baseName;
        }
    }
}
