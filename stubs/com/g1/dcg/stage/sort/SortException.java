package com.g1.dcg.stage.sort;

/**
 * Host stand-in: a sort failed.
 */
public class SortException extends Exception {
    private static final long serialVersionUID = 1L;
}
