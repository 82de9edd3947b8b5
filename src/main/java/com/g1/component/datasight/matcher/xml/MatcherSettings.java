package com.g1.component.datasight.matcher.xml;

import java.util.List;

/**
 * Settings that hold the root types of a match rule.
 */
public interface MatcherSettings {

	/**
	 * Gets the root types.
	 * @return The root types.
	 */
	List<MatchRuleType> getTypes();
}
