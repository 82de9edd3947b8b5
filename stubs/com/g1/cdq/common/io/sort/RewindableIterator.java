package com.g1.cdq.common.io.sort;

import java.util.Iterator;

/**
 * Host stand-in: an iterator over rows that can be walked again.
 */
public interface RewindableIterator<E> extends Iterator<E> {
    void close();
}
