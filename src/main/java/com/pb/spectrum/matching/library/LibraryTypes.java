package com.pb.spectrum.matching.library;

/**
 * The fixed list of library (table) types. Each type keeps its base tables in a folder of its own
 * name.
 */
public final class LibraryTypes {

    public static final LibraryInfo[] LIBRARY_TYPES = {
        new LibraryInfo("Standardization"), //$NON-NLS-1$
        new LibraryInfo("Lookup") //$NON-NLS-1$
    };

    private LibraryTypes() {
    }
}
