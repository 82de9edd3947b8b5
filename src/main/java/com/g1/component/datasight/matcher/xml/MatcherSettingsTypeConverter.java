package com.g1.component.datasight.matcher.xml;

import com.g1.cdq.platform.datamanager.QueryManager;
import com.g1.component.matcher.rulesengine.MatchAlgorithm;
import com.g1.component.matcher.rulesengine.Type;

/**
 * Builds the rules engine's type tree from the first root type of the settings. An unknown
 * algorithm name fails with an IllegalArgumentException.
 */
public class MatcherSettingsTypeConverter {

	/** The callers hand in their query manager; the conversion needs none. */
	public MatcherSettingsTypeConverter(QueryManager queryManager) {
	}

	public Type convert(MatcherSettings settings) {
		return convert(settings.getTypes().get(0));
	}

	private Type convert(MatchRuleType ruleType) {
		Type type = new Type(ruleType.getName(), ruleType.getField(), ruleType.getThreshold(), ruleType.getWeight());
		for (Algorithm algorithm : ruleType.getAlgorithms()) {
			type.addAlgorithm(MatchAlgorithm.forName(algorithm.getName()), algorithm.getWeight());
		}
		for (MatchRuleType child : ruleType.getTypes()) {
			type.addChild(convert(child));
		}
		return type;
	}
}
