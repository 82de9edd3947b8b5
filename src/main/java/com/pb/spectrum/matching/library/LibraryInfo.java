package com.pb.spectrum.matching.library;

import java.io.Serializable;

/**
 * Describes one library (table) type. Serializable, since the list of types is a JMX attribute.
 */
public class LibraryInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String type;

    public LibraryInfo(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
