package com.g1.component.matcher;

import java.util.Map;

/**
 * An event of one comparison, holding the suspect and candidate being compared.
 */
public class MatcherEvent
{
    private final Matcher matcher;
    private final Map suspect;
    private final Map candidate;

    public MatcherEvent(Matcher matcher, Map suspect, Map candidate)
    {
        this.matcher = matcher;
        this.suspect = suspect;
        this.candidate = candidate;
    }

    public Matcher getMatcher()
    {
        return matcher;
    }

    public Map getSuspect()
    {
        return suspect;
    }

    public Map getCandidate()
    {
        return candidate;
    }
}
