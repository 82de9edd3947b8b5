/*
 * Declares the notices that a table edit sends so the loaded libraries of a type follow it. Each
 * notice names the library type and the table, and one also names a base table.
 */
package com.pb.spectrum.matching.tablemgt.runtime;

import com.pb.spectrum.matching.tablemgt.TableManagementException;

import java.io.IOException;

/**
 * Told of table changes, so that the loaded libraries follow them.
 */
public interface LibraryRuntimePublisher {

    void refreshDictionary(String libraryType, String dictionaryName) throws IOException, TableManagementException;

    void updateDictionaryWithBaseData(String libraryType, String dictionaryName, String baseTableName)
        throws TableManagementException, IOException;

    void deleteDictionary(String libraryType, String dictionaryName) throws TableManagementException;
}
