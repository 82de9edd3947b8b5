package com.g1.component.openparser.domain;

import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Holds the domains: the base domains as they were given, and the user domains stored by id
 * through the entity manager.
 */
public class DomainDataSource {
	private EntityManager entityManager;

	private List<Domain> baseDomains = new ArrayList<Domain>();

	public void setEntityManager(EntityManager entityManager) {
		this.entityManager = entityManager;
	}

	/** Registers the domain entity; call it after setEntityManager. */
	public void initialize() {
		entityManager.registerEntity(Domain.class);
	}

	public void setBaseDomains(List<Domain> domains) {
		baseDomains = domains;
	}

	/** The base domains followed by the user domains. */
	public Collection<Domain> getDomains() {
		List<Domain> domains = new ArrayList<Domain>(baseDomains);
		domains.addAll(getUserDomains());
		return domains;
	}

	/** A base domain first, else the user domain with this id, else null. */
	public Domain getDomain(String id) {
		Domain baseDomain = getBaseDomain(id);
		return baseDomain != null ? baseDomain : entityManager.find(Domain.class, id);
	}

	/**
	 * Stores the user domain, replacing one with the same id. A base domain's id is passed over:
	 * base domains stay as they were given.
	 */
	public void setDomain(Domain domain) {
		if (getBaseDomain(domain.getId()) == null) {
			entityManager.persist(domain);
		}
	}

	/** Replaces all user domains with these; base domains among them are passed over. */
	public void setDomains(Collection<Domain> domains) {
		for (Domain domain : getUserDomains()) {
			entityManager.remove(Domain.class, domain.getId());
		}
		for (Domain domain : domains) {
			setDomain(domain);
		}
	}

	private Domain getBaseDomain(String id) {
		for (Domain domain : baseDomains) {
			if (domain.getId().equals(id)) {
				return domain;
			}
		}
		return null;
	}

	private List<Domain> getUserDomains() {
		try (Query<Domain> query = entityManager.createQuery(entityManager
				.createStatementBuilder().select(Domain.class))) {
			return query.execute().asList();
		}
	}
}
