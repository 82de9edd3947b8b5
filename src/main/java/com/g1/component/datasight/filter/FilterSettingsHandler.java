/*
 * Builds FilterSettings from SAX start-element events by qualified name. Unlike the best-of-breed
 * handler, it keeps no rule type of its own: Rules writes type, count and test flag straight into
 * the settings, and each If is added to the settings directly. ifExpression holds the latest If,
 * so each Condition attaches to it. Copy elements are not handled here.
 */
package com.g1.component.datasight.filter;

import com.g1.component.consolidation.IfExpression;
import com.g1.component.consolidation.api.settings.ConsolidationType;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fills FilterSettings from the settings XML (stage-settings/filter-settings.xsd). Attributes that
 * are absent leave the settings' defaults.
 */
public class FilterSettingsHandler extends DefaultHandler {
	private final FilterSettings settings;
	private IfExpression ifExpression = null;

	public FilterSettingsHandler(FilterSettings settings) {
		this.settings = settings;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if ("FilterSettings".equals(qName)) {
			settings.setGroupID(attributes.getValue("groupField"));
			if (attributes.getValue("sort") != null) {
				settings.setSortEnabled(DatatypeConverter.parseBoolean(attributes.getValue("sort")));
			}
		} else if ("SortConfiguration".equals(qName)) {
			// The presence of a sort configuration overrides the sorter's own.
			settings.setOverrideSortConfiguration(true);
			// A missing cache size attribute makes Integer.parseInt throw NumberFormatException.
			settings.setInternalCacheSize(Integer.parseInt(attributes.getValue("internalCacheSize")));
			settings.setExternalCacheSize(Integer.parseInt(attributes.getValue("externalCacheSize")));
			settings.setUseCompressedStream(attributes.getValue("useCompressedStream") != null
					&& DatatypeConverter.parseBoolean(attributes.getValue("useCompressedStream")));
		} else if ("Rules".equals(qName)) {
			settings.setRuleType(ConsolidationType.valueOf(attributes.getValue("type")));
			// The count stays text here, and an absent attribute passes null.
			settings.setCount(attributes.getValue("count"));
			// The test flag is true only when the attribute is present and parses as true, so an
			// absent one gives false.
			settings.setAreTest(attributes.getValue("test") != null
					&& DatatypeConverter.parseBoolean(attributes.getValue("test")));
		} else if ("If".equals(qName)) {
			ifExpression = new IfExpression();
			settings.addIf(ifExpression);
		} else if ("Condition".equals(qName)) {
			ifExpression.addCondition(attributes.getValue("field"), attributes.getValue("operator"),
					attributes.getValue("value"));
		}
	}
}
