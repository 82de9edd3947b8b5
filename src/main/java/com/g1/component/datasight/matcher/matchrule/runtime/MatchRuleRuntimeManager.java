package com.g1.component.datasight.matcher.matchrule.runtime;

import com.g1.component.datasight.matcher.matchrule.MatchRuleEntity;

/**
 * Gives the matcher stages the stored match rules.
 */
public interface MatchRuleRuntimeManager {

    /**
     * The stored rule of that name, null when there is none.
     */
    MatchRuleEntity getMatchRule(String name) throws MatchRuleRuntimeException;
}
