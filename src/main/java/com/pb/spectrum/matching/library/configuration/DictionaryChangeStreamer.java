package com.pb.spectrum.matching.library.configuration;

import com.pb.spectrum.matching.tablemgt.CloseableIterator;
import com.pb.spectrum.matching.tablemgt.DictionaryChange;

import java.io.IOException;
import java.io.OutputStream;

import javax.ws.rs.core.StreamingOutput;

/**
 * Streams changes as processEntries reads them: the op code, the key and, except for a removal,
 * the value, each written as DictionaryEntryStreamer writes a string; a negative length ends the
 * stream. Stops after numChanges changes (0: no limit) or at the first key not starting with the
 * prefix (null: none).
 */
public class DictionaryChangeStreamer implements StreamingOutput {

    private final CloseableIterator<DictionaryChange> iterator;
    private final long numChanges;
    private final String prefix;

    public DictionaryChangeStreamer(CloseableIterator<DictionaryChange> iterator, long numChanges, String prefix) {
        this.iterator = iterator;
        this.numChanges = numChanges;
        this.prefix = prefix;
    }

    @Override
    public void write(OutputStream output) throws IOException {
        try {
            for (long count = 0; iterator.hasNext() && (numChanges == 0 || count < numChanges); count++) {
                DictionaryChange change = iterator.next();
                if (prefix != null && !change.key.startsWith(prefix)) {
                    break;
                }
                DictionaryEntryStreamer.writeString(output, change.operation);
                DictionaryEntryStreamer.writeString(output, change.key);
                if (!DictionaryChange.REMOVED.equals(change.operation)) {
                    DictionaryEntryStreamer.writeString(output, change.value);
                }
            }
            DictionaryEntryStreamer.writeLength(output, -1);
        } finally {
            iterator.close();
        }
    }
}
