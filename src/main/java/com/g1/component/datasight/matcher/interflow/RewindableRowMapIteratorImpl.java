package com.g1.component.datasight.matcher.interflow;

import com.g1.cdq.common.io.sort.RewindableIterator;
import com.g1.dcg.stage.DataMapFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A rewindable iterator over rows. Once marked, it keeps a copy of each row read, made through the
 * DataMapFactory, and hands out a new copy of it after each rewind. So a row changed by its reader
 * is read again as it came in.
 */
public class RewindableRowMapIteratorImpl implements RewindableIterator<Map> {

    private final Iterator iterator;
    private final DataMapFactory mapFactory;
    // Copies of the rows read since the mark; null until the first mark.
    private List<Map> kept = null;
    // Index of the next kept row to read again.
    private int position = 0;

    public RewindableRowMapIteratorImpl(Iterator iterator, DataMapFactory mapFactory) {
        this.iterator = iterator;
        this.mapFactory = mapFactory;
    }

    public boolean hasNext() {
        return (kept != null && position < kept.size()) || iterator.hasNext();
    }

    public Map next() {
        if (kept != null && position < kept.size()) {
            return mapFactory.create(kept.get(position++));
        }
        Map row = (Map) iterator.next();
        if (kept != null) {
            kept.add(mapFactory.create(row));
            position++;
        }
        return row;
    }

    /**
     * Forgets the kept rows already read again; those not yet read again stay, to be read next.
     */
    public void mark() {
        kept = (kept == null) ? new ArrayList<Map>() : new ArrayList<Map>(kept.subList(position, kept.size()));
        position = 0;
    }

    public void rewind() {
        position = 0;
    }

    public void close() {
        kept = null;
    }
}
