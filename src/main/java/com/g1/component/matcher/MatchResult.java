package com.g1.component.matcher;

/**
 * The outcome of one comparison: the root node's score (0-100) and whether it reached the
 * threshold.
 */
public class MatchResult
{
    private final double score;
    private final boolean matched;

    public MatchResult(double score, boolean matched)
    {
        this.score = score;
        this.matched = matched;
    }

    public double getScore()
    {
        return score;
    }

    public boolean isMatched()
    {
        return matched;
    }
}
