package com.g1.component.datasight.matcher.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Common part of the stage settings roots: the Name element, which names the stored match rule
 * the stage uses when its rule is not custom.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class AbstractCompositeSettings {

	@XmlElement(name = "Name")
	private String name;

	public String getName() {
		return name;
	}
}
