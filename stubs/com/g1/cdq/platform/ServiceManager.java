package com.g1.cdq.platform;

import com.g1.cdq.platform.datamanager.DisposableQueryManager;
import com.g1.cdq.platform.datamanager.Query;

/**
 * Host stand-in for the platform's service manager. This host defines no named queries, so the
 * query managers it hands out find none.
 */
public class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    public DisposableQueryManager createDisposableQueryManager() {
        return new DisposableQueryManager() {
            public Query getQuery(String queryName) {
                return null;
            }

            public void release() {
            }
        };
    }
}
