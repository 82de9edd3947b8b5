package com.g1.component.datasight.matcher.xml;

import java.util.HashMap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.lang.StringUtils;

/**
 * Field access means JAXB reads and writes the fields directly, not through the setters. If the
 * weight attribute is absent, the 0.0 initializer is kept.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Algorithm {

	/**
	 * Algorithm name.
	 */
	@XmlAttribute
	private String name;
	
	/**
	 * Algorithm weight.
	 */
	@XmlAttribute
	@XmlJavaTypeAdapter(DoubleAdapter.class)
	private Double weight = 0.0;
	
	/**
	 * Algorithm options.
	 */
	@XmlElement(name = "options")
	@XmlJavaTypeAdapter(OptionsAdapter.class)
	private HashMap<String, String> options;

	/**
	 * Gets the algorithm name.
	 * @return The algorithm name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the algorithm weight.
	 * @return The algorithm weight.
	 */
	public Double getWeight() {
		return weight;
	}
	
	/**
	 * Gets the algorithm options.
	 * @return The algorithm options.
	 */
	public HashMap<String, String> getOptions() {
		return options;
	}
	
	/**
	 * Sets the algorithm name.
	 * @param name The algorithm name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Sets the algorithm weight.
	 * @param weight The algorithm weight.
	 */
	public void setWeight(Double weight) {
		this.weight = weight;
	}

	/**
	 * Sets the algorithm options.
	 * @param options The algorithm options.
	 */
	public void setOptions(HashMap<String, String> options) {
		this.options = options;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj == null || !(obj instanceof Algorithm)) {
			return false;
		}
		
		if(this == obj) {
			return true;
		}
		
		Algorithm tempAlgorithm = (Algorithm)obj;
		
		// StringUtils.equals counts two null names as equal.
		if(!StringUtils.equals(getName(),tempAlgorithm.getName())) {
			return false;
		}

		// A null options map and an empty one are treated as equal. The two differ only when one
		// side has no entries and the other has some.
		if (((getOptions() == null || getOptions().isEmpty()) && (tempAlgorithm.getOptions() != null && tempAlgorithm.getOptions().size() > 0)) || ((tempAlgorithm.getOptions() == null || tempAlgorithm.getOptions().isEmpty()) && (getOptions() != null && getOptions().size() > 0))) {
			return false;
		}
		else if(getOptions() != null && tempAlgorithm.getOptions() != null && (getOptions().size() != tempAlgorithm.getOptions().size())){
			return false;
		}
		else if(getOptions() != null && tempAlgorithm.getOptions() != null && !getOptions().equals(tempAlgorithm.getOptions())) {
			return false;
		}
		// Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, unlike ==.
		if(Double.compare(getWeight(),tempAlgorithm.getWeight()) != 0) {
			return false;
		}
		
		return true;
	}
}
