package com.g1.component.datasight.matcher.intraflow;

import java.io.IOException;
import java.util.Map;

/**
 * Hears the course of an intraflow match through the BatchMatchObserverList. Each method does
 * nothing unless overridden.
 */
public interface BatchMatchObserver {
	default void batchMatchStarted() {
	}

	default void inputRecordReceived(Map record) {
	}

	default void groupStarted() {
	}

	/**
	 * A record was written; isSuspect is true for suspects and uniques alike.
	 */
	default void recordMatchingFinished(Map record, boolean isSuspect) {
	}

	/**
	 * An express duplicate of the record was written after it.
	 */
	default void expressDuplicateMatchingFinished(Map record, Map duplicate) {
	}

	default void batchMatchFinished() throws IOException {
	}
}
