package com.g1.component.datasight.matcher.matchrule.runtime.impl;

import com.g1.component.datasight.matcher.matchrule.MatchRuleEntity;
import com.g1.component.datasight.matcher.matchrule.runtime.MatchRuleRuntimeManager;
import com.pb.spectrum.api.persistence.EntityManager;

/**
 * Reads stored match rules by name through the platform entity manager.
 */
public class MatchRuleRuntimeManagerImpl implements MatchRuleRuntimeManager {

    private EntityManager entityManager;

    /**
     * Call this after setEntityManager, so the entity type is registered before it is used.
     */
    public void initialize() {
        entityManager.registerEntity(MatchRuleEntity.class);
    }

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    @Override
    public MatchRuleEntity getMatchRule(String name) {
        return entityManager.find(MatchRuleEntity.class, name);
    }
}
