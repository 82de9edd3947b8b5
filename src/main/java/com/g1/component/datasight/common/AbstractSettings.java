package com.g1.component.datasight.common;

import com.g1.dcg.stage.Settings;
import com.g1.dcg.stage.ValidationResults;

import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Base of the stage settings that are read from XML. The XML is first validated against the
 * settings' schema, when they have one; only valid XML reaches doInitialize.
 */
public abstract class AbstractSettings implements Settings {

    public ValidationResults initialize(String settings) {
        Schema schema = getSchema(SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI));
        if (schema != null) {
            final ValidationResults validationResults = new ValidationResults();
            Validator validator = schema.newValidator();
            validator.setErrorHandler(new ErrorHandler() {
                public void warning(SAXParseException e) {
                }

                public void error(SAXParseException e) {
                    validationResults.addError(e.getMessage());
                }

                public void fatalError(SAXParseException e) {
                    validationResults.addError(e.getMessage());
                }
            });
            try {
                validator.validate(new StreamSource(new StringReader(settings)));
            } catch (SAXException e) {
                // fatal errors were reported to the handler already
            } catch (Exception e) {
                validationResults.addError(e.toString());
            }
            if (!validationResults.getErrors().isEmpty()) {
                return validationResults;
            }
        }
        return doInitialize(settings);
    }

    /**
     * Reads the settings from XML that passed the schema.
     */
    public abstract ValidationResults doInitialize(String settings);

    /**
     * The schema of the settings XML, or null to read it unchecked.
     */
    protected abstract Schema getSchema(SchemaFactory schemaFactory);
}
