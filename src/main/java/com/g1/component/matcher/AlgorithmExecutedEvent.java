package com.g1.component.matcher;

import java.util.Map;

/**
 * An algorithm of a leaf rule node compared the node's field. Name and field are the node's; the
 * score is the algorithm's own, and matched tells whether it reached the node's threshold.
 */
public class AlgorithmExecutedEvent extends RuleExecutedEvent
{
    private final String algorithmName;

    public AlgorithmExecutedEvent(Matcher matcher, Map suspect, Map candidate, String name, String field, String algorithmName, double score, boolean matched)
    {
        super(matcher, suspect, candidate, name, field, score, matched);
        this.algorithmName = algorithmName;
    }

    public String getAlgorithmName()
    {
        return algorithmName;
    }
}
