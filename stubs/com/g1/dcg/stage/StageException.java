package com.g1.dcg.stage;

/**
 * Host stand-in: a stage run failed.
 */
public class StageException extends Exception {
    private static final long serialVersionUID = 1L;

    public StageException(String message) {
        super(message);
    }

    public StageException(Throwable cause) {
        super(cause);
    }
}
