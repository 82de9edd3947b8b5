/*
 * Holds the interflow matcher options that JAXB binds by field from the MatcherSettings element,
 * next to the options of the parent matcher configuration; the stage settings read them through
 * these getters.
 */
package com.g1.component.datasight.matcher.interflow;

import com.g1.component.datasight.matcher.xml.BooleanAdapter;
import com.g1.component.datasight.matcher.xml.MatcherConfiguration;
import com.g1.component.datasight.matcher.xml.SortConfiguration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType (XmlAccessType.FIELD)
public class InterflowMatcherConfiguration extends MatcherConfiguration {

    // Name of the field the records are grouped by
    @XmlElement(name="GroupBy")
    private String groupBy;
    
    // Each initializer on this and the later fields is the value kept when its element is absent
    // from the XML, because JAXB only sets a field whose element it finds.
    @XmlElement(name="Sort")
    @XmlJavaTypeAdapter(value=BooleanAdapter.class)
    private Boolean sort = false;
    
    // Starting value for the collection numbers the stage hands out; 0 unless configured.
    @XmlElement(name="CollectionNumber")
    private int collectionNumber = 0;

    @XmlElement(name="ExpressMatchField")
    private String expressMatchField;

    @XmlElement(name="ZeroCollectionNumberForUniques")
    @XmlJavaTypeAdapter(value=BooleanAdapter.class)
    private Boolean zeroCollectionNumberForUniques = true;

    // When this element is absent the getter returns null and the stage builds its row sorter from
    // the sort columns alone.
    @XmlElement(name="sortConfiguration")
    private SortConfiguration sortConfiguration;
    
    @XmlElement(name="OutputUniqueCandidates")
    @XmlJavaTypeAdapter(value=BooleanAdapter.class)
    private Boolean outputUniqueCandidates = false;

    // The stage reads 0 or any negative value as no limit on duplicates per suspect.
    @XmlElement(name="MaxDuplicateCandidatesPerSuspect")
    private int maxDuplicateCandidatesPerSuspect = 0;
    
    public String getGroupBy() {
        return groupBy;
    }

    public Boolean sort() {
        return sort;
    }
    
    public int getCollectionNumber() {
        return collectionNumber;
    }
    
    public String getExpressMatchField() {
        return expressMatchField;
    }

    public Boolean isZeroCollectionNumberForUniques() {
        return zeroCollectionNumberForUniques;
    }

    public SortConfiguration getSortConfiguration(){
        return this.sortConfiguration;
    }
    
    public Boolean isOutputUniqueCandidates() {
        return outputUniqueCandidates;
    }

    public int getMaxDuplicateCandidatesPerSuspect() {
        return maxDuplicateCandidatesPerSuspect;
    }
}
