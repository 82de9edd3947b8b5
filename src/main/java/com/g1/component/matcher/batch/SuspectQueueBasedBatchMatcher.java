package com.g1.component.matcher.batch;

import com.g1.component.matcher.IBatchMatcher;
import com.g1.component.matcher.IBatchMatcherServices;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Compares each record with the suspects of its group in order and puts it in the collection of
 * the first one it matches. A record that matches none becomes a suspect itself. Every record is
 * finished when the group ends.
 */
public class SuspectQueueBasedBatchMatcher implements IBatchMatcher
{
    private IBatchMatcherServices services;
    private final List<Map> suspects = new ArrayList<Map>();
    private final List<Map> records = new ArrayList<Map>();

    public void setServices(IBatchMatcherServices services)
    {
        this.services = services;
    }

    public void match(Map record)
    {
        records.add(record);
        for (Map suspect : suspects)
        {
            if (services.match(suspect, record))
            {
                services.sameDuplicateCollection(suspect, record);
                return;
            }
        }
        suspects.add(record);
    }

    public boolean holds(Map record)
    {
        return records.contains(record);
    }

    public void finished()
    {
        for (Map record : records)
        {
            services.finished(record);
        }
        records.clear();
        suspects.clear();
    }
}
