/*
 * Lets JAXB read and write a string map as an options element with one option element per entry,
 * each holding name and value attributes; unmarshal builds a fresh HashMap from the list, and
 * marshal builds the list from the map's entries.
 */
package com.g1.component.datasight.matcher.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Maps the options element, a list of option elements with name and value attributes, to a map.
 */
public class OptionsAdapter extends XmlAdapter<OptionsAdapter.Options, HashMap<String, String>> {

	@Override
	public HashMap<String, String> unmarshal(Options options) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (Option option : options.option) {
			// A repeated name keeps the value of its last option, since put overwrites.
			map.put(option.name, option.value);
		}
		return map;
	}

	@Override
	public Options marshal(HashMap<String, String> map) {
		if (map == null) {
			return null;
		}
		Options options = new Options();
		// Options come out in the HashMap's iteration order, which need not match the order they
		// were read in.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			Option option = new Option();
			option.name = entry.getKey();
			option.value = entry.getValue();
			options.option.add(option);
		}
		return options;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Options {
		@XmlElement
		private List<Option> option = new ArrayList<Option>();
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Option {
		@XmlAttribute
		private String name;
		@XmlAttribute
		private String value;
	}
}
