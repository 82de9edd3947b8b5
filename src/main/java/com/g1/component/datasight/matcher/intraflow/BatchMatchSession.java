package com.g1.component.datasight.matcher.intraflow;

import com.g1.component.matcher.IBatchMatcher;

import java.util.Map;

/**
 * Hands the records, in the order they come, to the batch matcher group by group. A record with
 * the express key of an earlier record of its group joins that record's express duplicates
 * instead of being matched.
 */
public class BatchMatchSession {
	private final MatchGroupingStrategy groupingStrategy;
	private final ExpressMatcher expressMatcher;
	private final IBatchMatcher batchMatcher;
	private final BatchMatchObserverList observerList;

	public BatchMatchSession(MatchGroupingStrategy groupingStrategy, ExpressMatcher expressMatcher, IBatchMatcher batchMatcher, BatchMatchObserverList observerList) {
		this.groupingStrategy = groupingStrategy;
		this.expressMatcher = expressMatcher;
		this.batchMatcher = batchMatcher;
		this.observerList = observerList;
	}

	public void match(Map record) {
		if (groupingStrategy.isNewGroup(record)) {
			batchMatcher.finished();
			expressMatcher.clear();
			observerList.notifyGroupStarted();
		}
		BatchRecord expressMatch = expressMatcher.getExpressMatch(record);
		// A record the batch matcher has finished (it left the sliding window) is written already
		// and takes no more express duplicates; the new record is matched and kept instead.
		if (expressMatch != null && batchMatcher.holds(expressMatch)) {
			expressMatch.getExpressDuplicates().add(record);
		} else {
			BatchRecord batchRecord = new BatchRecord(record);
			expressMatcher.add(batchRecord);
			batchMatcher.match(batchRecord);
		}
	}

	/**
	 * Ends the last group.
	 */
	public void finished() {
		batchMatcher.finished();
	}
}
