package com.g1.dcg.license;

/**
 * Host stand-in: a licence refused or could not be read.
 */
public class LicenseException extends Exception {
    private static final long serialVersionUID = 1L;

    public LicenseException(String message) {
        super(message);
    }
}
