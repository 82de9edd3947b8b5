package com.g1.component.matcher;

/**
 * Hears the comparisons of a matcher. algorithmExecuted and ruleExecuted are only called when
 * isDetailedListeningEnabled is true.
 */
public interface MatcherListener
{
    void matchStarted(MatcherEvent event);

    boolean isDetailedListeningEnabled();

    void algorithmExecuted(AlgorithmExecutedEvent event);

    void ruleExecuted(RuleExecutedEvent event);

    void matchFinished(MatchFinishedEvent event);
}
