/*
 * Declares how match keys are stored, each a MatchKeyEntity looked up by its name; every
 * operation, whether it writes or reads, reports failure by throwing
 * MatchKeyConfigurationException rather than through its return value.
 */
package com.g1.component.datasight.matcher.matchkey.configuration;

import com.g1.component.datasight.matcher.matchkey.MatchKeyEntity;

import java.util.Collection;

/**
 * Creates, updates, deletes and lists the stored match keys.
 */
public interface MatchKeyConfigurationManager {

    void createMatchKey(MatchKeyEntity matchKeyEntity) throws MatchKeyConfigurationException;

    void updateMatchKey(MatchKeyEntity matchKeyEntity) throws MatchKeyConfigurationException;

    void deleteMatchKey(String name) throws MatchKeyConfigurationException;

    MatchKeyEntity getKeyByName(String name) throws MatchKeyConfigurationException;

    /**
     * Gives only the names, where listMatchKeys gives the whole entities.
     */
    Collection<String> listMatchKeyNames() throws MatchKeyConfigurationException;

    Collection<MatchKeyEntity> listMatchKeys() throws MatchKeyConfigurationException;
}
