package com.g1.component.datasight.common;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Reads XML into instances of JAXB-annotated classes.
 */
public final class UnmarshallUtil {

    private UnmarshallUtil() {
    }

    /**
     * An instance of the given class read from the XML.
     */
    public static Object unmarshall(String xml, Class<?> type) throws JAXBException {
        return JAXBContext.newInstance(type).createUnmarshaller().unmarshal(new StringReader(xml));
    }
}
