package com.g1.component.matcher;

import java.util.Map;

/**
 * An algorithm of a leaf rule node compared the node's field. Name, field and threshold are the
 * node's; score and matched are the algorithm's own.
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
