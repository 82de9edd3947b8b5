/*
 * Holds the filter stage's configuration: group field, rule type, keep count, consolidation rules
 * and sort options. doInitialize parses the settings XML with a SAX parser and hands this object
 * to FilterSettingsHandler. It also keeps the raw XML, so another instance can be rebuilt from it.
 * Filter reads the getters to decide sorting, grouping and how many records each group keeps.
 */
package com.g1.component.datasight.filter;

import com.g1.component.consolidation.ConsolidationRules;
import com.g1.component.consolidation.IfExpression;
import com.g1.component.consolidation.api.settings.ConsolidationType;
import com.g1.component.datasight.common.AbstractSettings;
import com.g1.dcg.stage.ValidationResults;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FilterSettings extends AbstractSettings {
	/**
	 * A single rules object; setAreTest and addIf modify it, and getFilterRules returns this same
	 * instance.
	 */
	private ConsolidationRules 	rulesFilter					= new ConsolidationRules();
	private String 			   	groupID						= null;
	private ConsolidationType	ruleType					= null;
	/**
	 * Kept as a string; Filter passes it unchanged to the engine and also parses it to an int, so
	 * it must hold a number.
	 */
	private String				count						= "0";
	private int 				internalCacheSize			= 0;
	private int 				externalCacheSize			= 0;
	private boolean 			useCompressedStream			= false;
	private boolean 			overrideSortConfiguration	= false;
	/**
	 * Sorting is on by default, though Filter sorts only when a group ID is also set.
	 */
	private boolean 			isSortEnabled				= true;
	private String 				settingXML					= null;

	public String getSettingXML() {
		return settingXML;
	}

	public Schema getSchema(SchemaFactory factory) {
		Schema schema = null;
		// If the schema fails to build, the exception is printed and null is returned; the stream
		// is closed after newSchema.
		InputStream input = getClass().getClassLoader().getResourceAsStream("stage-settings/filter-settings.xsd");
		Source source = new StreamSource(new BufferedInputStream(input));
		try (input) {
			schema = factory.newSchema(source);
		} catch (SAXException | IOException e) {
			e.printStackTrace();
		}

		return schema;
	}

	public ValidationResults doInitialize(String settings) {
		ValidationResults validationResults = new ValidationResults();
		try {
			// Stored before parsing, so getSettingXML returns the text even if parsing then fails.
			settingXML = settings;
			InputSource settingsSource = new InputSource(new StringReader(settings));
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			// do not resolve external entities in the settings XML
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = parserFactory.newSAXParser();
			FilterSettingsHandler handler = new FilterSettingsHandler(this);
			saxParser.parse(settingsSource, handler);
		} catch (Exception e) {
			// Any failure, including an unsupported parser feature, is returned as an error entry
			// instead of being thrown.
			validationResults.addError(e.toString());
		}
		return validationResults;
	}

	/** Set the GroupID on settings.	 */
	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	/** Return the GroupID value.*/
	public String getGroupID() {
		return groupID;
	}

	public void setRuleType( ConsolidationType ruleType ) {
		this.ruleType = ruleType;
	}

	public ConsolidationType getRuleType() {
		return ruleType;
	}

	public void setCount( String count ) {
		// A null count is ignored, and the previous value is kept.
		if ( null != count )
			this.count = count;
	}

	public String getCount() {
		return count;
	}

	public ConsolidationRules getFilterRules() {
		return rulesFilter;
	}

	public void setAreTest( boolean test ) {
		rulesFilter.setAreTest(test);
	}

	public void addIf( IfExpression ifExpression ) {
		rulesFilter.addIfExpression(ifExpression);
	}

	public void setSortEnabled(boolean isSortDisabled){
		// Stores the argument as given: true enables sorting.
		this.isSortEnabled = isSortDisabled;
	}
	/**
	 * @param internalCacheSize the internalCacheSize to set
	 */

	public void setInternalCacheSize(int internalCacheSize) {
		// Cache sizes and compression take effect only when overrideSortConfiguration is true.
		this.internalCacheSize = internalCacheSize;
	}
	/**
	 * @param externalCacheSize the externalCacheSize to set
	 */
	public void setExternalCacheSize(int externalCacheSize) {
		this.externalCacheSize = externalCacheSize;
	}
	/**
	 * @param useCompressedStream the useCompressedStream to set
	 */
	public void setUseCompressedStream(boolean useCompressedStream) {
		this.useCompressedStream = useCompressedStream;
	}
	/**
	 * @param overrideSortConfiguration the overrideSortConfiguration to set
	 */
	public void setOverrideSortConfiguration(boolean overrideSortConfiguration) {
		this.overrideSortConfiguration = overrideSortConfiguration;
	}
	/**
	 * @return the internalCacheSize
	 */
	public int getInternalCacheSize() {
		return internalCacheSize;
	}
	/**
	 * @return the externalCacheSize
	 */
	public int getExternalCacheSize() {
		return externalCacheSize;
	}
	/**
	 * @return the useCompressedStream
	 */
	public boolean isUseCompressedStream() {
		return useCompressedStream;
	}
	/**
	 * @return the overrideSortConfiguration
	 */
	public boolean isOverrideSortConfiguration() {
		return overrideSortConfiguration;
	}	
	public boolean isSortEnabled() {
		return isSortEnabled;
	}

	
}
