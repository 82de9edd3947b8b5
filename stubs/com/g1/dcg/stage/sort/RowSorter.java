package com.g1.dcg.stage.sort;

import com.g1.dcg.stage.DataMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Host stand-in: sorts rows in memory by the sort columns, keeping the input order of equal rows.
 * A missing value sorts before any other in an ascending column and after any other in a descending one.
 */
public class RowSorter {
    private final List<SortColumn> columns;
    private final List<Map> rows = new ArrayList<Map>();

    public RowSorter(List<SortColumn> columns) {
        this.columns = columns;
    }

    public void add(DataMap row) throws SortException {
        rows.add(row);
    }

    public void sort() throws SortException {
        Comparator<Map> comparator = (a, b) -> 0;
        for (SortColumn column : columns) {
            Comparator<Map> byColumn = Comparator.comparing(
                    (Map row) -> row.get(column.getName()) == null ? null : String.valueOf(row.get(column.getName())),
                    Comparator.nullsFirst(Comparator.<String>naturalOrder()));
            comparator = comparator.thenComparing(column.getOrder() == 1 ? byColumn : byColumn.reversed());
        }
        rows.sort(comparator);
    }

    public Iterator<Map> getRowIterator() {
        return rows.iterator();
    }
}
