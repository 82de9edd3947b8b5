package com.g1.dcg.stage;

/**
 * Host stand-in: an input port of a stage.
 */
public interface InputPort {
    /** The next row, or null at the end of the input. */
    DataMap read();
}
