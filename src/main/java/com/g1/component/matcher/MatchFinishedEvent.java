/*
 * Event sent to listeners after a comparison, giving the root's score and match flag from the
 * wrapped MatchResult.
 */
package com.g1.component.matcher;

import java.util.Map;

/**
 * A comparison ended with the root node's score and result.
 */
public class MatchFinishedEvent extends MatcherEvent
{
    private final MatchResult result;

    /**
     * The result must not be null, because both getters read it.
     */
    public MatchFinishedEvent(Matcher matcher, Map suspect, Map candidate, MatchResult result)
    {
        super(matcher, suspect, candidate);
        this.result = result;
    }

    public double getScore()
    {
        return result.getScore();
    }

    public boolean isMatched()
    {
        return result.isMatched();
    }
}
