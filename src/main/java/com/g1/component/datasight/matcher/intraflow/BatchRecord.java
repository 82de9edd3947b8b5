package com.g1.component.datasight.matcher.intraflow;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A record being matched: a view of the wrapped record (reads and writes go to it) with its
 * match state. The collection number is -1 until the record joins a collection. Two batch
 * records are equal only when they are the same, whatever their fields.
 */
public class BatchRecord extends AbstractMap<String, Object> {
	private final Map<String, Object> record;
	private long collectionNumber = -1;
	private boolean firstInCollection = false;
	private long matchScore = 0;
	private final List<Map> expressDuplicates = new ArrayList<Map>();

	@SuppressWarnings("unchecked")
	public BatchRecord(Map record) {
		this.record = record;
	}

	public Map getWrappedRecord() {
		return record;
	}

	@Override
	public Object get(Object key) {
		return record.get(key);
	}

	@Override
	public Object put(String key, Object value) {
		return record.put(key, value);
	}

	@Override
	public Object remove(Object key) {
		return record.remove(key);
	}

	@Override
	public boolean containsKey(Object key) {
		return record.containsKey(key);
	}

	@Override
	public Set<Map.Entry<String, Object>> entrySet() {
		return record.entrySet();
	}

	@Override
	public boolean equals(Object o) {
		return this == o;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(this);
	}

	public long getCollectionNumber() {
		return collectionNumber;
	}

	public void setCollectionNumber(long collectionNumber) {
		this.collectionNumber = collectionNumber;
	}

	public boolean isFirstInCollection() {
		return firstInCollection;
	}

	public void setIsFirstInCollection(boolean firstInCollection) {
		this.firstInCollection = firstInCollection;
	}

	public long getMatchScore() {
		return matchScore;
	}

	public void setMatchScore(long matchScore) {
		this.matchScore = matchScore;
	}

	/**
	 * The records that joined this one by their express key, without matching.
	 */
	public List<Map> getExpressDuplicates() {
		return expressDuplicates;
	}
}
