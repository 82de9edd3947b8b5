/*
 * Only the first call gives true; later records never start a group, whatever their fields.
 */
package com.g1.component.datasight.matcher.intraflow;

import java.util.Map;

/**
 * All records form one group.
 */
public class UnblockedGroupingStrategy implements MatchGroupingStrategy {
	private boolean started = false;

	public boolean isNewGroup(Map record) {
		boolean newGroup = !started;
		started = true;
		return newGroup;
	}
}
