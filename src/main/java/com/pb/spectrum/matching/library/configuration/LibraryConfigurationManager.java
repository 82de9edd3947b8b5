/*
 * Manages the matching dictionaries (tables), grouped into one library per entry of
 * LibraryTypes.LIBRARY_TYPES, and exposes listing, import, edit, create and delete operations,
 * some of them over JMX. Most public operations follow one path: a license check for writes, a
 * permission check against the security type "Matching.<type> Tables", a lookup of the library and
 * then the dictionary, the change itself, and then tableDataChanged to stamp the last-modified
 * time and have the runtime publisher refresh that dictionary. All setters and then initialize
 * must run before any other call, because initialize builds the libraries map that every lookup
 * reads. destroy closes the libraries and clears the map.
 */
package com.pb.spectrum.matching.library.configuration;

import com.g1.dcg.license.License;
import com.g1.dcg.license.LicenseException;
import com.g1.dcg.license.LicenseFactory;
import com.pb.spectrum.api.security.IdRetrievalStrategy;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.matching.library.LibraryInfo;
import com.pb.spectrum.matching.library.LibraryTypes;
import com.pb.spectrum.matching.tablemgt.CloseableIterator;
import com.pb.spectrum.matching.tablemgt.DictionaryChange;
import com.pb.spectrum.matching.tablemgt.DictionaryEntry;
import com.pb.spectrum.matching.tablemgt.DictionaryNameCompatibilityMap;
import com.pb.spectrum.matching.tablemgt.TableManagementException;
import com.pb.spectrum.matching.tablemgt.config.DictionaryConfiguration;
import com.pb.spectrum.matching.tablemgt.config.KeyValuePairConfigurationManager;
import com.pb.spectrum.matching.tablemgt.config.LibraryConfiguration;
import com.pb.spectrum.matching.tablemgt.config.TableManagementConfigException;
import com.pb.spectrum.matching.tablemgt.config.TableOfContentsConfigurationManager;
import com.pb.spectrum.matching.tablemgt.runtime.LibraryRuntimePublisher;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javolution.util.FastMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedOperationParameter;
import org.springframework.jmx.export.annotation.ManagedOperationParameters;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.transaction.annotation.Transactional;

@ManagedResource(
        objectName = "com.pb.spectrum.matching.config:manager=LibraryConfigurationManager",
        description = "Library Configuration Manager"
)
public class LibraryConfigurationManager {

    /**
     * Prefix and suffix wrap a library type into a security type name; for example, type "X"
     * becomes "Matching.X Tables".
     */
    private static final String LIBRARY_SECURITY_PREFIX = "Matching."; //$NON-NLS-1$
    private static final String LIBRARY_SECURITY_SUFFIX = " Tables";//$NON-NLS-1$

    private static final String LIBRARY_DIR = "cdqdb/library"; //$NON-NLS-1$

    /**
     * The libraries map is null until initialize runs and again after destroy; it is keyed by the
     * LibraryInfo type string.
     */
    private static final Log log = LogFactory.getLog(LibraryConfigurationManager.class);
    private Map<String, LibraryConfiguration> libraries;
    private TableOfContentsConfigurationManager tableOfContentsConfigurationManager;
    private KeyValuePairConfigurationManager keyValuePairConfigurationManager;
    private DictionaryNameCompatibilityMap dictionaryNameCompatibilityMap;
    private LibraryRuntimePublisher libraryRuntimePublisher;
    private ProductSecurityManager productSecurityManager;
    /**
     * Stays null until setLicenseFactory is called, and getLicense dereferences it on every
     * license check.
     */
    private LicenseFactory licenseFactory = null;
    private File libraryPath;

    public LibraryConfigurationManager() {

        // If the property is unset, File(null, child) resolves LIBRARY_DIR as a path relative to
        // the working directory.
        String path = System.getProperty("g1.server.modules.dir"); //$NON-NLS-1$
        libraryPath = new File(path, LIBRARY_DIR);
        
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

    public void setLibraryRuntimePublisher(LibraryRuntimePublisher libraryRuntimePublisher) {
        this.libraryRuntimePublisher = libraryRuntimePublisher;
    }
    
    public void setProductSecurityManager(ProductSecurityManager securityMgr) {
        this.productSecurityManager = securityMgr;
    }

    /**
     * Set the License Factory
     * 
     * @param licenseFactory the license factory to use
     */
    public void setLicenseFactory(LicenseFactory licenseFactory) {

        this.licenseFactory = licenseFactory;
    }
    
    
    /**
     * For every known library type, builds its LibraryConfiguration and registers it with the
     * security manager: first the entity type with read, create, write and delete permissions,
     * then each table name from the base table of contents as a controlled entity. It needs the
     * security manager, the configuration managers and the compatibility map to be set already.
     */
    public void initialize() throws TableManagementException {

        // A shared FastMap lets concurrent callers read the map while it is being filled.
        this.libraries = new FastMap<String, LibraryConfiguration>().shared();
        for (LibraryInfo info : LibraryTypes.LIBRARY_TYPES) {
            LibraryConfiguration library =
                new LibraryConfiguration(this.libraryPath, info.getType(), this.dictionaryNameCompatibilityMap, 
                                         this.keyValuePairConfigurationManager,
                                         this.tableOfContentsConfigurationManager);
            this.libraries.put(info.getType(), library);

            this.productSecurityManager.registerControlledEntityType(createSecurityTypeName(info.getType()),
                                                       new ProductSecurityPermission[] {ProductSecurityPermission.READ,
                                                                                        ProductSecurityPermission.CREATE,
                                                                                        ProductSecurityPermission.WRITE,
                                                                                        ProductSecurityPermission.DELETE});
            // Only base tables are registered here; tables made later are registered by
            // createTable.
            for (String name : library.getBaseDataFactory().getTableOfContents().getEntryNames()) {
                this.productSecurityManager.createControlledEntity(createSecurityTypeName(library.getName()), name);
            }
        }
    }

    /**
     * A failure to close one library is only logged, so the remaining libraries are still closed;
     * afterwards the map is null and initialize must run again before any lookup.
     */
    public void destroy() {

        for (LibraryConfiguration libraryConfig : this.libraries.values()) {
            try {
                libraryConfig.close();
            } catch (TableManagementException e) {
                log.warn("Error closing library " + libraryConfig.getName(), e);
            }
        }
        this.libraries.clear();
        this.libraries = null;
    }


    @ManagedAttribute(description = "List of library types")
    public List<LibraryInfo> getLibraryTypes() {

        // Copies into a new ArrayList so callers get a resizable list that is not backed by the
        // LIBRARY_TYPES array.
        return new ArrayList<>(Arrays.asList(LibraryTypes.LIBRARY_TYPES));
    }

    public CloseableIterator<DictionaryEntry> getEntries(String type,
                                                         String tableName,
                                                         String startsWith,
                                                         int startFrom,
                                                         int numEntries)
        throws TableManagementException {

        // Delegates with an empty jump-to prefix, so only the filter prefix and offset shape the
        // page.
        return getEntries(type, tableName, startsWith, "", startFrom, numEntries); //$NON-NLS-1$
    }

    public CloseableIterator<DictionaryEntry> getEntries(String type,
                                                         String tableName,
                                                         String filterStartsWith,
                                                         String jumpToStartsWith,
                                                         int offset,
                                                         int numEntries) throws TableManagementException {

        // The permission check comes before the lookups, so a denied caller fails even for an
        // unknown type or table; after it passes, unknown types or tables raise
        // IllegalArgumentException unwrapped.
        this.productSecurityManager.checkPermission(tableName, 
                                              createSecurityTypeName(type), 
                                              ProductSecurityPermission.READ);
        LibraryConfiguration library = getNonNullLibrary(type);
        DictionaryConfiguration dict = getNonNullDictionary(library, tableName);

        return dict.listEntries(filterStartsWith, jumpToStartsWith, offset, numEntries);
    }

    /**
     * Unlike getEntries, this returns the whole listing and wraps an unknown type or table into a
     * TableManagementException.
     */
    public CloseableIterator<DictionaryEntry> getUserEntries(String type,
                                                             String tableName)
        throws TableManagementException {
        try {
            this.productSecurityManager.checkPermission(tableName, 
                                            createSecurityTypeName(type), 
                                            ProductSecurityPermission.READ);
            LibraryConfiguration library = getNonNullLibrary(type);
            DictionaryConfiguration dict = getNonNullDictionary(library, tableName);
            return dict.listEntries();
        } catch (IllegalArgumentException e) {
            throw new TableManagementException(e);
        }
    }

    public String getBaseTableName(String type,
                                   String tableName)
        throws TableManagementException {

        this.productSecurityManager.checkPermission(tableName, 
                                        createSecurityTypeName(type), 
                                        ProductSecurityPermission.READ);
        LibraryConfiguration library = getNonNullLibrary(type);
        // Only the library is checked for existence; resolving the base name of the table is left
        // to the library.
        return library.getBaseDictionaryName(tableName);
    }

    /**
     * Reads a binary stream of length-prefixed key and value strings and writes it to an existing
     * table in batches of up to 1000 pairs; force decides whether existing keys are overwritten.
     * The dictionary is refreshed once, after the last batch.
     */
    public void importEntries(String type,
                              String tableName,
                              boolean force,
                              InputStream input)
        throws IOException, TableManagementException {

        checkLicense();

        this.productSecurityManager.checkPermission(tableName, 
                                        createSecurityTypeName(type), 
                                        ProductSecurityPermission.WRITE);
        LibraryConfiguration library = getNonNullLibrary(type);
        DictionaryConfiguration dict = getNonNullDictionary(library, tableName);

        // try-with-resources closes the wrapped input when the import ends or fails.
        try (DataInputStream inputStream = new DataInputStream(new BufferedInputStream(input))) {
            boolean endOfFile = false;
            while (!endOfFile) {
                endOfFile = importBatch(force, dict, inputStream);
            }
            tableDataChanged(dict, false);
        }
    }

    /**
     * Returns true once readString signals end of stream, either by a real end or by a negative
     * length. The finally block persists what was read even when reading stops early, so a final
     * partial batch is kept. For example, 2500 pairs give batches of 1000, 1000 and 500, and the
     * third call returns true.
     */
    private boolean importBatch(boolean force, DictionaryConfiguration dict, DataInputStream inputStream)
            throws IOException, TableManagementConfigException {
        boolean endOfFile = false;
        // Within one batch a repeated key keeps only its last value, because HashMap.put replaces
        // the earlier one.
        Map<String, String> entries = new HashMap<>(1000);

        try {
            for (int x = 0; x < 1000; x++) {
                String key = readString(inputStream);
                String value = readString(inputStream);
                // If the stream ends after a key but before its value, that key is dropped, since
                // put is never reached.
                entries.put(key, value);
            }
        } catch (EOFException expected) {
            endOfFile = true;
            inputStream.close();
        } finally {
            log.debug("Persisting batch. Size = " + entries.size());
            persistBatch(entries, dict, force);
        }
        return endOfFile;
    }

    @Transactional
    protected void persistBatch(Map<String,String> entries, DictionaryConfiguration dictionary, boolean force) throws TableManagementConfigException {
        for (Map.Entry<String,String> entry : entries.entrySet()) {
            if (!force && dictionary.get(entry.getKey()) != null) {
                continue;
            }
            dictionary.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Reads key=value text lines into the table, creating the table without a base if it does not
     * exist. Loading runs with force=true, so imported values replace existing ones.
     */
    public void importUserEntries(String libraryType,
                                  String tableName,
                                  InputStream inputStream)
        throws TableManagementException, IOException {
        checkLicense();

        this.productSecurityManager.checkPermission(tableName, 
                                        createSecurityTypeName(libraryType), 
                                        ProductSecurityPermission.WRITE);
        LibraryConfiguration library = getNonNullLibrary(libraryType);
        DictionaryConfiguration dict = getOrCreateDictionary(library, tableName);
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        loadItems(reader, dict, true);
        tableDataChanged(dict, false);
    }

    /**
     * The first line must be a header "name|type" or "name|type|base", and the rest are key=value
     * lines handed to the private importTable. For example, "Cities|T" gives two tokens and names
     * no base table.
     */
    public void importTable(InputStream inputStream, boolean force)
            throws TableManagementException {

        checkLicense();

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String header = reader.readLine();

            // split drops trailing empty tokens, so a header "A|B|" gives two tokens and is read
            // as having no base table.
            String[] tokens = header.split("[|]"); //$NON-NLS-1$

            String tableName;
            String type;
            String baseTableName = null;

            switch (tokens.length) {
                case 2:
                    tableName = tokens[0];
                    type = tokens[1];
                    break;
                case 3:
                    tableName = tokens[0];
                    type = tokens[1];
                    baseTableName = tokens[2];
                    break;
                default:
                    throw new TableManagementException("Invalid number of header columns [" + tokens.length + //$NON-NLS-1$
                            "]. Expected:  <Table Name>|<Table Type> or <Table Name>|<Table Type>|<Base Table Name>"); //$NON-NLS-1$
            }

            importTable(type, tableName, baseTableName, reader, force);
        } catch (IOException e) {
            throw new TableManagementException(e);
        }
    }

    /**
     * WRITE is checked on the table name first; if the table is missing, getOrCreateDictionary
     * goes through createTable, which checks CREATE and the license again.
     */
    private void importTable(String type,
                                String tableName,
                                String baseTableName,
                                BufferedReader reader,
                                boolean force)
        throws TableManagementException {

        this.productSecurityManager.checkPermission(tableName, createSecurityTypeName(type), ProductSecurityPermission.WRITE);

        try {
            DictionaryConfiguration dictionary = getOrCreateDictionary(type, tableName, baseTableName);
            loadItems(reader, dictionary, force);

            tableDataChanged(dictionary, false);
        } catch (IOException e) {
            throw new TableManagementException(e);
        }
    }

    @Transactional
    protected void loadItems(BufferedReader reader, DictionaryConfiguration dict, boolean force)
            throws TableManagementException, IOException {
        try {
            Map<String, String> items = loadItems(reader);
            for (String key : items.keySet()) {
                if (!force && dict.get(key) != null) {
                    continue;
                }
                dict.put(key, items.get(key));
            }
        } catch (RuntimeException | IOException e) {
            throw new TableManagementException(e);
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    @Transactional
    public void processEntries(String type, String tableName, InputStream input)
            throws IOException, TableManagementException {
        checkLicense();

        this.productSecurityManager.checkPermission(tableName, createSecurityTypeName(type), ProductSecurityPermission.WRITE);
        LibraryConfiguration library = getNonNullLibrary(type);
        DictionaryConfiguration dict = getNonNullDictionary(library, tableName);
        DataInputStream inputStream = new DataInputStream(input);
        try {
            try {
                while (true) {
                    String operationType = readString(inputStream);
                    String key = readString(inputStream);
                    switch (operationType) {
                        case "+": //$NON-NLS-1$
                            dict.remove(key);
                            break;
                        case "-": //$NON-NLS-1$
                        case "*": //$NON-NLS-1$
                            String value = readString(inputStream);
                            dict.put(key, value);
                            break;
                        default:
                            // An unknown operation code ends processing with an IOException, and
                            // the records already applied stay applied.
                            throw new IOException("Unexpected Operation Code Value: " + operationType); //$NON-NLS-1$
                    }
                }

            } catch (EOFException e) {
                // The refresh is published only after a clean end of stream, so a failure part-way
                // skips tableDataChanged for the records applied before it.
                tableDataChanged(dict,false);
            }
        } catch (RuntimeException | IOException | TableManagementConfigException e) {
            // The input is closed only on failure; after a normal end of stream it is left open
            // for the caller.
            input.close();
            throw e;
        }
    }

    public CloseableIterator<DictionaryChange> getChanges(String type,
                                                          String tableName)
        throws TableManagementException {

        this.productSecurityManager.checkPermission(tableName, createSecurityTypeName(type), ProductSecurityPermission.READ);
        LibraryConfiguration library = getNonNullLibrary(type);
        DictionaryConfiguration dict = getNonNullDictionary(library, tableName);
        // The change iterator is returned without being closed here.
        return dict.listChanges();
    }


    @ManagedOperation(description = "List tables/dictionary names")
    @ManagedOperationParameters(
        @ManagedOperationParameter(name = "libraryType", description = "Library Type")
    )
    public List<String> listTableNames(String type) throws TableManagementConfigException {

        LibraryConfiguration library = getNonNullLibrary(type);
        if (library == null) {
            throw new IllegalArgumentException("Unknown library type [" + type + "]"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        List<String> tableNames = library.getDictionaryNames();
        
        this.productSecurityManager.filterCollection(tableNames, createSecurityTypeName(type), ProductSecurityPermission.READ,
                                                     (IdRetrievalStrategy & Serializable) obj -> (Serializable)obj);
        
        return tableNames;
    }

    /**
     * Unlike listTableNames, the names are returned without any permission filtering.
     */
    public List<String> listUserDefinedTableNames(String type) throws TableManagementConfigException {

        LibraryConfiguration library = getNonNullLibrary(type);
        if (library == null) {
            throw new IllegalArgumentException("Unknown library type [" + type + "]"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return library.getUserDefinedDictionaryNames();
    }

    /**
     * The READ check runs only when the table exists, so asking about a missing table returns
     * false without a permission check.
     */
    public boolean isExistingTable(String type, String table) throws TableManagementConfigException {

        LibraryConfiguration library = getNonNullLibrary(type);
        if (library.dictionaryExists(table)) {
            this.productSecurityManager.checkPermission(table, createSecurityTypeName(type), ProductSecurityPermission.READ);
        } 
        return library.dictionaryExists(table);
    }

    /**
     * Returns true only when the value was written. A write happens when force is set or the key
     * is absent, and only then is the dictionary refreshed; for example, force=false with an
     * existing key returns false and publishes nothing.
     */
    public boolean addEntry(String type,
                            String table,
                            String key,
                            String value,
                            boolean force)
        throws TableManagementException {

        checkLicense();

        this.productSecurityManager.checkPermission(table, createSecurityTypeName(type), ProductSecurityPermission.WRITE);
        boolean added = false;
        LibraryConfiguration library = getNonNullLibrary(type);

        if (log.isDebugEnabled()) {
            log.debug("adding entry to table[" + table + "] " + key + "=" + value); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }

        DictionaryConfiguration dict = getNonNullDictionary(library, table);
        if (force || dict.get(key) == null) {
            dict.put(key, value);
            added = true;
            tableDataChanged(dict, false);
        }

        return added;
    }

    /**
     * Converts the entries from the table layer into library-level DictionaryEntry objects and
     * skips null slots, so the result can hold fewer entries than the dictionary returned.
     */
    public List<com.pb.spectrum.matching.library.DictionaryEntry> getFirstAndLastEntries(String libraryType,
                                                                                         String tableName,
                                                                                         String filterStartsWith)
        throws TableManagementException {
        
        this.productSecurityManager.checkPermission(tableName, createSecurityTypeName(libraryType), ProductSecurityPermission.READ);
        LibraryConfiguration library = getNonNullLibrary(libraryType);
        DictionaryConfiguration dictionary = getNonNullDictionary(library, tableName);
        List<DictionaryEntry> firstAndLastEntries = dictionary.getFirstAndLastEntries(filterStartsWith);

        List<com.pb.spectrum.matching.library.DictionaryEntry> dictionaryEntries = new ArrayList<>(2);
        for (DictionaryEntry dictionaryEntry : firstAndLastEntries) {
            if (dictionaryEntry != null) {
                dictionaryEntries.add(new com.pb.spectrum.matching.library.DictionaryEntry(dictionaryEntry.key,
                                                                                           dictionaryEntry.value));
            }
        }
        return dictionaryEntries;
    }

    /**
     * Acts as a rename when the keys differ: the old key is removed and the new pair is put. For
     * example, oldKey "a" and newKey "b" remove "a" and add "b" with newValue. When the keys are
     * equal, only the value is overwritten.
     */
    public void updateEntry(String type,
                            String table,
                            String oldKey,
                            String newKey,
                            String newValue)
        throws TableManagementException {

        checkLicense();

        this.productSecurityManager.checkPermission(table, createSecurityTypeName(type), ProductSecurityPermission.WRITE);
        LibraryConfiguration library = getNonNullLibrary(type);

        if (log.isDebugEnabled()) {
            log.debug(
                "updating entry in table[" + table + "] oldKey[" + oldKey + "] to " + newKey + "=" + newValue); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }

        DictionaryConfiguration dict = getNonNullDictionary(library, table);
        if (!oldKey.equals(newKey)) {
            dict.remove(oldKey);
        }

        dict.put(newKey, newValue);
        tableDataChanged(dict, false);
    }

    public void removeEntry(String type,
                            String table,
                            String key) throws TableManagementException {
        checkLicense();

        this.productSecurityManager.checkPermission(table, createSecurityTypeName(type), ProductSecurityPermission.WRITE);
        LibraryConfiguration library = getNonNullLibrary(type);

        if (log.isDebugEnabled()) {
            log.debug("removing entry from table[" + table + "] " + key); //$NON-NLS-1$ //$NON-NLS-2$
        }

        DictionaryConfiguration dict = getNonNullDictionary(library, table);
        // The refresh follows even when the key was absent.
        dict.remove(key);
        tableDataChanged(dict, false);
    }

    @ManagedOperation(description = "Get lookup value")
    @ManagedOperationParameters({
        @ManagedOperationParameter(name = "libraryType", description = "Library Type"),
        @ManagedOperationParameter(name = "tableName", description = "Name of table/dictionary"),
        @ManagedOperationParameter(name = "key", description = "Lookup key")
    })
    public String getEntry(String type,
                           String table,
                           String key)
        throws TableManagementException {

        this.productSecurityManager.checkPermission(table, createSecurityTypeName(type), ProductSecurityPermission.READ);
        return getNonNullDictionary(getNonNullLibrary(type), table).get(key);
    }

    /**
     * Requires CREATE on the new name and, when a base is given, READ on the base. A table with a
     * base is filled through the publisher's updateDictionaryWithBaseData; one without a base is
     * just published. Both paths pass newTable=true, so no last-modified stamp is written.
     */
    public DictionaryConfiguration createTable(String type,
                                               String name,
                                               String baseName)
        throws TableManagementException, IOException {

        checkLicense();

        this.productSecurityManager.checkPermission(name, createSecurityTypeName(type), ProductSecurityPermission.CREATE);
        if (baseName != null) {
            this.productSecurityManager.checkPermission(baseName, createSecurityTypeName(type), ProductSecurityPermission.READ);
        }
        
        LibraryConfiguration library = getNonNullLibrary(type);
        DictionaryConfiguration newDictionary = library.createDictionary(name, baseName);
        if (baseName != null) {
            updateDictionaryWithBaseData(newDictionary, true, baseName);
        } else {
            tableDataChanged(newDictionary, true);
        }

        // The table is registered as a controlled entity only after creation succeeds, so a failed
        // create leaves no entity behind.
        this.productSecurityManager.createControlledEntity(createSecurityTypeName(type), name);
        
        return newDictionary;
    }

    @Transactional
    public void deleteTable(String type,
                            String name)
        throws TableManagementException, IOException {

        checkLicense();

        this.productSecurityManager.checkPermission(name, createSecurityTypeName(type), ProductSecurityPermission.DELETE);

        LibraryConfiguration library = getNonNullLibrary(type);
        library.removeDictionary(name);
        this.productSecurityManager.deleteControlledEntity(createSecurityTypeName(type), name);
        this.libraryRuntimePublisher.deleteDictionary(type, name);
    }

	/**
	 * A missing feature gives false instead of an exception, but a failure to create the license
	 * still throws from getLicense; the license is closed in every case.
	 */
	public boolean isLicensed() {
		
		License license = getLicense();
		try {
			license.checkFeature("DNM");
			return true;
		} catch (LicenseException e) {
			return false;
		} finally {
			license.close();
		}
	}
    /**
     * Skips lines that start with "#" after trimming and requires exactly one "=" in every other
     * line. Because split uses limit -1, "k=" gives the value "" while "a=b=c" gives three tokens
     * and is rejected. A blank line splits to one token and is rejected as well. A repeated key
     * keeps its last value, and a null reader gives an empty map.
     */
    private Map<String, String> loadItems(BufferedReader reader)
        throws IOException {
        Map<String, String> items = new HashMap<>();
        if (reader != null) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.startsWith("#")) { //$NON-NLS-1$
                    String[] tokens = line.split("[=]", -1); //$NON-NLS-1$

                    if (tokens.length != 2) {
                        throw new IllegalStateException("Parameters must be in the form: key=value [" + line + "]"); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    items.put(tokens[0], tokens[1]);
                }
            }
        }
        return items;
    }

    // Reads a string prefixed by its little-endian 4-byte length; a negative length marks the end.
    private String readString(DataInputStream input)
            throws IOException {
        // readFully throws EOFException when fewer than 4 bytes remain, which the callers treat as
        // the normal end of input.
        byte[] lenBytes = new byte[4];
        input.readFully(lenBytes);
        ByteBuffer bb = ByteBuffer.wrap(lenBytes);
        // The length is read as little-endian; for example, the bytes 05 00 00 00 give 5.
        bb.order(ByteOrder.LITTLE_ENDIAN);
        int length = bb.getInt();
        if (length < 0) {
            throw new EOFException();
        }
        String value;
        if (length > 0) {
            // The buffer is capped at 8192 bytes, so a large declared length is read in pieces and
            // is not allocated in one go.
            byte[] chunk = new byte[Math.min(length, 8192)];
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);
            int remaining = length;
            while (remaining > 0) {
                // read may return fewer bytes than asked for, so the loop counts down remaining
                // until the whole declared length has arrived.
                int read = input.read(chunk, 0, Math.min(remaining, chunk.length));
                if (read < 0) {
                    throw new EOFException();
                }
                buffer.write(chunk, 0, read);
                remaining -= read;
            }
            // The bytes are decoded as UTF-8, so length counts bytes, not characters.
            value = buffer.toString("UTF-8"); //$NON-NLS-1$
        } else {
            value = ""; //$NON-NLS-1$
        }
        return value;
    }

    /**
     * Throws an unchecked RuntimeException, so the write methods can call it without declaring a
     * license exception, and the license is closed whether or not the check passes.
     */
    private void checkLicense() {
		License license = getLicense();
		
		try {
			license.checkFeature("DNM"); //$NON-NLS-1$
		} catch (LicenseException e) {
			throw new RuntimeException("Not licensed for Data Normalization Module: " + e.getMessage(), e); //$NON-NLS-1$
		}
		finally{
			license.close();
		}
    }

    /**
     * Each call creates a new license object, and callers must close it, as checkLicense and
     * isLicensed do in their finally blocks.
     */
    private License getLicense() {
        try {
            License license = this.licenseFactory.newLicense("CDQ");
            return license;
        } catch (LicenseException e) {
            throw new RuntimeException("Unable to create new license for Data Normalization Module: " + e.getMessage(), e);
        }
    }


    /**
     * Converts a map miss into IllegalArgumentException, which most public callers let propagate
     * unwrapped.
     */
    private LibraryConfiguration getNonNullLibrary(String type)
    {
        LibraryConfiguration library = this.libraries.get(type);
        if (library == null) {
            throw new IllegalArgumentException("No library of type " + type + " found");
        }

        return library;
    }

    /**
     * Checks existence first so that an unknown name raises IllegalArgumentException naming both
     * the table and the library type.
     */
    private DictionaryConfiguration getNonNullDictionary(LibraryConfiguration library,
                                                         String name)
        throws TableManagementException {

        if (!library.dictionaryExists(name)) {
            throw new IllegalArgumentException("Unknown table name=" + name + " for type=" + library.getName());
        }
        return library.getDictionary(name);
    }

    private DictionaryConfiguration getOrCreateDictionary(LibraryConfiguration library, String tableName)
            throws TableManagementException, IOException {

        return getOrCreateDictionary(library, tableName, null);
    }

    private DictionaryConfiguration getOrCreateDictionary(String type, String tableName, String baseTableName)
            throws TableManagementException, IOException {

        LibraryConfiguration library = getNonNullLibrary(type);

        return getOrCreateDictionary(library, tableName, baseTableName);
    }

    /**
     * A missing table is made through createTable, which checks the license and CREATE permission,
     * publishes the table and registers it with security; an existing table is returned as is, and
     * baseTableName is then ignored.
     */
    private DictionaryConfiguration getOrCreateDictionary(LibraryConfiguration library,
                                                          String tableName,
                                                          String baseTableName)
        throws TableManagementException, IOException {

        DictionaryConfiguration dict;
        if (!library.dictionaryExists(tableName)) {
            dict = createTable(library.getName(), tableName, baseTableName);
        } else {
            dict = library.getDictionary(tableName);
        }
        return dict;
    }

    @Transactional
    protected void tableDataChanged(DictionaryConfiguration dictionary, boolean newTable)
            throws TableManagementException {

        try {
            if (!newTable) {
                dictionary.getLibrary().updateLastModified(dictionary.getName());
            }
            this.libraryRuntimePublisher.refreshDictionary(dictionary.getLibrary().getName(), dictionary.getName());
        } catch (IOException e) {
            throw new TableManagementConfigException(e);
        }
    }

    /**
     * Applies the same last-modified rule as tableDataChanged, then asks the publisher to fill the
     * dictionary from the named base table.
     */
    protected void updateDictionaryWithBaseData(DictionaryConfiguration dictionary, boolean newTable,
                                                String baseTableName)
        throws TableManagementException, IOException {

        if (!newTable) {
            dictionary.getLibrary().updateLastModified(dictionary.getName());
        }
        this.libraryRuntimePublisher.updateDictionaryWithBaseData(dictionary.getLibrary().getName(), dictionary.getName(),
                                                                  baseTableName);
            
    }

    /**
     * Builds the security type name used in every permission check and entity registration.
     */
    private String createSecurityTypeName(String tableType) {

        return LIBRARY_SECURITY_PREFIX + tableType + LIBRARY_SECURITY_SUFFIX;
    }
}
