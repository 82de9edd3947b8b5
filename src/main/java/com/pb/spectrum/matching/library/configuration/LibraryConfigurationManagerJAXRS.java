/*
 * Exposes a library's dictionary tables over HTTP by turning each request into a call on the
 * injected LibraryConfigurationManager, so setLibraryConfigurationManager must be called before
 * any request is served. The entry and change endpoints URL-decode the table path segment and let
 * TableManagementException propagate. The /table endpoints catch it and rethrow it as
 * WebApplicationException. Read endpoints do not build a response body themselves; they hand the
 * manager's CloseableIterator to a StreamingOutput streamer, which consumes it when the response
 * is written.
 */
package com.pb.spectrum.matching.library.configuration;

import com.g1.dcg.manager.Manager;
import com.pb.spectrum.matching.tablemgt.CloseableIterator;
import com.pb.spectrum.matching.tablemgt.DictionaryChange;
import com.pb.spectrum.matching.tablemgt.DictionaryEntry;
import com.pb.spectrum.matching.tablemgt.TableManagementException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collection;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

/**
 * Manages dictionaries
 */
@Manager
@Path("/LibraryConfigurationManager")
public class LibraryConfigurationManagerJAXRS
{
    /**
     * Held by reference and used by every endpoint; it is null until the setter runs, so a request
     * served before injection fails with NullPointerException.
     */
    private LibraryConfigurationManager libraryConfigurationManager;

    public void setLibraryConfigurationManager(
        LibraryConfigurationManager configMgr)
    {
        libraryConfigurationManager = configMgr;
    }

    @GET
    @Path("/Entries/{type}/{table}")
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    public StreamingOutput getEntries(
        @PathParam("type")
        String type,
        @PathParam("table")
        String tableName,
        @QueryParam("startsWith")
        String startsWith,
        @QueryParam("filterStartsWith")
        String filterStartsWith,
        @QueryParam("jumpToStartsWith")
        @DefaultValue("")
        String jumpToStartsWith,
        @QueryParam("startFrom")
        @DefaultValue("0")
        int startFrom,
        @QueryParam("offset")
        @DefaultValue("0")
        int offset,
        @QueryParam("numEntries")
        @DefaultValue("0")
        int numEntries)
        throws TableManagementException, UnsupportedEncodingException
    {
        // Decoding happens before the parameter checks, so a malformed name fails even for a
        // request that would be rejected below.
        String decodeTableName = URLDecoder.decode(tableName, "UTF-8");

        // Paging is by either a skip count (offset) or a start position (startFrom), never both;
        // for example offset=3 with startFrom=2 is rejected.
        if (offset != 0 && startFrom != 0)
        {
            throw new IllegalArgumentException("Only one of offset and startFrom can be non-zero");
        }

        // jumpToStartsWith defaults to "", so the empty string counts as absent here;
        // startsWith="a" with filterStartsWith="b" is rejected, while startsWith="a" alone passes.
        if (startsWith != null && (filterStartsWith != null || !"".equals(jumpToStartsWith)))
        {
            throw new IllegalArgumentException("Only one of startsWith and (filterStartsWith or jumpToStartsWith) "
                + "can be non-null");
        }

        // Browse mode is chosen only when neither startsWith nor startFrom is given;
        // startsWith="ab" or startFrom=5 sends the request to the prefix/position overload
        // instead.
        if (startsWith == null && startFrom == 0)
        {
            // the boundary markers \uFFFD and \u00FF mean there is no position to jump to
            String jumpTo = (("\uFFFD".equals(jumpToStartsWith)) || ("\u00FF".equals(jumpToStartsWith))) ? null :
                jumpToStartsWith;

            CloseableIterator<DictionaryEntry> browser =
                libraryConfigurationManager
                    .getEntries(
                        type,
                        decodeTableName,
                        filterStartsWith,
                        jumpTo,
                        offset,
                        numEntries
                    );
            // The streamer receives the same entry count and the filter prefix that were used to
            // open the iterator.
            return new DictionaryEntryStreamer(browser, numEntries, filterStartsWith);
        }
        else
        {
            // This overload takes startFrom but not offset; the earlier check guarantees offset is
            // 0 whenever startFrom is non-zero, so nothing is dropped.
            CloseableIterator<DictionaryEntry> browser = libraryConfigurationManager.getEntries(
                type,
                decodeTableName,
                startsWith,
                startFrom,
                numEntries
            );
            return new DictionaryEntryStreamer(browser, numEntries, startsWith);
        }
    }

    @POST
    @Path("/Entries/{type}/{table}")
    @Consumes(MediaType.APPLICATION_OCTET_STREAM)
    public void importEntries(
        @PathParam("type") String type,
        @PathParam("table") String tableName,
        @QueryParam("force") @DefaultValue("false") boolean force,
        InputStream input)
        throws IOException, TableManagementException
    {
        // The force flag and the raw request stream are passed on unread, so parsing of the body
        // is left entirely to the manager.
        String decodeTableName = URLDecoder.decode(tableName, "UTF-8");
        libraryConfigurationManager.importEntries(type, decodeTableName, force, input);
    }

    @POST
    @Path("/Changes/{type}/{table}")
    @Consumes(MediaType.APPLICATION_OCTET_STREAM)
    public void processEntries(
        @PathParam("type") String type,
        @PathParam("table") String tableName,
        InputStream input)
        throws IOException, TableManagementException
    {
        String decodeTableName = URLDecoder.decode(tableName, "UTF-8");
        libraryConfigurationManager.processEntries(type, decodeTableName, input);
    }

    @GET
    @Path("/Changes/{type}/{table}")
    public StreamingOutput getChanges(@PathParam("type") String type, @PathParam("table") String tableName)
        throws TableManagementException, UnsupportedEncodingException
    {
        String decodeTableName = URLDecoder.decode(tableName, "UTF-8");
        // The change iterator is opened here, before any output is written, so a lookup failure
        // surfaces as an exception rather than a partial body.
        CloseableIterator<DictionaryChange> browser = libraryConfigurationManager.getChanges(type, decodeTableName);
        return new DictionaryChangeStreamer(browser, 0L, "");
    }

    @POST
    @Path("/table")
    @Consumes(MediaType.APPLICATION_OCTET_STREAM)
    public Response importTable(
        @QueryParam("overwrite") @DefaultValue("true")
            boolean overwrite,
        InputStream input)
    {
        try
        {
            // The whole table, including its name, comes from the request body, so this path has
            // no table segment to decode; overwrite defaults to true when omitted.
            libraryConfigurationManager.importTable(input, overwrite);
            return Response.ok().build();
        }
        catch (TableManagementException e)
        {
            // A WebApplicationException built from a cause alone carries HTTP status 500.
            throw new WebApplicationException(e);
        }
    }

    @GET
    @Path("/table/{type}")
    @Produces(MediaType.APPLICATION_JSON)
    public Collection<String> listTables(@PathParam("type") String type)
    {
        try
        {
            // The returned collection is serialised as the JSON body.
            return libraryConfigurationManager.listUserDefinedTableNames(type);
        }
        catch (TableManagementException e)
        {
            throw new WebApplicationException(e);
        }
    }

    /**
     * Exports the user entries of a table, together with its base table name, as a stream.
     *
     * @param type table type
     * @param tableName name of table
     * @return Returns a table export stream.
     */
    @GET
    @Path("/table/{type}/{table: .+}")
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    public StreamingOutput exportTable(
        @PathParam("type") String type,
        @PathParam("table") String tableName)
    {
        try
        {
            // The base table name is looked up first; if that lookup or the entry lookup throws,
            // no stream is created and the request fails with status 500.
            String baseTableName = libraryConfigurationManager.getBaseTableName(type, tableName);
            CloseableIterator<DictionaryEntry> iterator = libraryConfigurationManager.getUserEntries(type, tableName);
            return new TableExportStreamer(iterator, type, tableName, baseTableName);
        }
        catch (TableManagementException e)
        {
            throw new WebApplicationException(e);
        }
    }

    /**
     * Takes a name of a table (returned by listTables) and removes it from
     * the library.
     *
     * @param type table type
     * @param tableName table name
     * @return Returns a result.
     */
    @DELETE
    @Path("/table/{type}/{table}")
    public Response deleteTable(
        @PathParam("type") String type,
        @PathParam("table") String tableName)
    {
        try
        {
            // URLDecoder.decode declares UnsupportedEncodingException, a subclass of IOException,
            // which is why IOException is caught alongside TableManagementException.
            String decodeTableName = URLDecoder.decode(tableName, "UTF-8");

            libraryConfigurationManager.deleteTable(type, decodeTableName);
            return Response.ok().build();
        }
        catch (IOException | TableManagementException e)
        {
            throw new WebApplicationException(e);
        }
    }
}
