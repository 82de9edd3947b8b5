package com.g1.component.matcher;

import java.util.Map;

/**
 * Finds the duplicates among the records of a group, handed to it one by one. It holds the
 * records until it is done with them and gives each to its services' finished.
 */
public interface IBatchMatcher
{
    void setServices(IBatchMatcherServices services);

    /**
     * Matches the record with the records held before it.
     */
    void match(Map record);

    /**
     * Whether the record was handed to match and is not finished yet.
     */
    boolean holds(Map record);

    /**
     * Ends the group: every record still held is finished, in arrival order.
     */
    void finished();
}
