package com.g1.dcg.stage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Host stand-in for the run's report: keeps the rows written to each active report table.
 */
public class Report {
    private final Collection<String> activeTables;
    private final Map<String, List<Map<String, String>>> rows = new LinkedHashMap<String, List<Map<String, String>>>();

    /** @param activeTables the tables the report asks for; null for all of them */
    public Report(Collection<String> activeTables) {
        this.activeTables = activeTables;
    }

    public boolean isTableActive(String table) {
        return activeTables == null || activeTables.contains(table);
    }

    public synchronized void addRow(String table, Map<String, String> row) {
        rows.computeIfAbsent(table, t -> new ArrayList<Map<String, String>>()).add(row);
    }

    public synchronized List<Map<String, String>> getRows(String table) {
        List<Map<String, String>> tableRows = rows.get(table);
        return tableRows == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(tableRows);
    }
}
