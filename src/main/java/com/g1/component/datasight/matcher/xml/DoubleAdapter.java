/*
 * Converts number attributes between text and Double for JAXB, allowing blanks around the text.
 */
package com.g1.component.datasight.matcher.xml;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Reads a number, ignoring surrounding blanks.
 */
public class DoubleAdapter extends XmlAdapter<String, Double> {

	@Override
	public Double unmarshal(String value) {
		// Text that is not a number fails with NumberFormatException.
		return Double.valueOf(value.trim());
	}

	@Override
	public String marshal(Double value) {
		return value == null ? null : value.toString();
	}
}
