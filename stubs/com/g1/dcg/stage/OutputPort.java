package com.g1.dcg.stage;

/**
 * Host stand-in: an output port of a stage.
 */
public interface OutputPort {
    void write(DataMap row);
}
