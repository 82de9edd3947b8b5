package com.g1.component.datasight.common;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

/**
 * Reads XML into instances of JAXB-annotated classes.
 */
public final class UnmarshallUtil {

    private UnmarshallUtil() {
    }

    /**
     * An instance of the given class read from the XML. A value that does not convert (a
     * non-numeric number, say) fails the read instead of leaving the field at its default.
     */
    public static Object unmarshall(String xml, Class<?> type) throws JAXBException {
        Unmarshaller unmarshaller = JAXBContext.newInstance(type).createUnmarshaller();
        unmarshaller.setEventHandler(event -> event.getLinkedException() == null);
        return unmarshaller.unmarshal(new StringReader(xml));
    }
}
