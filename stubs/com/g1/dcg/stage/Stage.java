package com.g1.dcg.stage;

/**
 * Host stand-in: a dataflow stage, run by the host's dataflow engine.
 */
public interface Stage {
    void execute(StageContext context) throws StageException;
}
