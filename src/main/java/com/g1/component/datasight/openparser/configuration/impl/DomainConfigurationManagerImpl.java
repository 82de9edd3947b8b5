/*
 * Manages open-parser domains, with every access guarded by a security manager. initialize reads
 * the predefined domain XML resources, stores them as base domains and registers each domain id
 * under one controlled entity type. The other public methods ask for READ or WRITE permission
 * before they read, replace, import or export domains through the data source, and they use the
 * builder to convert between XML and Domain. The three collaborators are injected through setters
 * and must be set before initialize or any other call. Checked failures are wrapped in
 * OpenParserException or OpenParserConfigurationException.
 */
package com.g1.component.datasight.openparser.configuration.impl;

import com.g1.component.datasight.openparser.configuration.DomainConfigurationManager;
import com.g1.component.datasight.openparser.configuration.OpenParserConfigurationException;
import com.g1.component.datasight.openparser.domain.DomainDescriptor;
import com.g1.component.openparser.OpenParserException;
import com.g1.component.openparser.domain.Domain;
import com.g1.component.openparser.domain.DomainBuilder;
import com.g1.component.openparser.domain.DomainDataSource;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.matching.SecurityConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.springframework.transaction.annotation.Transactional;
import org.xml.sax.SAXException;

public class DomainConfigurationManagerImpl implements
		DomainConfigurationManager, SecurityConstants {
	/**
	 * Entity type under which initialize registers READ and WRITE and every domain id is recorded;
	 * each permission check passes this same type.
	 */
	private static final String DOMAIN_SECURITY_TYPE = "Matching.Open Parser Domains";

	private DomainDataSource domainDataSource;

	private ProductSecurityManager productSecurityManager;

	private DomainBuilder domainBuilder;

	/**
	 * Resource names that loadDomain resolves relative to this class's package; their order fixes
	 * the order of the base domain list.
	 */
	private static final String[] PREDEFINED_DOMAINS = {
			"name parsing - business names.dom.xml",
			"name parsing - natural order conjoined personal names.dom.xml",
			"name parsing - natural order personal names.dom.xml",
			"name parsing - reverse order conjoined personal names.xml",
			"name parsing - reverse order personal names.dom.xml",
			"personal and business names.dom.xml" };

	public void setDomainDataSource(DomainDataSource dataSource) {
		domainDataSource = dataSource;
	}

	public void setProductSecurityManager(
			ProductSecurityManager securityMgr) {
		productSecurityManager = securityMgr;
	}

	public void setDomainBuilder(DomainBuilder builder) {
		domainBuilder = builder;
	}

	@Transactional
	public void initialize() throws ParserConfigurationException,
			SAXException, IOException, OpenParserException {
		// All resources are loaded before anything is stored, so a missing or malformed file
		// aborts the method before setBaseDomains or any security registration runs.
		List<Domain> domains = new ArrayList<Domain>();
		for (String name : PREDEFINED_DOMAINS) {
			Domain domain = loadDomain(name);
			domains.add(domain);
		}
		domainDataSource.setBaseDomains(domains);

		// The entity type is registered first, and only then is a controlled entity created for
		// each loaded domain id.
		productSecurityManager.registerControlledEntityType(
				DOMAIN_SECURITY_TYPE, new ProductSecurityPermission[] {
						ProductSecurityPermission.READ,
						ProductSecurityPermission.WRITE });
		for (Domain domain : domains) {
			productSecurityManager.createControlledEntity(
					DOMAIN_SECURITY_TYPE, domain.getId());
		}
	}

	@Override
	public Collection<Domain> getDomains() throws OpenParserException {
		try {
			// checkPermission is called for every stored domain, so an exception from any one
			// check ends the call before the collection is returned.
			for (Domain domain : domainDataSource.getDomains()) {
				productSecurityManager.checkPermission(domain
						.getId(), DOMAIN_SECURITY_TYPE,
						ProductSecurityPermission.READ);
			}
			// getDomains is called a second time here, so the caller gets this fresh result rather
			// than the collection that was checked.
			return domainDataSource.getDomains();

		}
		catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new OpenParserException(e);
		}

	}

	@Override
	@Transactional
	public void setDomains(Collection<Domain> domains)
			throws OpenParserConfigurationException {
		try {
			// The current ids are collected so that only incoming ids not yet known get a new
			// controlled entity. For example, with existing A and B and incoming B and C, only C
			// is created, and nothing is done for A here.
			List<String> existingIds = new ArrayList<String>();
			for (Domain d : domainDataSource.getDomains()) {
				productSecurityManager.checkPermission(d.getId(),
						DOMAIN_SECURITY_TYPE, ProductSecurityPermission.WRITE);
				existingIds.add(d.getId());
			}
			for (Domain d : domains) {
				if (!existingIds.contains(d.getId())) {

					productSecurityManager.createControlledEntity(
							DOMAIN_SECURITY_TYPE, d.getId());
				}
			}
			// The data source is replaced only after every WRITE check and registration has
			// completed.
			domainDataSource.setDomains(domains);
		}
		catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new OpenParserConfigurationException(e);
		}

	}

	@Override
	@Transactional
	public Domain importDomain(String domainXML)
			throws OpenParserConfigurationException {
		try {

			for (Domain domain : domainDataSource.getDomains()) {
				productSecurityManager.checkPermission(domain
						.getId(), DOMAIN_SECURITY_TYPE,
						ProductSecurityPermission.WRITE);
			}
			// The WRITE checks above cover the domains already stored. The XML string is then
			// parsed by the builder and passed to setDomain.
			StringReader stream = new StringReader(domainXML);
			Domain domain = domainBuilder.unmarshallDomain(stream);
			domainDataSource.setDomain(domain);
			return domain;
		}
		catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new OpenParserConfigurationException(e);
		}
	}

	@Override
	public String exportDomain(String domainID)
			throws OpenParserConfigurationException {
		try {
			for (Domain domain : domainDataSource.getDomains()) {
				productSecurityManager.checkPermission(domain
						.getId(), DOMAIN_SECURITY_TYPE,
						ProductSecurityPermission.READ);
			}
			// An unknown id gives a null domain, so the method returns null instead of XML.
			Domain domain = domainDataSource.getDomain(domainID);
			String domainXML = null;
			if (domain != null) {
				StringWriter writer = new StringWriter();
				domainBuilder.marshall(writer, domain);
				domainXML = writer.getBuffer().toString();
			}

			return domainXML;
		} catch (Exception e) {
			throw new OpenParserConfigurationException(e);
		}
	}

	private Domain loadDomain(String name)
			throws ParserConfigurationException, SAXException, IOException {
		// The stream comes from the classpath next to this class. try-with-resources closes it
		// once unmarshalling finishes, and the reader decodes it with the builder's encoding.
		InputStream input = getClass().getResourceAsStream(name);

		try (input) {
			Domain domain = domainBuilder
					.unmarshallDomain(new InputStreamReader(input, domainBuilder
							.getEncoding()));

			return domain;
		}
	}

	@Override
	public Collection<DomainDescriptor> listDomains() throws OpenParserException {
		try {
			for (Domain domain : domainDataSource.getDomains()) {
				productSecurityManager.checkPermission(domain
						.getId(), DOMAIN_SECURITY_TYPE,
						ProductSecurityPermission.READ);
			}
			Collection<DomainDescriptor> domainDescriptors = new ArrayList<DomainDescriptor>();
			// Descriptors are built from another getDomains call, made after all READ checks have
			// run.
			for (Domain domain : domainDataSource.getDomains()) {

				DomainDescriptor domainDescriptor = getDomainDescriptor(domain);
				domainDescriptors.add(domainDescriptor);
			}
			return domainDescriptors;
		} catch (Exception e) {
			throw new OpenParserException(e);
		}
	}

	@Override
	public Collection<String> listCulturesForDomain(String domainId)
			throws OpenParserException {
		try {
			Domain domain = domainDataSource.getDomain(domainId);
			// READ is checked only for domains that are not read-only. An unknown id skips the
			// check and yields null.
			if (domain != null && !domain.isReadOnly()) {

				productSecurityManager.checkPermission(domainId,
						DOMAIN_SECURITY_TYPE, ProductSecurityPermission.READ);
			}
			// The keys of the domain's grammar map serve as its culture list.
			return domain == null ? null : domain.getGrammars().keySet();
		} catch (Exception e) {
			throw new OpenParserException(e);
		}
	}

	@Override
	public DomainDescriptor getDomainById(String domainId)
			throws OpenParserException {
		try {
			Domain domain = domainDataSource.getDomain(domainId);
			if (domain != null && !domain.isReadOnly()) {

				productSecurityManager.checkPermission(domainId,
						DOMAIN_SECURITY_TYPE, ProductSecurityPermission.READ);
			}
			// getDomainDescriptor returns null when no domain has this id.
			return getDomainDescriptor(domain);
		} catch (Exception e) {
			throw new OpenParserException(e);
		}
	}

	/**
	 * Copies the id, description, read-only flag and grammar map keys into a new descriptor, or
	 * returns null for a null domain.
	 */
	private DomainDescriptor getDomainDescriptor(Domain domain) {
		DomainDescriptor domainDescriptor = null;
		if (domain != null) {
			domainDescriptor = new DomainDescriptor();
			domainDescriptor.setId(domain.getId());
			domainDescriptor.setDescription(domain.getDescription());
			domainDescriptor.setReadOnly(domain.isReadOnly());
			domainDescriptor.setCultures(domain.getGrammars().keySet());
		}
		return domainDescriptor;
	}
}
