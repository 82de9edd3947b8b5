package com.g1.cdq.platform;

import com.g1.cdq.platform.datamanager.QueryManager;

/**
 * Host stand-in: what the platform hands a component for one run.
 */
public class ComponentContext {
    private final QueryManager queryManager;

    public ComponentContext(QueryManager queryManager) {
        this.queryManager = queryManager;
    }

    public QueryManager getQueryManager() {
        return queryManager;
    }
}
