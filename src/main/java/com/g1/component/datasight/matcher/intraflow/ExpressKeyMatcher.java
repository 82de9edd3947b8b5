package com.g1.component.datasight.matcher.intraflow;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Records of a group with the same value in the express key field are express duplicates of the
 * last record with that value that went to matching. A blank value is no key.
 */
public class ExpressKeyMatcher implements ExpressMatcher {
	private final String field;
	private final Map<String, BatchRecord> records = new HashMap<String, BatchRecord>();

	public ExpressKeyMatcher(String field) {
		this.field = field;
	}

	private String getKey(Map record) {
		Object key = record.get(field);
		return key == null || StringUtils.isBlank(key.toString()) ? null : key.toString();
	}

	public BatchRecord getExpressMatch(Map record) {
		String key = getKey(record);
		return key == null ? null : records.get(key);
	}

	public void add(BatchRecord record) {
		String key = getKey(record);
		if (key != null) {
			records.put(key, record);
		}
	}

	public void clear() {
		records.clear();
	}
}
