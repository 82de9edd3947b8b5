package com.pb.spectrum.matching.library.configuration;

import com.pb.spectrum.matching.tablemgt.CloseableIterator;
import com.pb.spectrum.matching.tablemgt.DictionaryEntry;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.core.StreamingOutput;

/**
 * Streams entries as the key and value strings that importEntries reads: each string a
 * little-endian 4-byte length and its UTF-8 bytes; a negative length ends the stream. Stops after
 * numEntries entries (0: no limit) or at the first key not starting with the prefix (null: none).
 */
public class DictionaryEntryStreamer implements StreamingOutput {

    private final CloseableIterator<DictionaryEntry> iterator;
    private final int numEntries;
    private final String prefix;

    public DictionaryEntryStreamer(CloseableIterator<DictionaryEntry> iterator, int numEntries, String prefix) {
        this.iterator = iterator;
        this.numEntries = numEntries;
        this.prefix = prefix;
    }

    @Override
    public void write(OutputStream output) throws IOException {
        try {
            for (int count = 0; iterator.hasNext() && (numEntries == 0 || count < numEntries); count++) {
                DictionaryEntry entry = iterator.next();
                if (prefix != null && !entry.key.startsWith(prefix)) {
                    break;
                }
                writeString(output, entry.key);
                writeString(output, entry.value);
            }
            writeLength(output, -1);
        } finally {
            iterator.close();
        }
    }

    static void writeString(OutputStream output, String value) throws IOException {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeLength(output, bytes.length);
        output.write(bytes);
    }

    static void writeLength(OutputStream output, int length) throws IOException {
        output.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(length).array());
    }
}
