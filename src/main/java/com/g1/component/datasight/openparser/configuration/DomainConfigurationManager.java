package com.g1.component.datasight.openparser.configuration;

import com.g1.component.datasight.openparser.domain.DomainDescriptor;
import com.g1.component.openparser.OpenParserException;
import com.g1.component.openparser.domain.Domain;

import java.util.Collection;

/**
 * Lists, reads, imports, exports and replaces the open parser domains.
 */
public interface DomainConfigurationManager {

	/** The predefined domains followed by the user domains. */
	Collection<Domain> getDomains() throws OpenParserException;

	/** Replaces the user domains with these. */
	void setDomains(Collection<Domain> domains)
			throws OpenParserConfigurationException;

	/** Stores the domain the XML describes as a user domain and returns it. */
	Domain importDomain(String domainXML)
			throws OpenParserConfigurationException;

	/** The domain's XML, null for an unknown id. */
	String exportDomain(String domainID)
			throws OpenParserConfigurationException;

	Collection<DomainDescriptor> listDomains() throws OpenParserException;

	/** Null for an unknown id. */
	Collection<String> listCulturesForDomain(String domainId)
			throws OpenParserException;

	/** Null for an unknown id. */
	DomainDescriptor getDomainById(String domainId) throws OpenParserException;
}
