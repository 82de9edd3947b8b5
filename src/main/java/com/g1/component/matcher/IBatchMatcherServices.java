package com.g1.component.matcher;

import java.util.Map;

/**
 * What a batch matcher asks of its user: comparing two records, putting them in one duplicate
 * collection, and taking each record once the batch matcher is done with it.
 */
public interface IBatchMatcherServices
{
    /**
     * Whether the new record matches the base record.
     */
    boolean match(Map baseRecord, Map newRecord);

    /**
     * Puts the new record in the base record's duplicate collection.
     */
    void sameDuplicateCollection(Map baseRecord, Map newRecord);

    /**
     * The collection the record is in, equal for the records of one collection; null when it is
     * in none.
     */
    Object getCollectionHandle(Map record);

    /**
     * The batch matcher is done with the record.
     */
    void finished(Map record);
}
