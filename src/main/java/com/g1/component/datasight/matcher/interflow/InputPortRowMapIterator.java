package com.g1.component.datasight.matcher.interflow;

import com.g1.component.datasight.common.InputPortIterator;
import com.g1.dcg.stage.InputPort;

/**
 * Iterates over the rows of an input port, as {@link InputPortIterator} does.
 */
public class InputPortRowMapIterator extends InputPortIterator {

    public InputPortRowMapIterator(InputPort inputPort) {
        super(inputPort);
    }
}
