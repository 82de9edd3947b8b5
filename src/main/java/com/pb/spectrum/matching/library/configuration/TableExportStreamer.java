/*
 * Writes a table to a JAX-RS response in the text form that importTable reads. The header line
 * comes first, then the entries in the order the iterator yields them. The iterator is closed once
 * writing ends.
 */
package com.pb.spectrum.matching.library.configuration;

import com.pb.spectrum.matching.tablemgt.CloseableIterator;
import com.pb.spectrum.matching.tablemgt.DictionaryEntry;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.core.StreamingOutput;

/**
 * Streams a table export as importTable reads it: the header name|type or name|type|base, then
 * one key=value line per entry, in UTF-8.
 */
public class TableExportStreamer implements StreamingOutput {

    private final CloseableIterator<DictionaryEntry> iterator;
    private final String type;
    private final String tableName;
    private final String baseTableName;

    public TableExportStreamer(CloseableIterator<DictionaryEntry> iterator, String type, String tableName,
                               String baseTableName) {
        this.iterator = iterator;
        this.type = type;
        this.tableName = tableName;
        this.baseTableName = baseTableName;
    }

    @Override
    public void write(OutputStream output) throws IOException {
        try {
            // The wrapper is only flushed, never closed, so the underlying output stream stays
            // open for the JAX-RS runtime.
            Writer writer = new OutputStreamWriter(output, StandardCharsets.UTF_8);
            // For table "Names" of type "Standardization" with base "Base", this writes
            // "Names|Standardization|Base\n"; with no base it writes "Names|Standardization\n".
            writer.write(tableName + "|" + type + (baseTableName == null ? "" : "|" + baseTableName) + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            while (iterator.hasNext()) {
                DictionaryEntry entry = iterator.next();
                writer.write(entry.key + "=" + entry.value + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            // Without the flush, text still held in the OutputStreamWriter's buffer would never
            // reach the output stream.
            writer.flush();
        } finally {
            // Runs even when a write throws, so the table data behind the iterator is always
            // released.
            iterator.close();
        }
    }
}
