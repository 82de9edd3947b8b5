package com.g1.component.datasight.matcher.interflow;

import java.util.Map;

/**
 * What an {@link InterflowMatchSession} asks of its stage for each suspect and each candidate of
 * the suspect's group.
 */
public interface InterflowMatchServices {

    /** Whether the candidate is to be compared with the suspect at all. */
    boolean shouldMatch(Map suspect, Map candidate);

    /** Whether the two share the express key; asked before {@link #match}. */
    boolean expressKeyMatch(Map suspect, Map candidate);

    /** Whether the matcher finds the candidate a duplicate of the suspect. */
    boolean match(Map suspect, Map candidate);

    /** The candidate is a duplicate of the suspect. */
    void sameDuplicateCollection(Map suspect, Map candidate);

    /** The candidate is not a duplicate of the suspect. */
    void uniqueCollection(Map candidate);

    /** The candidate is done with for this suspect; gives the row written, or null. */
    Map finishedCandidate(Map candidate);

    /** All candidates of the suspect's group are done with; gives the row written. */
    Map finishedSuspect(Map suspect);
}
