package com.pb.spectrum.api.security;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Host stand-in for the server's security: one user, who holds every permission on the entity
 * types that are registered. A check on a type that is not registered is refused.
 */
public class ProductSecurityManager {
    private final String userName;
    private final Map<String, Set<String>> entities = new LinkedHashMap<String, Set<String>>();

    public ProductSecurityManager(String userName) {
        this.userName = userName;
    }

    public String getCurrentLoggedInUsername() {
        return userName;
    }

    public synchronized void registerControlledEntityType(String type, ProductSecurityPermission[] permissions) {
        entities.putIfAbsent(type, new LinkedHashSet<String>());
    }

    public synchronized void createControlledEntity(String type, String id) {
        Set<String> ids = entities.get(type);
        if (ids != null) {
            ids.add(id);
        }
    }

    public synchronized void deleteControlledEntity(String type, String id) {
        Set<String> ids = entities.get(type);
        if (ids != null) {
            ids.remove(id);
        }
    }

    public synchronized void checkPermission(String id, String type, ProductSecurityPermission permission) {
        if (!entities.containsKey(type)) {
            throw new ProductSecurityAccessDeniedException(permission + " denied on " + type + " " + id);
        }
    }

    /** Removes from the collection the elements whose check fails. */
    public void filterCollection(Collection<?> collection, String type, ProductSecurityPermission permission,
                                 IdRetrievalStrategy idRetrievalStrategy) {
        for (Iterator<?> i = collection.iterator(); i.hasNext();) {
            try {
                checkPermission(String.valueOf(idRetrievalStrategy.getId(i.next())), type, permission);
            } catch (ProductSecurityAccessDeniedException e) {
                i.remove();
            }
        }
    }
}
