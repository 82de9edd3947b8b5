package com.g1.dcg.stage.sort;

import java.util.List;

/**
 * Host stand-in: makes row sorters. Every sorter here sorts in memory, so the cache sizes and the
 * compression flag change nothing.
 */
public class RowSorterFactory {
    public RowSorter create(List<SortColumn> columns) throws SortException {
        return new RowSorter(columns);
    }

    public RowSorter create(List<SortColumn> columns, int internalCacheSize, int externalCacheSize,
                            boolean useCompressedStream) throws SortException {
        return new RowSorter(columns);
    }
}
