/*
 * Keeps one LibraryRuntime per library type, created through the injected LibraryRuntimeFactory
 * and stored in a map keyed by type. initialize must run after the factory is set; it builds the
 * map and loads every type listed in LibraryTypes.LIBRARY_TYPES. Lookups through getLibrary reload
 * a listed type that is missing from the map. Refresh and base-data update go through getLibrary,
 * while delete reads the map directly. After destroy the map is null, so any further call fails
 * with NullPointerException. The refresh operation is also exposed over JMX under the declared
 * object name.
 */
package com.pb.spectrum.matching.library.runtime;

import com.pb.spectrum.matching.library.LibraryInfo;
import com.pb.spectrum.matching.library.LibraryTypes;
import com.pb.spectrum.matching.tablemgt.TableManagementException;
import com.pb.spectrum.matching.tablemgt.runtime.LibraryRuntime;
import com.pb.spectrum.matching.tablemgt.runtime.LibraryRuntimeManager;
import com.pb.spectrum.matching.tablemgt.runtime.LibraryRuntimePublisher;
import com.pb.spectrum.matching.tablemgt.runtime.impl.LibraryRuntimeFactory;
import com.pb.spectrum.matching.tablemgt.runtime.impl.LibraryRuntimeImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedOperationParameter;
import org.springframework.jmx.export.annotation.ManagedOperationParameters;
import org.springframework.jmx.export.annotation.ManagedResource;

/**
 * Manages libraries
 */
@ManagedResource(
    objectName = "com.pb.spectrum.matching.runtime:manager=LibraryRuntimeManager",
    description = "Library Runtime Manager"
)
public class LibraryRuntimeManagerImpl
    implements LibraryRuntimeManager, LibraryRuntimePublisher
{
    private static final Log log = LogFactory.getLog(LibraryRuntimeManagerImpl.class);

    /**
     * Guarded by this object's monitor in loadLibrary, getLibrary and deleteDictionary; initialize
     * and destroy replace it without locking.
     */
    private Map<String, LibraryRuntime> libraries;
    private LibraryRuntimeFactory libraryRuntimeFactory;

    public void setLibraryRuntimeFactory(LibraryRuntimeFactory libraryFactory)
    {
        libraryRuntimeFactory = libraryFactory;
    }

    public void initialize()
        throws IOException, TableManagementException
    {
        // A fresh map is created on each initialize, so calling it again discards runtimes that
        // were already loaded.
        libraries = new HashMap<>();

        for (LibraryInfo library : getLibraryTypes())
        {
            loadLibrary(library.getType());
        }
    }

    public void destroy()
    {
        libraries.clear();
        libraries = null;
    }

    private synchronized void loadLibrary(String library)
        throws IOException, TableManagementException
    {
        if (log.isDebugEnabled())
        {
            log.debug("Loading library " + library);
        }

        LibraryRuntime libraryRuntime = libraryRuntimeFactory.createLibraryRuntime(library);
        // Replaces any runtime already stored for the same type.
        libraries.put(library, libraryRuntime);
    }

    @Override
    public synchronized LibraryRuntime getLibrary(String type)
        throws IOException, TableManagementException
    {
        LibraryRuntime library = libraries.get(type);
        // Only types listed in LIBRARY_TYPES are loaded on demand; any other type returns null.
        if ((library == null) && (libraryTypesContains(type)))
        {
            loadLibrary(type);
            library = libraries.get(type);
        }

        return library;
    }

    private List<LibraryInfo> getLibraryTypes()
    {
        // Returns a modifiable copy so the shared static array is not exposed.
        return new ArrayList<>(Arrays.asList(LibraryTypes.LIBRARY_TYPES));
    }

    private boolean libraryTypesContains(String type)
    {
        for (LibraryInfo libraryType : LibraryTypes.LIBRARY_TYPES)
        {
            if (libraryType.getType().equals(type))
            {
                return true;
            }
        }

        return false;
    }

    @ManagedOperation(
        description = "Refresh user dictionary"
    )
    @ManagedOperationParameters({
        @ManagedOperationParameter(name = "libraryType", description = "Library Type"),
        @ManagedOperationParameter(name = "dictionaryName", description = "Name of table/dictionary")
    })
    public void refreshUserDictionary(
        String libraryType,
        String dictionaryName)
        throws IOException, TableManagementException
    {
        log.info("Refreshing user dictionary: " + libraryType + " " + dictionaryName);
        refreshDictionary(libraryType, dictionaryName);
    }

    @Override
    public void refreshDictionary(
        String libraryType,
        String dictionaryName)
        throws IOException, TableManagementException
    {
        if (log.isDebugEnabled())
        {
            log.debug("Refreshing " + libraryType + ": " + dictionaryName);
        }

        // The lookup is synchronized, but the refresh below runs outside the lock, so refreshes of
        // different dictionaries can overlap.
        LibraryRuntime library = getLibrary(libraryType);

        // A failed refresh is logged and passed on to the caller. An unknown type has no library
        // and fails with NullPointerException.
        try
        {
            library.refreshDictionary(dictionaryName);
        }
        catch (Exception e)
        {
            log.error("Unable to refresh dictionary: " + "type=" + libraryType +
                ", name=" + dictionaryName, e);
            // Rethrowing the caught Exception compiles because the try block can only throw
            // IOException, TableManagementException or unchecked exceptions.
            throw e;
        }
    }

    @Override
    public void updateDictionaryWithBaseData(
        String libraryType,
        String dictionaryName,
        String baseTableName)
        throws TableManagementException, IOException
    {
        if (log.isDebugEnabled())
        {
            log.debug("Updating " + libraryType + ": " + dictionaryName);
        }

        LibraryRuntime library = getLibrary(libraryType);

        try
        {
            // A runtime of another class is skipped without error; because instanceof is false for
            // null, an unknown type also does nothing here.
            if (library instanceof LibraryRuntimeImpl)
            {
                ((LibraryRuntimeImpl)library).updateDictionaryWithBaseTable(dictionaryName, baseTableName);
            }
        }
        catch (Exception e)
        {
            log.error("Unable to refresh dictionary: " + "type=" + libraryType +
                ", name=" + dictionaryName, e);
            throw e;
        }
    }

    @Override
    public synchronized void deleteDictionary(
        String libraryType,
        String dictionaryName)
        throws TableManagementException
    {
        // The map is read directly, so a type that is not loaded is ignored rather than being
        // loaded first.
        LibraryRuntime library = libraries.get(libraryType);
        if (library != null)
        {
            if (log.isDebugEnabled())
            {
                log.debug("Removing " + libraryType + ": " + dictionaryName);
            }

            library.removeDictionary(dictionaryName);
        }
    }
}
