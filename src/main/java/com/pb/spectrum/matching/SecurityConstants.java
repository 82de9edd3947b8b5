package com.pb.spectrum.matching;

/**
 * Implemented by the managers that guard their entities with the product security manager.
 */
public interface SecurityConstants {
}
