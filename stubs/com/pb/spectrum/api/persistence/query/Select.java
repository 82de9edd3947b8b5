package com.pb.spectrum.api.persistence.query;

/**
 * Host stand-in: a select of all stored entities of one class, up to a maximum count.
 */
public class Select<T> {
    private final Class<T> entityClass;
    private int maxResults = Integer.MAX_VALUE;

    Select(Class<T> entityClass) {
        this.entityClass = entityClass;
    }

    public Class<T> getEntityClass() {
        return entityClass;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }
}
