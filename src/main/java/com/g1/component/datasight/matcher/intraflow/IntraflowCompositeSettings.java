/*
 * JAXB binding for the CompositeSettings root element. Its MatcherSettings child is unmarshalled
 * by field into an IntraflowMatcherConfiguration, which BatchMatcherSettings.initialize reads
 * through getConfiguration.
 */
package com.g1.component.datasight.matcher.intraflow;

import com.g1.component.datasight.matcher.xml.AbstractCompositeSettings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="CompositeSettings")
@XmlAccessorType(XmlAccessType.FIELD)
public class IntraflowCompositeSettings extends AbstractCompositeSettings {

	@XmlElement(name = "MatcherSettings")
	private IntraflowMatcherConfiguration configuration;

	public IntraflowMatcherConfiguration getConfiguration() {
		return configuration;
	}

}
