package com.g1.component.datasight.matcher;

/**
 * The response codes that the matching services report to their callers.
 */
public enum MatchingServicesResponseCodes {
    ERROR_CODE_DPLICATE_ENTITY,
    ERROR_CODE_ENTITY_NOT_FOUND,
    ERROR_CODE_ENTITY_PERSISTENCE_ERROR,
    ERROR_CODE_ENTITY_QUERY_ERROR
}
