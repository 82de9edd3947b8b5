package com.g1.dcg.stage;

/**
 * Host stand-in: the run cannot keep resource bundles.
 */
public class ResourceBundlesNotSupportedException extends Exception {
    private static final long serialVersionUID = 1L;

    public ResourceBundlesNotSupportedException(String message) {
        super(message);
    }
}
