package com.pb.spectrum.matching.tablemgt;

import java.util.Iterator;

/**
 * An iterator over table data that must be closed when the caller is done with it.
 */
public interface CloseableIterator<T> extends Iterator<T>, AutoCloseable {

    @Override
    void close();

    /**
     * Wraps an iterator that holds nothing to release.
     */
    static <T> CloseableIterator<T> of(final Iterator<T> iterator) {
        return new CloseableIterator<T>() {
            public boolean hasNext() {
                return iterator.hasNext();
            }

            public T next() {
                return iterator.next();
            }

            public void close() {
            }
        };
    }
}
