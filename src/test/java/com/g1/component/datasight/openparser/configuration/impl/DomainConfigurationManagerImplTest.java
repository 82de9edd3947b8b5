/*
 * Checks the parser domain manager loaded from the same Spring XML files, with a new context per
 * test. The six base domains are read-only. A user domain given as XML is imported, exported and
 * re-imported, and setDomains replaces the whole list. The constant uses escaped entities, so the
 * tests also show that these are decoded on import and survive export.
 */
package com.g1.component.datasight.openparser.configuration.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.g1.component.datasight.openparser.configuration.DomainConfigurationManager;
import com.g1.component.datasight.openparser.domain.DomainDescriptor;
import com.g1.component.openparser.domain.Domain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class DomainConfigurationManagerImplTest {
	/**
	 * The &amp; must come back as a plain ampersand in the description, and the grammar text holds
	 * an escaped less-than sign.
	 */
	private static final String USER_DOMAIN = "<domain id=\"Mine\" readOnly=\"false\">"
			+ "<description>Tom &amp; Jerry</description>"
			+ "<grammar culture=\"en\">root = A &lt; B;</grammar>"
			+ "<grammar culture=\"de\">root = B;</grammar></domain>";

	private ClassPathXmlApplicationContext context;

	private DomainConfigurationManager manager;

	@Before
	public void loadContext() {
		context = new ClassPathXmlApplicationContext("host/host-context.xml", "matching-context.xml");
		manager = context.getBean(DomainConfigurationManager.class);
	}

	@After
	public void closeContext() {
		context.close();
	}

	@Test
	public void loadsImportsExportsAndReplacesDomains() throws Exception {
		List<DomainDescriptor> base = new ArrayList<DomainDescriptor>(manager.listDomains());
		assertEquals(6, base.size());
		assertEquals("Name Parsing - Business Names", base.get(0).getId());
		for (DomainDescriptor descriptor : base) {
			assertTrue(descriptor.isReadOnly());
		}

		Domain imported = manager.importDomain(USER_DOMAIN);
		// Re-importing the exported XML under the same id must give equal grammars and keep
		// readOnly false.
		Domain again = manager.importDomain(manager.exportDomain("Mine"));
		assertEquals("Mine", again.getId());
		assertEquals("Tom & Jerry", again.getDescription());
		assertFalse(again.isReadOnly());
		assertEquals(imported.getGrammars(), again.getGrammars());
		assertEquals(7, manager.getDomains().size());

		Domain other = new Domain();
		other.setId("Other");
		other.getGrammars().put("fr", "root = C;");
		// subList is a view of a fresh copy, so add puts Other at index 6 of that copy, and the
		// view then holds the six base domains plus Other. Mine was not among the first six, so it
		// is left out of the list passed in and is gone afterwards.
		List<Domain> given = new ArrayList<Domain>(manager.getDomains()).subList(0, 6);
		given.add(other);
		manager.setDomains(given);
		List<Domain> domains = new ArrayList<Domain>(manager.getDomains());
		assertEquals(7, domains.size());
		assertEquals("Other", domains.get(6).getId());
		assertNull(manager.getDomainById("Mine"));
	}

	@Test
	public void culturesAndUnknownIds() throws Exception {
		assertEquals(Collections.singleton("en"), manager.listCulturesForDomain("Personal and Business Names"));
		manager.importDomain(USER_DOMAIN);
		// Cultures keep the order of the grammar elements, with en before de.
		assertEquals(Arrays.asList("en", "de"), new ArrayList<String>(manager.listCulturesForDomain("Mine")));

		// Each of the three lookups returns null for an unknown id, not an empty result.
		assertNull(manager.exportDomain("none"));
		assertNull(manager.getDomainById("none"));
		assertNull(manager.listCulturesForDomain("none"));
	}
}
