/*
 * Converts a Domain to and from one XML element. unmarshallDomain parses the whole document into a
 * DOM and copies the id, the readOnly flag, the first description and every grammar into a new
 * Domain. marshall streams the same shape back out through StAX. A null description is left out
 * when writing and comes back as null when reading, so it survives a round trip.
 */
package com.g1.component.openparser.domain;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads and writes the domain XML:
 *
 * <pre>
 * &lt;domain id="..." readOnly="true|false"&gt;
 *   &lt;description&gt;...&lt;/description&gt;
 *   &lt;grammar culture="..."&gt;grammar text&lt;/grammar&gt; (one per culture)
 * &lt;/domain&gt;
 * </pre>
 */
public class DomainBuilder {
	/**
	 * The same constant goes into the XML declaration and is returned by getEncoding, so callers
	 * that open the files can use the charset that marshall declares.
	 */
	private static final String ENCODING = "UTF-8";

	/** The encoding of the domain files. */
	public String getEncoding() {
		return ENCODING;
	}

	public Domain unmarshallDomain(Reader reader)
			throws ParserConfigurationException, SAXException, IOException {
		// The input is a Reader, so its characters are already decoded, and the encoding named in
		// the XML declaration is not used to decode it.
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(reader)).getDocumentElement();
		Domain domain = new Domain();
		domain.setId(root.getAttribute("id"));
		// parseBoolean returns true only for "true", in any case; a missing attribute reads as an
		// empty string and gives false.
		domain.setReadOnly(Boolean.parseBoolean(root.getAttribute("readOnly")));
		// getElementsByTagName searches all descendants, so the first description found anywhere
		// under the root is used.
		NodeList descriptions = root.getElementsByTagName("description");
		if (descriptions.getLength() > 0) {
			domain.setDescription(descriptions.item(0).getTextContent());
		}
		NodeList grammars = root.getElementsByTagName("grammar");
		for (int i = 0; i < grammars.getLength(); i++) {
			Element grammar = (Element) grammars.item(i);
			// If a culture appears twice, the later grammar replaces the earlier one but keeps its
			// first position in the LinkedHashMap.
			domain.getGrammars().put(grammar.getAttribute("culture"),
					grammar.getTextContent());
		}
		return domain;
	}

	public void marshall(Writer writer, Domain domain) throws XMLStreamException {
		XMLStreamWriter out = XMLOutputFactory.newInstance().createXMLStreamWriter(writer);
		out.writeStartDocument(ENCODING, "1.0");
		out.writeStartElement("domain");
		out.writeAttribute("id", domain.getId());
		out.writeAttribute("readOnly", String.valueOf(domain.isReadOnly()));
		if (domain.getDescription() != null) {
			out.writeStartElement("description");
			out.writeCharacters(domain.getDescription());
			out.writeEndElement();
		}
		for (Map.Entry<String, String> grammar : domain.getGrammars().entrySet()) {
			out.writeStartElement("grammar");
			out.writeAttribute("culture", grammar.getKey());
			out.writeCharacters(grammar.getValue());
			out.writeEndElement();
		}
		out.writeEndElement();
		out.writeEndDocument();
		// The writer is flushed but not closed, so the caller still owns it and must close it.
		out.flush();
	}
}
