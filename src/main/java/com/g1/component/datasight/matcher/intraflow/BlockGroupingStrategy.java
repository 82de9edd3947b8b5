package com.g1.component.datasight.matcher.intraflow;

import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

/**
 * A new group starts wherever the value of the group field changes, so records of one value form
 * one group only when they come together (sorted).
 */
public class BlockGroupingStrategy implements MatchGroupingStrategy {
	private final String field;
	private boolean started = false;
	private Object groupValue;

	public BlockGroupingStrategy(String field) {
		this.field = field;
	}

	public boolean isNewGroup(Map record) {
		Object value = record.get(field);
		boolean newGroup = !started || !ObjectUtils.equals(value, groupValue);
		started = true;
		groupValue = value;
		return newGroup;
	}
}
