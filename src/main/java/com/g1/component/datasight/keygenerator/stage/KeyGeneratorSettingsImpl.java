/*
 * Turns a settings XML string into a list of key generator configs. doInitialize parses the text
 * with dom4j and reports a parse failure as a validation error; otherwise parseXml walks the root
 * element. Each Rules element becomes one KeyGeneratorConfig, whose destination field defaults to
 * "MatchKey". Each active Rule inside it becomes a KeyElementSpec. The configs build up in
 * configList, and getSchema supplies an XSD loaded from the classpath.
 */
package com.g1.component.datasight.keygenerator.stage;

import com.g1.cdq.keygenerator.KeyElementSpec;
import com.g1.cdq.keygenerator.KeyGeneratorConfig;
import com.g1.component.datasight.common.AbstractSettings;
import com.g1.dcg.stage.ValidationResults;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.xml.sax.SAXException;

/**
 * Settings for generating key fields impl
 */
public class KeyGeneratorSettingsImpl extends AbstractSettings implements KeyGeneratorSettings
{
    /**
     * Reassigned for each Rules element, so after parsing it holds the last config built, which is
     * also the last entry in configList.
     */
    private KeyGeneratorConfig config;
    /**
     * One entry per Rules element, in document order; parseXml never clears it, so parsing twice
     * appends a second set.
     */
    private List<KeyGeneratorConfig> configList;

    public KeyGeneratorSettingsImpl() {
        super();
        configList = new ArrayList<KeyGeneratorConfig>();
        config = new KeyGeneratorConfig();
    }

    /**
     * Returns the live list itself, as a raw type, so callers see and can change the parsed
     * configs.
     */
    public List getKeyGeneratorConfig() {
        return configList;
    }

    @Override
    public ValidationResults doInitialize(String settings)
    {
        ValidationResults validationResults = new ValidationResults();
        Document document;

        try
        {
            document = DocumentHelper.parseText(settings);
        }
        catch (DocumentException e)
        {
            // On malformed XML the error text is returned and configList stays unchanged.
            validationResults.addError(e.toString());
            return validationResults;
        }

        Element root = document.getRootElement();

        return parseXml(root);
    }

    /**
     * Parse the settings xml.
     */
    public ValidationResults parseXml(Element root ) {
        // A root with no Rules children adds nothing and still returns empty results.
        for (Iterator rootIterator = root.elementIterator("Rules"); rootIterator.hasNext();) {
            Element childElement = (Element) rootIterator.next();
            Element destinationField = childElement.element("HashGenerationField");
            config = new KeyGeneratorConfig();
            //if the destination hash based generation field is missing then its defaulted to MatchKey.
            if(destinationField!=null){
                config.setDestinationFieldName(destinationField.attributeValue("value"));
            }else{
                config.setDestinationFieldName("MatchKey");
            }


            for (Iterator ruleIterator = childElement.elementIterator("Rule"); ruleIterator.hasNext();) {
                Element ruleElement = (Element) ruleIterator.next();

                // Each Rule must have an Active element with a value attribute; only "Y", in any
                // case, includes the rule, and other values skip it entirely.
                String activeFlag = ruleElement.element("Active").attributeValue("value");
                if (activeFlag.equalsIgnoreCase("Y")) {
                    KeyElementSpec elem = new KeyElementSpec();
                    // Algorithm is required for an active rule; its value also decides the Start
                    // adjustment below.
                    elem.setElementType(ruleElement.element("Algorithm").attributeValue("value"));

                    if (ruleElement.element("Field") != null) {
                        elem.setSourceField(ruleElement.element("Field").attributeValue("value"));
                    }
                    if (ruleElement.element("Start") != null) {
                        int startPos = parseInt(ruleElement.element("Start").attributeValue("value"));
                        // SubString starts are given 1-based and stored 0-based: Start "3" becomes
                        // "2". Other algorithms keep the number as written.
                        if (elem.getElementType().equals("SubString")) {
                            startPos--;
                        }
                        elem.setStart(String.valueOf(startPos));
                    }
                    if (ruleElement.element("Length") != null) {
                        elem.setLength(parseInt(ruleElement.element("Length").attributeValue("value")));
                    }
                    if (ruleElement.element("Sort") != null) {
                        elem.setSortType(ruleElement.element("Sort").attributeValue("value"));
                    }
                    if (ruleElement.element("RemoveNoiseChars") != null) {
                        boolean removeNoiseChars = false;
                        String removeNoiseCharsAsStr = ruleElement.element("RemoveNoiseChars").attributeValue("value");
                        // Unlike Active, this match is case-sensitive: "y" leaves noise removal
                        // off.
                        if (removeNoiseCharsAsStr.equals("Y")) {
                            removeNoiseChars = true;
                        }
                        elem.setIsRemoveNoise(removeNoiseChars);
                    }
                    config.addElementSpec(elem);
                }
            }

            configList.add(config);
        }
        // Always reports success; rule content is not checked here beyond what the lookups
        // require.
        return new ValidationResults();
    }


    @Override
    protected Schema getSchema(SchemaFactory schemaFactory)
    {
        Schema schema = null;
        // The schema comes from the classpath and its stream is closed. If it fails to parse, the
        // stack trace is printed and null is returned.
        InputStream schemaInputStream = getClass().getClassLoader().getResourceAsStream("stage-settings/matchkeygenerator-settings.xsd");
        Source source = new StreamSource(new BufferedInputStream(schemaInputStream));

        try (schemaInputStream)
        {
            schema = schemaFactory.newSchema(source);
        }
        catch (SAXException | IOException e)
        {
            e.printStackTrace();
        }

        return schema;
    }


    /**
     * Null or blank text gives 0, and surrounding spaces are trimmed, so " 5 " gives 5; other
     * non-numeric text throws NumberFormatException.
     */
    private static int parseInt(String str) {
        if (str == null) {
            return 0;
        } else {
            str = str.trim();
            if (str.length() == 0) {
                return 0;
            }
            return Integer.parseInt(str);
        }
    }

}
