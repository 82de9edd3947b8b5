package com.g1.component.datasight.matcher.evaluation;

import java.util.List;
import java.util.Map;

/**
 * The records of an evaluation: one suspect and the candidates compared with it.
 */
public class EvaluationSetInput
{
    private Map<String, String> suspect;
    private List<Map<String, String>> candidates;

    public Map<String, String> getSuspect()
    {
        return suspect;
    }

    public void setSuspect(Map<String, String> suspect)
    {
        this.suspect = suspect;
    }

    public List<Map<String, String>> getCandidates()
    {
        return candidates;
    }

    public void setCandidates(List<Map<String, String>> candidates)
    {
        this.candidates = candidates;
    }
}
