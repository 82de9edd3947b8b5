package com.g1.component.datasight.matcher.intraflow;

import java.util.Map;

/**
 * Finds the earlier record of a group that a record duplicates by its express key alone.
 */
public interface ExpressMatcher {
	/**
	 * The record kept for the group with the same express key as this one, or null.
	 */
	BatchRecord getExpressMatch(Map record);

	/**
	 * Keeps a record that goes to matching for the group's later records.
	 */
	void add(BatchRecord record);

	/**
	 * Forgets the records of the group that ended.
	 */
	void clear();
}
