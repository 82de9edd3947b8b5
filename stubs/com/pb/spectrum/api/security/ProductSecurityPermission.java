package com.pb.spectrum.api.security;

/**
 * Host stand-in: the permissions on a controlled entity.
 */
public enum ProductSecurityPermission {
    READ, CREATE, WRITE, DELETE
}
