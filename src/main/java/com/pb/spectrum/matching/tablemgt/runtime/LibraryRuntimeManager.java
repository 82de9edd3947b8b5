/*
 * Declares one lookup from a library type to its loaded LibraryRuntime, which may fail with I/O or
 * table errors.
 */
package com.pb.spectrum.matching.tablemgt.runtime;

import com.pb.spectrum.matching.tablemgt.TableManagementException;

import java.io.IOException;

/**
 * Hands out the loaded libraries.
 */
public interface LibraryRuntimeManager {

    LibraryRuntime getLibrary(String type) throws IOException, TableManagementException;
}
