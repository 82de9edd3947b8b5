package com.g1.component.matcher;

import java.util.Map;

/**
 * A rule node was scored. The field is null for a node that has children.
 */
public class RuleExecutedEvent extends MatcherEvent
{
    private final String name;
    private final String field;
    private final double score;
    private final boolean matched;

    public RuleExecutedEvent(Matcher matcher, Map suspect, Map candidate, String name, String field, double score, boolean matched)
    {
        super(matcher, suspect, candidate);
        this.name = name;
        this.field = field;
        this.score = score;
        this.matched = matched;
    }

    /**
     * The rule node's name.
     */
    public String getName()
    {
        return name;
    }

    public String getField()
    {
        return field;
    }

    public double getScore()
    {
        return score;
    }

    /**
     * Whether the score reached the node's threshold.
     */
    public boolean isMatched()
    {
        return matched;
    }
}
