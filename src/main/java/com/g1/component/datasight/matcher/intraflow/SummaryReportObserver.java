package com.g1.component.datasight.matcher.intraflow;

import com.g1.component.datasight.common.RecordConstants;
import com.g1.dcg.stage.Report;

/**
 * Writes the counts of the match as one row of the report's MATCH_SUMMARY table when it ends.
 */
public class SummaryReportObserver extends MatchCountObserver {
	private final Report report;

	public SummaryReportObserver(Report report, boolean expressMatch) {
		super(expressMatch);
		this.report = report;
	}

	public void batchMatchFinished() {
		report.addRow(RecordConstants.TABLE_MATCH_SUMMARY, getCounts());
	}
}
