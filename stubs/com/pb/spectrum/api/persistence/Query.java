/*
 * Each execute re-reads the store; close does nothing.
 */
package com.pb.spectrum.api.persistence;

import com.pb.spectrum.api.persistence.query.Select;

/**
 * Host stand-in: a query made from a select statement.
 */
public class Query<T> implements AutoCloseable {
    private final EntityManager entityManager;
    private final Select<T> select;

    Query(EntityManager entityManager, Select<T> select) {
        this.entityManager = entityManager;
        this.select = select;
    }

    public ResultSet<T> execute() {
        return new ResultSet<T>(entityManager.selectAll(select.getEntityClass(), select.getMaxResults()));
    }

    @Override
    public void close() {
    }
}
