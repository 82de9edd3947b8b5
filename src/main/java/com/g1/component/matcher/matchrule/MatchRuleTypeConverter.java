package com.g1.component.matcher.matchrule;

import com.g1.cdq.platform.datamanager.QueryManager;
import com.g1.component.matcher.rulesengine.MatchAlgorithm;
import com.g1.component.matcher.rulesengine.Type;

/**
 * Builds the rules engine's type tree from a match rule in its JSON form. An unknown algorithm
 * name fails with an IllegalArgumentException.
 */
public class MatchRuleTypeConverter
{
    /** The callers hand in their query manager; the conversion needs none. */
    public MatchRuleTypeConverter(QueryManager queryManager)
    {
    }

    public Type convert(MatchRule rule)
    {
        Type type = new Type(rule.getName(), rule.getField(), rule.getThreshold(), rule.getWeight());
        for (MatchRule.Algorithm algorithm : rule.getAlgorithms())
        {
            type.addAlgorithm(MatchAlgorithm.forName(algorithm.getName()), algorithm.getWeight());
        }
        for (MatchRule child : rule.getChildren())
        {
            type.addChild(convert(child));
        }
        return type;
    }
}
