/*
 * Runs the dictionary library manager, its REST front and the runtime manager over two table files
 * written into a temporary folder before the Spring context starts. A LibraryConfiguration built
 * over the context's stores creates and removes user tables directly, and the tests then call the
 * manager's and runtime's update methods themselves. The tests browse and export the base tables,
 * show that a REST import fails with a licence error, layer a user table over a base table, and
 * check that a malformed import stores nothing.
 */
package com.pb.spectrum.matching.library.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pb.spectrum.matching.library.runtime.LibraryRuntimeManagerImpl;
import com.pb.spectrum.matching.tablemgt.DictionaryNameCompatibilityMap;
import com.pb.spectrum.matching.tablemgt.TableManagementException;
import com.pb.spectrum.matching.tablemgt.config.DictionaryConfiguration;
import com.pb.spectrum.matching.tablemgt.config.KeyValuePairConfigurationManager;
import com.pb.spectrum.matching.tablemgt.config.LibraryConfiguration;
import com.pb.spectrum.matching.tablemgt.config.TableOfContentsConfigurationManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.ws.rs.core.StreamingOutput;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class LibraryConfigurationManagerTest {

    private static final String TYPE = "Standardization";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ClassPathXmlApplicationContext context;
    private LibraryConfigurationManager manager;
    private LibraryConfigurationManagerJAXRS rest;
    private LibraryRuntimeManagerImpl runtime;
    private LibraryConfiguration library;

    @Before
    public void setUp() throws Exception {
        File tables = folder.newFolder("cdqdb", "library", TYPE);
        // The first line starts with #, and no expected entry list or export contains it, so it is
        // treated as a comment.
        Files.write(new File(tables, "Names").toPath(), "# names\nBOB=ROBERT\nJIM=JAMES\nJIMMY=JAMES\nLIZ=ELIZABETH\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(tables, "Streets").toPath(), "AVE=AVENUE\nST=STREET\n".getBytes(StandardCharsets.UTF_8));
        // Set before the context is created, so that the beans it builds look for
        // cdqdb/library/Standardization under the temporary folder.
        System.setProperty("g1.server.modules.dir", folder.getRoot().getPath());
        context = new ClassPathXmlApplicationContext("host/host-context.xml", "matching-context.xml");
        manager = context.getBean(LibraryConfigurationManager.class);
        rest = context.getBean(LibraryConfigurationManagerJAXRS.class);
        runtime = context.getBean(LibraryRuntimeManagerImpl.class);
        // the library configuration the manager holds for the type, over the same stores
        library = new LibraryConfiguration(tables.getParentFile(), TYPE, context.getBean(DictionaryNameCompatibilityMap.class),
                                           context.getBean(KeyValuePairConfigurationManager.class),
                                           context.getBean(TableOfContentsConfigurationManager.class));
    }

    @After
    public void tearDown() {
        context.close();
    }

    @Test
    public void browsesBaseTables() throws Exception {
        // Each entry comes out as its key and then its value. The other calls vary only the filter
        // and paging arguments. For example, the third call returns the two J entries, and the
        // last call returns nothing.
        assertEquals(Arrays.asList("BOB", "ROBERT", "JIM", "JAMES", "JIMMY", "JAMES", "LIZ", "ELIZABETH"),
                     strings(rest.getEntries(TYPE, "Names", null, null, "", 0, 0, 0)));
        assertEquals(Arrays.asList("JIMMY", "JAMES"), strings(rest.getEntries(TYPE, "Names", null, "JIM", "", 0, 1, 0)));
        assertEquals(Arrays.asList("JIM", "JAMES", "JIMMY", "JAMES"), strings(rest.getEntries(TYPE, "Names", null, null, "J", 0, 0, 2)));
        assertEquals(Arrays.asList("JIMMY", "JAMES"), strings(rest.getEntries(TYPE, "Names", "J", null, "", 1, 0, 0)));
        assertEquals(Arrays.asList(), strings(rest.getEntries(TYPE, "Names", null, "B", "C", 0, 0, 0)));
        // Base tables have no recorded changes and are absent from listTables, which later lists
        // the user table Mine.
        assertEquals(Arrays.asList(), strings(rest.getChanges(TYPE, "Names")));
        assertEquals(Arrays.asList(), rest.listTables(TYPE));
        // The export starts with a header line giving table and type separated by |, followed by
        // the entries in file order, without the # line.
        assertEquals("Streets|Standardization\nAVE=AVENUE\nST=STREET\n", text(rest.exportTable(TYPE, "Streets")));
        assertEquals("JIMMY", manager.getFirstAndLastEntries(TYPE, "Names", "J").get(1).getKey());
        // Table names come back alphabetically, and later Copy sorts before Names.
        assertEquals(Arrays.asList("Names", "Streets"), manager.listTableNames(TYPE));
        assertEquals("STREET", manager.getEntry(TYPE, "Streets", "ST"));
        assertEquals("ROBERT", runtime.getLibrary(TYPE).lookup("Names", "BOB"));

        // After the compatibility map points OldNames at Names, both the manager and the runtime
        // library resolve the old name.
        context.getBean(DictionaryNameCompatibilityMap.class).setNames(Collections.singletonMap("OldNames", "Names"));
        assertEquals("ROBERT", manager.getEntry(TYPE, "OldNames", "BOB"));
        assertEquals("ROBERT", runtime.getLibrary(TYPE).lookup("OldNames", "BOB"));
    }

    @Test
    public void writesAreRefusedByTheLicence() throws Exception {
        try {
            rest.importTable(true, new ByteArrayInputStream("Mine|Standardization\nA=B\n".getBytes(StandardCharsets.UTF_8)));
            fail();
        } catch (RuntimeException e) {
            // The REST import fails with the stage licence's refusal message, and the unchanged
            // table list shows that nothing was added.
            assertTrue(e.getMessage(), e.getMessage().startsWith("Not licensed"));
        }
        assertEquals(Arrays.asList("Names", "Streets"), manager.listTableNames(TYPE));
    }

    @Test
    public void userTableOverlaysItsBaseAndTheRuntimeFollows() throws Exception {
        // createTable behind its licence check
        DictionaryConfiguration mine = library.createDictionary("Mine", "Names");
        // After the base data of Names is copied in, the runtime already sees base entries such as
        // JIM=JAMES in Mine.
        manager.updateDictionaryWithBaseData(mine, true, "Names");
        assertEquals("JAMES", runtime.getLibrary(TYPE).lookup("Mine", "JIM"));

        // importTable, then removeEntry, behind their licence checks
        manager.loadItems(new BufferedReader(new StringReader("BOB=BOBBY\nNEW=X\n")), mine, true);
        mine.remove("JIM");
        manager.tableDataChanged(mine, false);
        // The merged view: BOB overridden, JIM removed, JIMMY and LIZ taken from the base, and NEW
        // added.
        assertEquals(Arrays.asList("BOB", "BOBBY", "JIMMY", "JAMES", "LIZ", "ELIZABETH", "NEW", "X"),
                     strings(rest.getEntries(TYPE, "Mine", null, null, "", 0, 0, 0)));
        // Changes hold only the three keys that differ from the base, each after a one-character
        // marker, and the removed JIM carries no value.
        assertEquals(Arrays.asList("-", "BOB", "BOBBY", "+", "JIM", "*", "NEW", "X"), strings(rest.getChanges(TYPE, "Mine")));
        assertEquals("BOBBY", runtime.getLibrary(TYPE).lookup("Mine", "BOB"));
        assertNull(runtime.getLibrary(TYPE).lookup("Mine", "JIM"));
        assertEquals(Arrays.asList("Mine"), rest.listTables(TYPE));

        // the export read back as importTable reads it
        BufferedReader export = new BufferedReader(new StringReader(text(rest.exportTable(TYPE, "Mine"))));
        // The header's third field names the base table, and readLine consumes the header so that
        // loadItems reads only entry lines.
        assertEquals("Mine|Standardization|Names", export.readLine());
        DictionaryConfiguration copy = library.createDictionary("Copy", null);
        manager.loadItems(export, copy, true);
        // Copy has no base, and its entries show that the export carries only Mine's own
        // overriding and added entries, not base rows or JIM's removal.
        assertEquals(Arrays.asList("BOB", "BOBBY", "NEW", "X"), strings(rest.getEntries(TYPE, "Copy", null, null, "", 0, 0, 0)));

        // deleteTable behind its licence check
        library.removeDictionary("Mine");
        // The configuration and the runtime are each told of the removal. After both steps,
        // lookups in Mine return null and Copy is still listed.
        runtime.deleteDictionary(TYPE, "Mine");
        assertNull(runtime.getLibrary(TYPE).lookup("Mine", "BOB"));
        assertEquals(Arrays.asList("Copy", "Names", "Streets"), manager.listTableNames(TYPE));
    }

    @Test
    public void malformedLineStoresNothing() throws Exception {
        DictionaryConfiguration mine = library.createDictionary("Mine", null);
        try {
            // The second line has no =, so the load fails, and A from the line before is not
            // stored either.
            manager.loadItems(new BufferedReader(new StringReader("A=1\nB\n")), mine, true);
            fail();
        } catch (TableManagementException expected) {
        }
        assertNull(mine.get("A"));
    }

    private static String text(StreamingOutput output) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        output.write(bytes);
        // Exports are decoded as UTF-8, the same encoding used to write the table files.
        return bytes.toString("UTF-8");
    }

    // reads the length-prefixed strings up to the closing negative length
    private static List<String> strings(StreamingOutput output) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        output.write(bytes);
        // Lengths are little-endian ints and strings are UTF-8, so "BOB" is 03 00 00 00 followed
        // by three bytes. The check after the loop requires the terminating length to be the last
        // four bytes.
        ByteBuffer buffer = ByteBuffer.wrap(bytes.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        List<String> strings = new ArrayList<>();
        for (int length = buffer.getInt(); length >= 0; length = buffer.getInt()) {
            byte[] string = new byte[length];
            buffer.get(string);
            strings.add(new String(string, StandardCharsets.UTF_8));
        }
        assertEquals(0, buffer.remaining());
        return strings;
    }
}
