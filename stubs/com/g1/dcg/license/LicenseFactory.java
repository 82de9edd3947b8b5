package com.g1.dcg.license;

/**
 * Host stand-in: hands out licences, each of which refuses every feature.
 */
public class LicenseFactory {
    public License newLicense(String product) throws LicenseException {
        return new License(product);
    }
}
