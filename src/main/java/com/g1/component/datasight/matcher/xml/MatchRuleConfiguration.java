package com.g1.component.datasight.matcher.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A match rule: its root types, each a Type element. A stored rule is this element on its own.
 */
@XmlRootElement(name = "MatcherSettings")
@XmlAccessorType(XmlAccessType.FIELD)
public class MatchRuleConfiguration implements MatcherSettings {

	/**
	 * Root types.
	 */
	@XmlElement(name = "Type")
	private List<MatchRuleType> types = new ArrayList<MatchRuleType>();

	@Override
	public List<MatchRuleType> getTypes() {
		return types;
	}

	@Override
	public boolean equals(Object obj) {
		if(obj == null || !(obj instanceof MatchRuleConfiguration)) {
			return false;
		}
		return getTypes().equals(((MatchRuleConfiguration)obj).getTypes());
	}
}
