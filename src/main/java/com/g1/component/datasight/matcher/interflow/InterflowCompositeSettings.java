package com.g1.component.datasight.matcher.interflow;

import com.g1.component.datasight.matcher.xml.AbstractCompositeSettings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class holds the results from deserializing the settings XML. The 
 * deserialization is done using JAXB.
 *
 */
@XmlRootElement(name="CompositeSettings")
@XmlAccessorType (XmlAccessType.FIELD)
public class InterflowCompositeSettings extends AbstractCompositeSettings{

    // Bound to the MatcherSettings element. It stays null when that element is absent, and
    // initialize in InterflowMatcherStageSettings then reports an error.
    @XmlElement(name="MatcherSettings")
    private InterflowMatcherConfiguration configuration;
    
    public InterflowMatcherConfiguration getConfiguration(){
        return this.configuration;
    }
}
