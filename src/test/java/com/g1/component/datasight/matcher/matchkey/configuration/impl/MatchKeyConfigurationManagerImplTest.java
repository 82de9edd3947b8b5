/*
 * Exercises the match key configuration manager inside a Spring context built from the host and
 * matching XML files, with a new context and manager bean for each test that is closed afterwards.
 * The tests rely on every new context starting with no keys: two tests create NameKey, and only
 * the second create within the same test is expected to fail. The checks cover listing order,
 * audit fields kept across an update, deletion, the permission registered at start-up, and the
 * response codes that failures carry.
 */
package com.g1.component.datasight.matcher.matchkey.configuration.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.g1.component.datasight.matcher.MatchingServicesResponseCodes;
import com.g1.component.datasight.matcher.matchkey.MatchKeyEntity;
import com.g1.component.datasight.matcher.matchkey.configuration.MatchKeyConfigurationException;
import com.g1.component.datasight.matcher.matchkey.configuration.MatchKeyConfigurationManager;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.api.security.ProductSecurityPermission;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class MatchKeyConfigurationManagerImplTest {

    private ClassPathXmlApplicationContext context;
    private MatchKeyConfigurationManager manager;

    @Before
    public void loadContext() {
        context = new ClassPathXmlApplicationContext("host/host-context.xml", "matching-context.xml");
        manager = context.getBean("matchKeyConfigurationManager", MatchKeyConfigurationManager.class);
    }

    @After
    public void closeContext() {
        context.close();
    }

    /**
     * Builds an entity with only its name set, so every other field is left to the manager.
     */
    private static MatchKeyEntity key(String name) {
        MatchKeyEntity key = new MatchKeyEntity();
        key.setName(name);
        return key;
    }

    @Test
    public void createsUpdatesDeletesAndListsKeys() throws Exception {
        manager.createMatchKey(key("NameKey"));
        manager.createMatchKey(key("AddressKey"));
        // Names come back in creation order, not sorted: AddressKey was created second and is
        // listed second.
        assertEquals(Arrays.asList("NameKey", "AddressKey"), manager.listMatchKeyNames());
        assertEquals(2, manager.listMatchKeys().size());

        MatchKeyEntity created = manager.getKeyByName("NameKey");
        // The manager fills in the creator rather than the caller, and a new key starts with equal
        // creation and modification times.
        assertEquals("admin", created.getCreatedBy());
        assertEquals(created.getCreatedAt(), created.getModifiedAt());
        long createdAt = created.getCreatedAt();

        // The pause lets the millisecond clock move on, so the strict greater-than check below can
        // hold.
        Thread.sleep(5);
        MatchKeyEntity changed = key("NameKey");
        // The caller's creation time of 1 must be ignored, because the assertion below expects the
        // stored value to survive the update.
        changed.setCreatedAt(1L);
        manager.updateMatchKey(changed);
        MatchKeyEntity updated = manager.getKeyByName("NameKey");
        assertEquals(createdAt, updated.getCreatedAt());
        assertTrue(updated.getModifiedAt() > createdAt);

        manager.deleteMatchKey("AddressKey");
        assertNull(manager.getKeyByName("AddressKey"));
        assertEquals(Arrays.asList("NameKey"), manager.listMatchKeyNames());
    }

    @Test
    public void startRegistersTheMatchKeyEntityType() {
        // Passes when checkPermission throws nothing. No NameKey has been created in this test, so
        // the check rests on the entity type being registered when the context started.
        context.getBean(ProductSecurityManager.class).checkPermission("NameKey", "AMM.Match Keys Management",
                ProductSecurityPermission.READ);
    }

    @Test
    public void failuresCarryTheirResponseCode() throws Exception {
        manager.createMatchKey(key("NameKey"));
        try {
            manager.createMatchKey(key("NameKey"));
            fail("duplicate name accepted");
        } catch (MatchKeyConfigurationException e) {
            assertEquals(MatchingServicesResponseCodes.ERROR_CODE_DPLICATE_ENTITY, e.getERR_CODE());
        }
        // Update and delete of an absent name both report the not-found code, while a repeated
        // create reports the duplicate code.
        try {
            manager.updateMatchKey(key("Missing"));
            fail("update of a missing key accepted");
        } catch (MatchKeyConfigurationException e) {
            assertEquals(MatchingServicesResponseCodes.ERROR_CODE_ENTITY_NOT_FOUND, e.getERR_CODE());
        }
        try {
            manager.deleteMatchKey("Missing");
            fail("delete of a missing key accepted");
        } catch (MatchKeyConfigurationException e) {
            assertEquals(MatchingServicesResponseCodes.ERROR_CODE_ENTITY_NOT_FOUND, e.getERR_CODE());
        }
    }
}
