package com.g1.component.datasight.matcher.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.lang.ObjectUtils;

/**
 * A node of a match rule. It holds either child Type elements or a field and the Algorithm
 * elements that compare it. Absent threshold and weight attributes keep 0.0.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class MatchRuleType {

	/**
	 * Node name.
	 */
	@XmlAttribute
	private String name;

	/**
	 * Compared field.
	 */
	@XmlAttribute
	private String field;

	/**
	 * Score (0-100) the node needs to match.
	 */
	@XmlAttribute
	@XmlJavaTypeAdapter(DoubleAdapter.class)
	private Double threshold = 0.0;

	/**
	 * Weight among its siblings.
	 */
	@XmlAttribute
	@XmlJavaTypeAdapter(DoubleAdapter.class)
	private Double weight = 0.0;

	@XmlElement(name = "Algorithm")
	private List<Algorithm> algorithms = new ArrayList<Algorithm>();

	@XmlElement(name = "Type")
	private List<MatchRuleType> types = new ArrayList<MatchRuleType>();

	public String getName() {
		return name;
	}

	public String getField() {
		return field;
	}

	public Double getThreshold() {
		return threshold;
	}

	public Double getWeight() {
		return weight;
	}

	public List<Algorithm> getAlgorithms() {
		return algorithms;
	}

	/**
	 * Gets the child types.
	 * @return The child types.
	 */
	public List<MatchRuleType> getTypes() {
		return types;
	}

	@Override
	public boolean equals(Object obj) {
		if(obj == null || !(obj instanceof MatchRuleType)) {
			return false;
		}
		MatchRuleType other = (MatchRuleType)obj;
		return ObjectUtils.equals(name, other.name) && ObjectUtils.equals(field, other.field)
				&& ObjectUtils.equals(threshold, other.threshold) && ObjectUtils.equals(weight, other.weight)
				&& algorithms.equals(other.algorithms) && types.equals(other.types);
	}
}
