package com.g1.component.matcher;

import java.util.Map;

/**
 * Compares a suspect record with a candidate record by a match rule. Its listeners hear each
 * comparison.
 */
public interface Matcher
{
    /**
     * Compares the candidate with the suspect. The matcher may write match info into the candidate.
     */
    MatchResult match(Map suspect, Map candidate);

    void addMatcherListener(MatcherListener listener);
}
