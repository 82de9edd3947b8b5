/*
 * candidateMatched and suspectFinished only add to counters. transMatchFinished turns them into
 * one ordered row of names and counts as text, and hands that same row to the report and to the
 * bundle entry, so both carry the same names in the same order. Counts added after
 * transMatchFinished reach neither output.
 */
package com.g1.component.datasight.matcher.interflow;

import com.g1.component.datasight.common.RecordConstants;
import com.g1.dcg.stage.Report;
import com.g1.dcg.stage.ResourceBundle;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Counts the outcomes of an interflow match and, at its end, writes them to the report's
 * INTERFLOW_MATCH_SUMMARY table and, with match analysis, to the analysis bundle.
 */
public class SummaryInterflowMatchObserver implements InterflowMatchObserver {
    private static final Log log = LogFactory.getLog(SummaryInterflowMatchObserver.class);

    static final String BUNDLE_ENTRY = "MatchSummary";

    private final ResourceBundle bundle;
    private final Report report;
    private final boolean hasExpressKey;
    private final boolean doMatchAnalysis;

    private long suspects = 0;
    // Comparisons of a candidate with a suspect
    private long candidates = 0;
    private long duplicates = 0;
    // Suspects that have no duplicate
    private long uniques = 0;
    private long expressMatches = 0;

    public SummaryInterflowMatchObserver(ResourceBundle bundle, Report report, boolean hasExpressKey, boolean doMatchAnalysis) {
        this.bundle = bundle;
        this.report = report;
        this.hasExpressKey = hasExpressKey;
        this.doMatchAnalysis = doMatchAnalysis;
    }

    /**
     * Each call is one comparison. The session sets duplicate whenever expressMatch is set, so an
     * express match adds to both duplicates and expressMatches, and expressMatches never exceeds
     * duplicates.
     */
    public void candidateMatched(Map suspect, Map candidate, boolean expressMatch, boolean duplicate) {
        candidates++;
        if (duplicate) {
            duplicates++;
        }
        if (expressMatch) {
            expressMatches++;
        }
    }

    /**
     * A suspect whose three compared candidates are all non-duplicates adds one suspect and one
     * unique. With one duplicate among them it adds only the suspect.
     */
    public void suspectFinished(Map suspect, boolean hasDuplicates) {
        suspects++;
        if (!hasDuplicates) {
            uniques++;
        }
    }

    public void transMatchFinished() {
        // LinkedHashMap keeps insertion order, so the bundle lines come as Suspects, Candidates,
        // Duplicates, Uniques, then ExpressMatches when present.
        Map<String, String> row = new LinkedHashMap<String, String>();
        row.put("Suspects", Long.toString(suspects));
        row.put("Candidates", Long.toString(candidates));
        row.put("Duplicates", Long.toString(duplicates));
        row.put("Uniques", Long.toString(uniques));
        // Express matches are counted only when an express key is set
        if (hasExpressKey) {
            row.put("ExpressMatches", Long.toString(expressMatches));
        }
        // The report row is added only for an active table, and the bundle write below runs
        // whether or not it is.
        if (report.isTableActive(RecordConstants.TABLE_INTERFLOW_MATCH_SUMMARY)) {
            report.addRow(RecordConstants.TABLE_INTERFLOW_MATCH_SUMMARY, row);
        }
        if (doMatchAnalysis && bundle != null) {
            // PrintWriter does not throw on write errors, so only a failure to open the entry or
            // the UTF-8 writer reaches the catch. There it is logged without the exception, and
            // the method returns normally.
            try (PrintWriter writer = new PrintWriter(new OutputStreamWriter(bundle.createOutputStream(BUNDLE_ENTRY), "UTF-8"))) {
                for (Map.Entry<String, String> count : row.entrySet()) {
                    writer.println(count.getKey() + "=" + count.getValue());
                }
            } catch (IOException e) {
                log.error("Couldn't write to " + BUNDLE_ENTRY + " file.");
            }
        }
    }
}
