package com.g1.component.datasight.matcher.interflow;

import com.g1.component.matcher.Matcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Passes each event of an interflow match on to the observers, in the order they were added.
 */
public class InterflowMatchObserverList {

    private final List<InterflowMatchObserver> observers = new ArrayList<InterflowMatchObserver>();

    /**
     * @param matcher the run's matcher; observers that hear its comparisons listen to it themselves
     */
    public InterflowMatchObserverList(Matcher matcher) {
    }

    public void addObserver(InterflowMatchObserver observer) {
        observers.add(observer);
    }

    public void notifyTransMatchStarted() {
        for (InterflowMatchObserver observer : observers) {
            observer.transMatchStarted();
        }
    }

    /**
     * Both port readers call this while sorting, so the observers hear one row at a time.
     */
    public synchronized void notifyInputRecordReceived(Map record) {
        for (InterflowMatchObserver observer : observers) {
            observer.inputRecordReceived(record);
        }
    }

    public void notifyCandidateMatched(Map suspect, Map candidate, boolean expressMatch, boolean duplicate) {
        for (InterflowMatchObserver observer : observers) {
            observer.candidateMatched(suspect, candidate, expressMatch, duplicate);
        }
    }

    public void notifySuspectFinished(Map suspect, boolean hasDuplicates) {
        for (InterflowMatchObserver observer : observers) {
            observer.suspectFinished(suspect, hasDuplicates);
        }
    }

    public void notifyTransMatchFinished() {
        for (InterflowMatchObserver observer : observers) {
            observer.transMatchFinished();
        }
    }
}
