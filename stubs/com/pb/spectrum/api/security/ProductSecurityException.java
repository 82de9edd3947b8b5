package com.pb.spectrum.api.security;

/**
 * Host stand-in: a security operation failed.
 */
public class ProductSecurityException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ProductSecurityException(String message) {
        super(message);
    }
}
