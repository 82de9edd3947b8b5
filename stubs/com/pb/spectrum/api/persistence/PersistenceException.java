/*
 * Unchecked; callers need not declare it.
 */
package com.pb.spectrum.api.persistence;

/**
 * Host stand-in: a store operation failed.
 */
public class PersistenceException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public PersistenceException(String message) {
        super(message);
    }

    public PersistenceException(Throwable cause) {
        super(cause);
    }

    public PersistenceException(String message, Throwable cause) {
        super(message, cause);
    }
}
