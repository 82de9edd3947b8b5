package com.g1.dcg.license;

/**
 * Host stand-in for a server licence: {@link #checkFeature} always refuses. There is no licence
 * here, and nothing (no key, option, setting or class) lets a feature pass.
 */
public class License {
    private final String product;

    License(String product) {
        this.product = product;
    }

    public void checkFeature(String feature) throws LicenseException {
        throw new LicenseException("Feature " + feature + " of " + product + " is not licensed");
    }

    public void close() {
    }
}
