/*
 * Builds a LibraryRuntimeImpl for a library type over a fresh LibraryConfiguration. It passes on
 * the store managers and the name compatibility map given through its setters. Every configuration
 * it creates reads base tables below one folder, fixed at construction.
 */
package com.pb.spectrum.matching.tablemgt.runtime.impl;

import com.pb.spectrum.matching.tablemgt.DictionaryNameCompatibilityMap;
import com.pb.spectrum.matching.tablemgt.TableManagementException;
import com.pb.spectrum.matching.tablemgt.config.KeyValuePairConfigurationManager;
import com.pb.spectrum.matching.tablemgt.config.LibraryConfiguration;
import com.pb.spectrum.matching.tablemgt.config.TableOfContentsConfigurationManager;
import com.pb.spectrum.matching.tablemgt.runtime.LibraryRuntime;

import java.io.File;

/**
 * Creates the runtime of a library type from the same base files and user stores as the library
 * configuration manager.
 */
public class LibraryRuntimeFactory {

    private static final String LIBRARY_DIR = "cdqdb/library"; //$NON-NLS-1$

    private final File libraryPath;
    /**
     * All three setters must be called before createLibraryRuntime; otherwise null managers are
     * passed on.
     */
    private TableOfContentsConfigurationManager tableOfContentsConfigurationManager;
    private KeyValuePairConfigurationManager keyValuePairConfigurationManager;
    private DictionaryNameCompatibilityMap dictionaryNameCompatibilityMap;

    public LibraryRuntimeFactory() {
        // The folder is resolved against the system property g1.server.modules.dir. If that
        // property is unset, File's null parent leaves the relative path cdqdb/library, which is
        // resolved against the working directory.
        libraryPath = new File(System.getProperty("g1.server.modules.dir"), LIBRARY_DIR); //$NON-NLS-1$
    }

    public void setTableOfContentsConfigurationManager(TableOfContentsConfigurationManager tableOfContentsConfigurationManager) {
        this.tableOfContentsConfigurationManager = tableOfContentsConfigurationManager;
    }

    public void setKeyValuePairConfigurationManager(KeyValuePairConfigurationManager keyValuePairConfigurationManager) {
        this.keyValuePairConfigurationManager = keyValuePairConfigurationManager;
    }

    public void setDictionaryNameCompatibilityMap(DictionaryNameCompatibilityMap compatMap) {
        this.dictionaryNameCompatibilityMap = compatMap;
    }

    /**
     * Each call builds a new configuration and a new runtime, and the runtime loads every table of
     * the type in its constructor. So the cost grows with table sizes, and nothing is reused
     * between calls. The same compatibility map goes to both objects.
     */
    public LibraryRuntime createLibraryRuntime(String type) throws TableManagementException {
        return new LibraryRuntimeImpl(new LibraryConfiguration(libraryPath, type, dictionaryNameCompatibilityMap,
                                                               keyValuePairConfigurationManager,
                                                               tableOfContentsConfigurationManager),
                                      dictionaryNameCompatibilityMap);
    }
}
