package com.g1.component.datasight.common;

import com.g1.dcg.stage.InputPort;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Iterates over the rows of an input port until its read gives null. A row is read only when
 * hasNext or next asks for it.
 */
public class InputPortIterator implements Iterator<Map> {
    private final InputPort inputPort;
    private Map next;
    private boolean ended;

    public InputPortIterator(InputPort inputPort) {
        this.inputPort = inputPort;
    }

    public boolean hasNext() {
        if (next == null && !ended) {
            next = inputPort.read();
            ended = (next == null);
        }
        return next != null;
    }

    public Map next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        Map row = next;
        next = null;
        return row;
    }
}
