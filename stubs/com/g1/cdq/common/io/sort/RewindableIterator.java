package com.g1.cdq.common.io.sort;

import java.util.Iterator;

/**
 * Host stand-in: an iterator over rows that can be walked again.
 */
public interface RewindableIterator<E> extends Iterator<E> {
    /** Sets the place that rewind goes back to: the next row to be read. */
    void mark();

    /** Goes back to the mark, so the rows read since then are read again. */
    void rewind();

    void close();
}
