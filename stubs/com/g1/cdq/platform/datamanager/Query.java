package com.g1.cdq.platform.datamanager;

/**
 * Host stand-in: a named query of the platform's data manager.
 */
public interface Query {
}
