package com.g1.cdq.platform.datamanager;

/**
 * Host stand-in: looks up the platform's named queries.
 */
public interface QueryManager {
    /** The query of that name, null when there is none. */
    Query getQuery(String queryName);
}
