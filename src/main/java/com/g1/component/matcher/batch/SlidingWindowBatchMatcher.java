package com.g1.component.matcher.batch;

import com.g1.component.matcher.IBatchMatcher;
import com.g1.component.matcher.IBatchMatcherServices;

import java.util.LinkedList;
import java.util.Map;

/**
 * Compares each record with the records before it in a window of the given size (the record and
 * the size - 1 before it), skipping those already in its collection; a match puts it into the
 * earlier record's collection. A record leaving the window is finished; the rest when the group ends.
 */
public class SlidingWindowBatchMatcher implements IBatchMatcher
{
    private final int size;
    private final LinkedList<Map> window = new LinkedList<Map>();
    private IBatchMatcherServices services;

    public SlidingWindowBatchMatcher(int size)
    {
        this.size = size;
    }

    public void setServices(IBatchMatcherServices services)
    {
        this.services = services;
    }

    public void match(Map record)
    {
        for (Map earlier : window)
        {
            // A record is not compared again with the records of the collection it is already in.
            Object handle = services.getCollectionHandle(record);
            if (handle != null && handle.equals(services.getCollectionHandle(earlier)))
            {
                continue;
            }
            if (services.match(earlier, record))
            {
                services.sameDuplicateCollection(earlier, record);
            }
        }
        window.addLast(record);
        if (window.size() >= size)
        {
            services.finished(window.removeFirst());
        }
    }

    public boolean holds(Map record)
    {
        return window.contains(record);
    }

    public void finished()
    {
        while (!window.isEmpty())
        {
            services.finished(window.removeFirst());
        }
    }
}
