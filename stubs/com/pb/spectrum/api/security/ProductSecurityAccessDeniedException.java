package com.pb.spectrum.api.security;

/**
 * Host stand-in: the user lacks a permission.
 */
public class ProductSecurityAccessDeniedException extends ProductSecurityException {
    private static final long serialVersionUID = 1L;

    public ProductSecurityAccessDeniedException(String message) {
        super(message);
    }
}
