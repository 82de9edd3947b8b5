package com.pb.spectrum.matching.tablemgt;

/**
 * A table could not be read or changed.
 */
public class TableManagementException extends Exception {

    private static final long serialVersionUID = 1L;

    public TableManagementException(String message) {
        super(message);
    }

    public TableManagementException(Throwable cause) {
        super(cause);
    }
}
