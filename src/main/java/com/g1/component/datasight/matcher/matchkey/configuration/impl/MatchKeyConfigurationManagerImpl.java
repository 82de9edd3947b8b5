/*
 * A configuration-facing facade over MatchKeyEntityManager. It registers a controlled entity type
 * for match key management with the product security manager, then forwards each create, update,
 * delete, lookup and list call to the entity manager. Persistence failures are rewrapped as
 * MatchKeyConfigurationException with the same response code, so callers see one checked exception
 * type with the original as its cause. Both setters must run before initialize or any other
 * method.
 */
package com.g1.component.datasight.matcher.matchkey.configuration.impl;

import com.g1.component.datasight.matcher.matchkey.MatchKeyEntity;
import com.g1.component.datasight.matcher.matchkey.MatchKeyEntityManager;
import com.g1.component.datasight.matcher.matchkey.MatchKeyPersistenceException;
import com.g1.component.datasight.matcher.matchkey.configuration.MatchKeyConfigurationException;
import com.g1.component.datasight.matcher.matchkey.configuration.MatchKeyConfigurationManager;
import com.pb.spectrum.api.security.ProductSecurityAccessDeniedException;
import com.pb.spectrum.api.security.ProductSecurityException;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.api.security.ProductSecurityPermission;

import java.util.Collection;

public class MatchKeyConfigurationManagerImpl implements MatchKeyConfigurationManager {

    private MatchKeyEntityManager matchKeyEntityManager;
    private ProductSecurityManager productSecurityManager;

    public void initialize() throws MatchKeyConfigurationException, ProductSecurityException {
        try {
            // Declares the four permissions (read, create, write and delete) that can be granted
            // on the match key management entity type.
            productSecurityManager.registerControlledEntityType("AMM.Match Keys Management",
                    new ProductSecurityPermission[] {ProductSecurityPermission.READ, ProductSecurityPermission.CREATE,
                                                     ProductSecurityPermission.WRITE, ProductSecurityPermission.DELETE});
        } catch (MatchKeyPersistenceException e) {
            // The persistence response code is carried over so the caller can still tell which
            // error occurred.
            throw new MatchKeyConfigurationException(e.getERR_CODE(), e);
        }
    }

    public void setProductSecurityManager(ProductSecurityManager productSecurityManager) {
        this.productSecurityManager = productSecurityManager;
    }

    public void setMatchKeyEntityManager(MatchKeyEntityManager matchKeyEntityManager) {
        this.matchKeyEntityManager = matchKeyEntityManager;
    }

    @Override
    public void createMatchKey(MatchKeyEntity matchKeyEntity) throws MatchKeyConfigurationException {
        try {
            matchKeyEntityManager.createMatchKey(matchKeyEntity);
        } catch (MatchKeyPersistenceException e) {
            throw new MatchKeyConfigurationException(e.getERR_CODE(), e);
        } catch (ProductSecurityAccessDeniedException e) {
            throw e;
        }
    }

    @Override
    public void updateMatchKey(MatchKeyEntity matchKeyEntity) throws MatchKeyConfigurationException {
        try {
            // The entity manager keeps the stored creation time and fails with the not-found code
            // if no key has this name.
            matchKeyEntityManager.updateMatchKey(matchKeyEntity);
        } catch (MatchKeyPersistenceException e) {
            throw new MatchKeyConfigurationException(e.getERR_CODE(), e);
        }
    }

    @Override
    public void deleteMatchKey(String name) throws MatchKeyConfigurationException {
        try {
            matchKeyEntityManager.deleteMatchKey(name);
        } catch (MatchKeyPersistenceException e) {
            throw new MatchKeyConfigurationException(e.getERR_CODE(), e);
        }
    }

    @Override
    public MatchKeyEntity getKeyByName(String name) throws MatchKeyConfigurationException {
        try {
            // A missing name gives null here, because the entity manager's lookup returns null
            // rather than throwing.
            MatchKeyEntity matchKeyEntity = matchKeyEntityManager.getKeyByName(name);
            return matchKeyEntity;
        } catch (MatchKeyPersistenceException e) {
            throw new MatchKeyConfigurationException(e.getERR_CODE(), e);
        }
    }

    @Override
    public Collection<String> listMatchKeyNames() throws MatchKeyConfigurationException {
        // This call is not wrapped like the others, so anything thrown while listing reaches the
        // caller exactly as the entity manager threw it.
        return matchKeyEntityManager.listMatchKeyNames();
    }

    @Override
    public Collection<MatchKeyEntity> listMatchKeys() throws MatchKeyConfigurationException {
        try {
            Collection<MatchKeyEntity> matchKeyEntities = matchKeyEntityManager.listMatchKeys();
            return matchKeyEntities;
        } catch (MatchKeyPersistenceException e) {
            throw new MatchKeyConfigurationException(e.getERR_CODE(), e);
        }
    }
}
