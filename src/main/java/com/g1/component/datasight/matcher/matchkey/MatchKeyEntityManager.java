/*
 * Stores, reads and deletes match key records through an injected persistence EntityManager, using
 * the key's name as the lookup key. The two setters must be called, and initialize must run to
 * register the entity type, before any other method is used. Create and update stamp audit fields
 * (creator, creation and modification times) before persisting. Update and delete first look the
 * record up and fail with a not-found code when it is missing. Persistence failures come back as
 * MatchKeyPersistenceException carrying a MatchingServicesResponseCodes value.
 */
package com.g1.component.datasight.matcher.matchkey;

import com.g1.component.datasight.matcher.MatchingServicesResponseCodes;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.PersistenceException;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.ResultSet;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.security.ProductSecurityManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.springframework.transaction.annotation.Transactional;

public class MatchKeyEntityManager {

    /**
     * Null until setEntityManager is called; each data method below reads it.
     */
    private EntityManager entityManager;
    /**
     * Used only by createMatchKey to record which user created a key.
     */
    private ProductSecurityManager productSecurityManager;

    public void initialize() {
        entityManager.registerEntity(MatchKeyEntity.class);
    }

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public void setProductSecurityManager(ProductSecurityManager productSecurityManager) {
        this.productSecurityManager = productSecurityManager;
    }

    @Transactional
    public void createMatchKey(MatchKeyEntity matchKeyEntity) throws MatchKeyPersistenceException {
        // A second key with the same name is refused with the duplicate code before any audit
        // field is touched.
        if (exists(matchKeyEntity.getName())) {
            throw new MatchKeyPersistenceException(MatchingServicesResponseCodes.ERROR_CODE_DPLICATE_ENTITY, "Match Key with name [" + matchKeyEntity.getName() + "] already exists.");
        }

        try {
            matchKeyEntity.setCreatedBy(productSecurityManager.getCurrentLoggedInUsername());
            // One timestamp in epoch milliseconds is used for both fields, so a new key has
            // createdAt equal to modifiedAt.
            long currentDate = new Date().getTime();
            matchKeyEntity.setCreatedAt(currentDate);
            matchKeyEntity.setModifiedAt(currentDate);
            entityManager.persist(matchKeyEntity);
        } catch (PersistenceException e) {
            throw new MatchKeyPersistenceException(MatchingServicesResponseCodes.ERROR_CODE_ENTITY_PERSISTENCE_ERROR, "Unable to create match key [" + matchKeyEntity.getName() + "]", e);
        }
    }

    @Transactional
    public void updateMatchKey(MatchKeyEntity matchKeyEntity) throws MatchKeyPersistenceException {
        // Looked up by name; a null result means no stored key has this name.
        MatchKeyEntity existingKey = entityManager.find(MatchKeyEntity.class, matchKeyEntity.getName());
        if (existingKey == null) {
            throw new MatchKeyPersistenceException(MatchingServicesResponseCodes.ERROR_CODE_ENTITY_NOT_FOUND, "Match key with name [" + matchKeyEntity.getName() + "] does not exists");
        }
        try {
            long currentDate = new Date().getTime();
            matchKeyEntity.setModifiedAt(currentDate);
            // The creation time is taken from the stored record rather than the incoming object,
            // so an update cannot change it. For example, stored createdAt 1000 and an update at
            // 5000 give createdAt 1000 and modifiedAt 5000.
            matchKeyEntity.setCreatedAt(existingKey.getCreatedAt());
            entityManager.persist(matchKeyEntity);
        } catch (MatchKeyPersistenceException e) {
            throw new MatchKeyPersistenceException(e.getERR_CODE(), e);
        }
    }

    @Transactional
    public void deleteMatchKey(String name) throws MatchKeyPersistenceException {
        MatchKeyEntity matchKeyEntity = entityManager.find(MatchKeyEntity.class, name);
        if (matchKeyEntity == null) {
            throw new MatchKeyPersistenceException(MatchingServicesResponseCodes.ERROR_CODE_ENTITY_NOT_FOUND, "Match key with name [" + name + "] does not exists");
        }
        try {
            entityManager.remove(MatchKeyEntity.class, name);
        } catch (MatchKeyPersistenceException e) {
            throw new MatchKeyPersistenceException(e.getERR_CODE(), e);
        }
    }

    /**
     * Returns null rather than throwing when no key has this name; only a failing lookup becomes a
     * not-found error.
     */
    public MatchKeyEntity getKeyByName(String name) throws MatchKeyPersistenceException {
        try {
            return entityManager.find(MatchKeyEntity.class, name);
        } catch (PersistenceException e) {
            throw new MatchKeyPersistenceException(MatchingServicesResponseCodes.ERROR_CODE_ENTITY_NOT_FOUND, e);
        }
    }

    public Collection<MatchKeyEntity> listMatchKeys() throws MatchKeyPersistenceException {
        Select findAllSelect = entityManager.createStatementBuilder().select(MatchKeyEntity.class);
        // Raising the row limit to the largest int lets the select return every stored key in one
        // result set.
        findAllSelect.setMaxResults(Integer.MAX_VALUE);

        // The try-with-resources closes the query, and asList runs inside the block, so the list
        // is built while the query is still open.
        try (Query<MatchKeyEntity> query = entityManager.createQuery(findAllSelect)) {

            ResultSet<MatchKeyEntity> resultSet;
            try {
                resultSet = query.execute();
            } catch (PersistenceException e) {
                throw new MatchKeyPersistenceException(MatchingServicesResponseCodes.ERROR_CODE_ENTITY_QUERY_ERROR, e);
            }

            return resultSet.asList();
        }
    }

    /**
     * Returns true when a key with this name is stored; a failing lookup throws with the not-found
     * code instead of returning false.
     */
    public boolean exists(String name) {
        try {
            return entityManager.find(MatchKeyEntity.class, name) != null;
        } catch (PersistenceException e) {
            throw new MatchKeyPersistenceException(MatchingServicesResponseCodes.ERROR_CODE_ENTITY_NOT_FOUND, e);
        }
    }

    /**
     * Builds the names from a full listMatchKeys load, in the same order; an empty store yields an
     * empty collection.
     */
    public Collection<String> listMatchKeyNames() {
        Collection<String> matchKeyNames = new ArrayList<>();
        Collection<MatchKeyEntity> matchKeyEntities = listMatchKeys();
        for (MatchKeyEntity matchKeyEntity : matchKeyEntities) {
            matchKeyNames.add(matchKeyEntity.getName());
        }
        return matchKeyNames;
    }
}
