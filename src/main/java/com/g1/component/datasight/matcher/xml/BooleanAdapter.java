package com.g1.component.datasight.matcher.xml;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Reads "true" in any case, with surrounding blanks, as true and any other text as false.
 */
public class BooleanAdapter extends XmlAdapter<String, Boolean> {

	@Override
	public Boolean unmarshal(String value) {
		return Boolean.valueOf(value.trim());
	}

	@Override
	public String marshal(Boolean value) {
		return value == null ? null : value.toString();
	}
}
