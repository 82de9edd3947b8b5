/*
 * Holds the BestOfBreed stage's configuration, filled by parsing its settings XML with a SAX
 * handler that is given this object. doInitialize keeps the raw XML so that another instance can
 * be rebuilt from it, and it returns parse failures as validation errors instead of throwing them.
 * Rules are split by consolidation type: Primary goes to the template rules and every other type
 * to the best-of-breed rules. getSchema supplies the settings XSD from the classpath.
 */
package com.g1.component.datasight.BestOfBreed;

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

public class BestOfBreedSettings extends AbstractSettings {
   private ConsolidationType ruleTypeTemplate = null;
   private ConsolidationType ruleTypeBestOfBreed = null;
   private boolean buildTemplate = false;
   private boolean buildBestOfBreed = false;
   /**
    * Both rule sets exist from construction, so their getters never return null, even when no rule
    * of that kind is configured.
    */
   private ConsolidationRules rulesBestOfBreed = new ConsolidationRules();
   private ConsolidationRules rulesTemplate = new ConsolidationRules();

   private String groupID = null;
   /**
    * The cache sizes and the compression flag reach the sorter only when overrideSortConfiguration
    * is true.
    */
   private int internalCacheSize = 0;
   private int externalCacheSize = 0;
   private boolean useCompressedStream = false;
   private boolean overrideSortConfiguration = false;
   /**
    * Sorting is on by default; BestOfBreed still sorts only when a group field is set.
    */
   private boolean isSortEnabled = true;
   private String settingXML = null;

   public String getSettingXML() {
      return settingXML;
   }

   @Override
   public Schema getSchema(SchemaFactory factory) {
      Schema schema = null;
      // Loads the schema from the classpath; a SAXException from building the schema is rethrown
      // unchecked, while a failure to close the stream is ignored.
      InputStream input = this.getClass().getClassLoader()
            .getResourceAsStream("stage-settings/bestofbreed-settings.xsd");
      BufferedInputStream bin = new BufferedInputStream(input);
      try {
         Source source = new StreamSource(bin);
         schema = factory.newSchema(source);

      }
      catch (SAXException e) {
         throw new RuntimeException(e);
      }
      finally {
         try {
            bin.close();
         }
         catch (IOException e) {
            //ignore this
         }
      }

      return schema;
   }

   @Override
   public ValidationResults doInitialize(String settings) {
      ValidationResults validationResults = new ValidationResults();
      try {
         // The raw XML is stored before parsing, so getSettingXML returns it even if parsing
         // fails.
         settingXML = settings;
         InputSource settingsSource = new InputSource(new StringReader(settings));
         SAXParserFactory parserFactory = SAXParserFactory.newInstance();
         // do not resolve external entities or DTDs in the settings
         parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
         SAXParser saxParser;
         saxParser = parserFactory.newSAXParser();
         BestOfBreedSettingsHandler handler = new BestOfBreedSettingsHandler(this);
         saxParser.parse(settingsSource, handler);
      }
      catch (Exception e) {
         // Any failure, from parser setup to malformed XML, is reported as one error string
         // instead of being thrown; fields set before the failure keep their values.
         validationResults.addError(e.toString());
      }

      return validationResults;
   }

   public ConsolidationType getRuleTypeBestOfBreed() {
      return ruleTypeBestOfBreed;
   }

   public void setGroupID(String groupID) {
      this.groupID = groupID;
   }

   public String getGroupID() {
      return groupID;
   }

   public void setBuildTemplate(boolean buildTemplate) {
      this.buildTemplate = buildTemplate;
   }

   public boolean getBuildTemplate() {
      return buildTemplate;
   }

   public void setBuildBestOfBreed(boolean buildBestOfBreed) {
      this.buildBestOfBreed = buildBestOfBreed;

   }

   public boolean getBuildBestOfBreed() {
      return buildBestOfBreed;

   }

   /**
    * A later call for the same kind replaces the earlier type, and registering any rule also turns
    * on the matching build flag.
    */
   public void addRule(ConsolidationType ruleType) {
      if (ruleType == ConsolidationType.Primary) {
         ruleTypeTemplate = ruleType;
         buildTemplate = true;
      }
      else {
         ruleTypeBestOfBreed = ruleType;
         buildBestOfBreed = true;
      }
   }

   public ConsolidationRules getBestOfBreedRules() {
      return rulesBestOfBreed;
   }

   public ConsolidationRules getTemplateRules() {
      return rulesTemplate;
   }

   /**
    * Adding an If expression marks that rule set as tests; for the template rules, this makes
    * BestOfBreed mark the first record Primary when no record passes.
    */
   public void addIf(ConsolidationType ruleType, IfExpression ifExpression) {
      if (ruleType == ConsolidationType.Primary) {
         rulesTemplate.addIfExpression(ifExpression);
         rulesTemplate.setAreTest(true);
      }
      else {
         rulesBestOfBreed.addIfExpression(ifExpression);
         rulesBestOfBreed.setAreTest(true);
      }
   }

   /**
    * The argument is stored unchanged, so passing true enables sorting.
    */
   public void setSortEnabled(boolean isSortDisabled) {
      this.isSortEnabled = isSortDisabled;
   }

   public void setInternalCacheSize(int internalCacheSize) {
      this.internalCacheSize = internalCacheSize;
   }

   public void setExternalCacheSize(int externalCacheSize) {
      this.externalCacheSize = externalCacheSize;
   }

   public void setUseCompressedStream(boolean useCompressedStream) {
      this.useCompressedStream = useCompressedStream;
   }

   public void setOverrideSortConfiguration(boolean overrideSortConfiguration) {
      this.overrideSortConfiguration = overrideSortConfiguration;
   }

   public int getInternalCacheSize() {
      return internalCacheSize;
   }

   public int getExternalCacheSize() {
      return externalCacheSize;
   }

   public boolean isUseCompressedStream() {
      return useCompressedStream;
   }

   public boolean isOverrideSortConfiguration() {
      return overrideSortConfiguration;
   }

   public boolean isSortEnabled() {
      return isSortEnabled;
   }
}
