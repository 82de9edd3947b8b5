/*
 * Static helper that parses a match rule's JSON into a MatchRule tree and wraps parse failures as
 * MatcherException.
 */
package com.g1.component.matcher.matchrule;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.g1.component.matcher.MatcherException;

import java.io.IOException;

/**
 * Reads match rules from their JSON form.
 */
public final class MatchRuleFactory
{
    /**
     * One shared mapper; Jackson's ObjectMapper can be used by many threads for reading once it is
     * configured.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();

    private MatchRuleFactory()
    {
    }

    public static MatchRule createFromJson(String json) throws MatcherException
    {
        try
        {
            return objectMapper.readValue(json, MatchRule.class);
        }
        catch (IOException e)
        {
            throw new MatcherException("Invalid match rule JSON: " + e.getMessage(), e);
        }
    }
}
