package com.pb.spectrum.api.security;

import java.io.Serializable;

/**
 * Host stand-in: gives the security id of an element of a filtered collection.
 */
public interface IdRetrievalStrategy {
    Serializable getId(Object element);
}
