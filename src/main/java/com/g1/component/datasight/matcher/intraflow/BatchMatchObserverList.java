/*
 * Each notify method calls the same-named method of every observer in list order, on the caller's
 * thread. An exception from one observer ends the loop, so the observers after it are not told.
 * notifyBatchMatchFinished lets an observer's IOException through, which can leave later
 * observers' outputs unwritten.
 */
package com.g1.component.datasight.matcher.intraflow;

import com.g1.component.matcher.Matcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The observers of one intraflow match, told of each step in the order they were added. Observers
 * that hear the comparisons as well listen to the matcher themselves.
 */
public class BatchMatchObserverList {
	private final List<BatchMatchObserver> observers = new ArrayList<BatchMatchObserver>();

	public BatchMatchObserverList(Matcher matcher) {
	}

	public void addObserver(BatchMatchObserver observer) {
		observers.add(observer);
	}

	public void notifyBatchMatchStarted() {
		for (BatchMatchObserver observer : observers) {
			observer.batchMatchStarted();
		}
	}

	public void notifyInputRecordReceived(Map record) {
		for (BatchMatchObserver observer : observers) {
			observer.inputRecordReceived(record);
		}
	}

	public void notifyGroupStarted() {
		for (BatchMatchObserver observer : observers) {
			observer.groupStarted();
		}
	}

	public void notifyRecordMatchingFinished(Map record, boolean isSuspect) {
		for (BatchMatchObserver observer : observers) {
			observer.recordMatchingFinished(record, isSuspect);
		}
	}

	public void notifyExpressDuplicateMatchingFinished(Map record, Map duplicate) {
		for (BatchMatchObserver observer : observers) {
			observer.expressDuplicateMatchingFinished(record, duplicate);
		}
	}

	public void notifyBatchMatchFinished() throws IOException {
		for (BatchMatchObserver observer : observers) {
			observer.batchMatchFinished();
		}
	}
}
