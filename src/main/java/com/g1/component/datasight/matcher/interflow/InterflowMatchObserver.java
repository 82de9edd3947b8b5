package com.g1.component.datasight.matcher.interflow;

import java.util.Map;

/**
 * Hears the course of an interflow match. Each method does nothing unless overridden.
 */
public interface InterflowMatchObserver {

    default void transMatchStarted() {
    }

    /** A row was read from an input port; called from both port readers, one row at a time. */
    default void inputRecordReceived(Map record) {
    }

    /** A candidate was compared with a suspect, by the express key or else by the matcher. */
    default void candidateMatched(Map suspect, Map candidate, boolean expressMatch, boolean duplicate) {
    }

    /** A suspect was written, after all candidates of its group. */
    default void suspectFinished(Map suspect, boolean hasDuplicates) {
    }

    default void transMatchFinished() {
    }
}
