package com.g1.component.datasight.matcher.intraflow;

import com.g1.component.datasight.common.RecordConstants;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Counts the records read and the records written by their match record type. Express duplicates
 * are counted apart from the other duplicates.
 */
abstract class MatchCountObserver implements BatchMatchObserver {
	private final boolean expressMatch;
	private long records = 0;
	private long suspects = 0;
	private long duplicates = 0;
	private long uniques = 0;
	private long expressDuplicates = 0;

	MatchCountObserver(boolean expressMatch) {
		this.expressMatch = expressMatch;
	}

	public void inputRecordReceived(Map record) {
		records++;
	}

	public void recordMatchingFinished(Map record, boolean isSuspect) {
		Object type = record.get(RecordConstants.COLUMN_MATCH_RECORD_TYPE);
		if (RecordConstants.COLUMN_VALUE_MATCH_RECORD_TYPE_UNIQUE.equals(type)) {
			uniques++;
		} else if (RecordConstants.COLUMN_VALUE_MATCH_RECORD_TYPE_SUSPECT.equals(type)) {
			suspects++;
		} else {
			duplicates++;
		}
	}

	public void expressDuplicateMatchingFinished(Map record, Map duplicate) {
		expressDuplicates++;
	}

	/**
	 * The counts by name; express duplicates only when express matching is on.
	 */
	Map<String, String> getCounts() {
		Map<String, String> counts = new LinkedHashMap<String, String>();
		counts.put("TotalRecords", String.valueOf(records));
		counts.put("Suspects", String.valueOf(suspects));
		counts.put("Duplicates", String.valueOf(duplicates));
		counts.put("Uniques", String.valueOf(uniques));
		if (expressMatch) {
			counts.put("ExpressDuplicates", String.valueOf(expressDuplicates));
		}
		return counts;
	}
}
