package com.g1.cdq.platform.datamanager;

/**
 * Host stand-in: a query manager that holds resources until released.
 */
public interface DisposableQueryManager extends QueryManager {
    void release();
}
