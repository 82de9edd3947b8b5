package com.g1.component.datasight.matcher.intraflow;

import java.util.Map;

/**
 * Splits the records, in the order they come, into the groups that are matched apart.
 */
public interface MatchGroupingStrategy {
	/**
	 * Whether the record starts a new group. The first record always does.
	 */
	boolean isNewGroup(Map record);
}
