/*
 * A class must be registered before any other call touches it, or store throws
 * PersistenceException; the first @Id field found from the class up through its superclasses is
 * used, and registering again does nothing.
 */
package com.pb.spectrum.api.persistence;

import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Host stand-in for the server's persistence: an in-memory store for each registered entity class,
 * keyed by the field that {@link Id} marks. Entities are kept in insertion order.
 */
public class EntityManager {
    private final Map<Class<?>, Map<Object, Object>> stores = new LinkedHashMap<Class<?>, Map<Object, Object>>();
    private final Map<Class<?>, Field> idFields = new LinkedHashMap<Class<?>, Field>();

    public synchronized void registerEntity(Class<?> entityClass) {
        if (stores.containsKey(entityClass)) {
            return;
        }
        for (Class<?> type = entityClass; type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(Id.class)) {
                    field.setAccessible(true);
                    idFields.put(entityClass, field);
                    stores.put(entityClass, new LinkedHashMap<Object, Object>());
                    return;
                }
            }
        }
        throw new PersistenceException("No @Id field in " + entityClass.getName());
    }

    /** Inserts the entity, or replaces the one stored under the same id. */
    public synchronized void persist(Object entity) {
        try {
            store(entity.getClass()).put(idFields.get(entity.getClass()).get(entity), entity);
        } catch (IllegalAccessException e) {
            throw new PersistenceException("Cannot read the id of " + entity, e);
        }
    }

    /** The entity stored under the id, null when there is none. */
    public synchronized <T> T find(Class<T> entityClass, Object id) {
        return entityClass.cast(store(entityClass).get(id));
    }

    public synchronized void remove(Class<?> entityClass, Object id) {
        store(entityClass).remove(id);
    }

    public StatementBuilder createStatementBuilder() {
        return new StatementBuilder();
    }

    public <T> Query<T> createQuery(Select<T> select) {
        return new Query<T>(this, select);
    }

    synchronized <T> List<T> selectAll(Class<T> entityClass, int maxResults) {
        List<T> result = new ArrayList<T>();
        for (Object entity : store(entityClass).values()) {
            // A maxResults of zero or less yields an empty list.
            if (result.size() >= maxResults) {
                break;
            }
            result.add(entityClass.cast(entity));
        }
        return result;
    }

    private Map<Object, Object> store(Class<?> entityClass) {
        Map<Object, Object> store = stores.get(entityClass);
        if (store == null) {
            throw new PersistenceException("Entity class not registered: " + entityClass.getName());
        }
        return store;
    }
}
