package com.g1.component.datasight.matcher.intraflow;

import java.util.Map;

/**
 * Used when no express key is configured: no record is an express duplicate.
 */
public class DefaultExpressMatcher implements ExpressMatcher {

	public BatchRecord getExpressMatch(Map record) {
		return null;
	}

	public void add(BatchRecord record) {
	}

	public void clear() {
	}
}
