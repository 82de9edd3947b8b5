package com.g1.component.datasight.matcher.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Flags bind to capitalized XML elements. Match info and analysis default to off and custom match
 * rule to on, and these defaults hold when the element is absent.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class MatcherConfiguration extends MatchRuleConfiguration{

	/**
	 * Generate match information
	 */
	@XmlElement(name = "GenerateMatchInfo")
	@XmlJavaTypeAdapter(BooleanAdapter.class)
	private Boolean generateMatchInfo = false;
	
	/**
	 * Match analysis 
	 */
	@XmlElement(name = "MatchAnalysis")
	@XmlJavaTypeAdapter(BooleanAdapter.class)
	private Boolean matchAnalysis = false;

	/**
	 * Custom match rule
	 */
	@XmlElement(name = "CustomMatchRule")
	@XmlJavaTypeAdapter(BooleanAdapter.class)
	private Boolean customMatchRule = true;

	/**
	 * Gets match analysis.
	 * @return Match analysis. 
	 */
	public Boolean isMatchAnalysis() {
		return matchAnalysis;
	}

	/**
	 * Gets custom match rule.
	 * @return Custom match rule.
	 */
	public Boolean isCustomMatchRule() {
		return customMatchRule;
	}

	/**
	 * Gets generate match information.
	 * @return Generate match information.
	 */
	public Boolean isGenerateMatchInfo() {
		return generateMatchInfo;
	}

	/**
	 * Sets generate match information.
	 * @param generateMatchInfo Generate match information.
	 */
	public void setGenerateMatchInfo(Boolean generateMatchInfo) {
		this.generateMatchInfo = generateMatchInfo;
	}
	
	/**
	 * Sets match analysis.
	 * @param matchAnalysis Match analysis.
	 */
	public void setMatchAnalysis(Boolean matchAnalysis) {
		this.matchAnalysis = matchAnalysis;
	}

	/**
	 * Sets custom match rule.
	 * @param customMatchRule Custom match rule.
	 */
	public void setCustomMatchRule(Boolean customMatchRule) {
		this.customMatchRule = customMatchRule;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj == null || !(obj instanceof MatcherConfiguration)) {
			return false;
		}
		
		// Reached only for a non-null MatcherConfiguration; the same instance matches at once.
		if(this == obj) {
			return true;
		}
		
		MatcherConfiguration tempPostMatchCriteria = (MatcherConfiguration)obj;
		if(generateMatchInfo != tempPostMatchCriteria.isGenerateMatchInfo()) {
			return false;
		}
		
		if(isMatchAnalysis() != tempPostMatchCriteria.isMatchAnalysis()) {
			return false;
		}
		
		if(isCustomMatchRule() != tempPostMatchCriteria.isCustomMatchRule()) {
			return false;
		}
		
		// The three local flags are checked first, then the inherited rule configuration. The
		// whole object is passed so the parent can compare its own fields.
		if(!super.equals(obj)){
			return false;
		}
		return true;
	}
}
