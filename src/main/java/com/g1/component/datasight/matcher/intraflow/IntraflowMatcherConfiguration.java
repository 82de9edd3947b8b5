/*
 * JAXB field bindings for the intraflow matcher options that BatchMatcherSettings copies into the
 * stage. The field initializers act as defaults when an element is missing: no sort, collection
 * numbering starting at 0, window size 0 (which selects the suspect-queue path), and zero
 * collection numbers for uniques. The two flags are converted through BooleanAdapter.
 */
package com.g1.component.datasight.matcher.intraflow;

import com.g1.component.datasight.matcher.xml.BooleanAdapter;
import com.g1.component.datasight.matcher.xml.MatcherConfiguration;
import com.g1.component.datasight.matcher.xml.SortConfiguration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
public class IntraflowMatcherConfiguration extends MatcherConfiguration {

	@XmlElement(name = "GroupBy")
	private String groupBy;
	@XmlElement(name = "Sort")
	@XmlJavaTypeAdapter(BooleanAdapter.class)
	private Boolean sort = false;
	@XmlElement(name = "CollectionNumber")
	private int collectionNumber = 0;
	/**
	 * Values below 3, including the default 0, turn off sliding window matching.
	 */
	@XmlElement(name = "SlidingWindowSize")
	private int slidingWindowSize = 0;
	@XmlElement(name = "ExpressMatchField")
	private String expressMatchField;
	@XmlElement(name = "ZeroCollectionNumberForUniques")
	@XmlJavaTypeAdapter(BooleanAdapter.class)
	private Boolean zeroCollectionNumberForUniques = true;
	/**
	 * Null when the element is absent, which the settings treat as leaving the sorter factory's
	 * own cache and compression settings in place.
	 */
	@XmlElement(name = "sortConfiguration")
    private SortConfiguration sortConfiguration;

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

	public int getSlidingWindowSize() {
		return slidingWindowSize;
	}
	
	public SortConfiguration getSortConfiguration() {
        return sortConfiguration;
    }
}
