package com.pb.spectrum.api.persistence.query;

/**
 * Host stand-in: builds query statements.
 */
public class StatementBuilder {
    /** A select of all stored entities of the class. */
    public <T> Select<T> select(Class<T> entityClass) {
        return new Select<T>(entityClass);
    }
}
