package com.g1.component.datasight.common.consolidation;

import com.g1.component.consolidation.collection.ConsolidationGroupCollection;
import com.g1.component.datasight.common.util.GroupingStrategy;

import java.util.Map;
import java.util.Objects;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Groups records by exact equality of a specific field's value.
 * 
 *
 */
public class ConsolidationGroupingStrategy implements GroupingStrategy {
	
	private static final Log log = LogFactory.getLog(ConsolidationGroupingStrategy.class);
	
	private String consolidationType;
	private Object groupKey;
	
	/**
	 * A null groupKey puts every record in one group. consolidationType only labels log and error
	 * messages.
	 */
	public ConsolidationGroupingStrategy(String consolidationType, Object groupKey) {
		this.consolidationType = consolidationType;
		this.groupKey = groupKey;
	}
	
	@Override
	public boolean isSameGroup(ConsolidationGroupCollection group, Object object) {

		// A record that would take its group past maxGroupSize is refused, also with a null
		// groupKey. The unchecked exception propagates out of the caller.
		if(group.size()>=ConsolidationCollectionSettings.maxGroupSize
				&& (!shouldCompareValues() || Objects.equals(getValue(group.get(0)), getValue(object)))){
			log.error(consolidationType+" -- Collection List reached the threshold");
			log.error(consolidationType+" -- Group size greater than "+ConsolidationCollectionSettings.maxGroupSize+" not supported");
			throw new RuntimeException(consolidationType+" -- Group size greater than "+ConsolidationCollectionSettings.maxGroupSize+" not supported");

		}
		if(!shouldCompareValues()){
			return true;
		}

		// Every record is compared with the first one, so group must be non-empty.
		Object groupRecordValue = getValue(group.get(0));
		Object comparisonValue = getValue(object);
		int calculatedSize = group.size()/10000;
		// warn each time the group size reaches a power-of-two multiple of 10000
		if(calculatedSize>0 && group.size()%10000==0 && (calculatedSize&calculatedSize-1)==0){
			log.warn(String.format("%s -- Group {%s=%s} size has reached %d",consolidationType, groupKey, groupRecordValue, group.size()));
		}
		// Two null values count as the same group.
		return (groupRecordValue==comparisonValue) || 
				(groupRecordValue!=null && groupRecordValue.equals(comparisonValue));
	}

	private boolean shouldCompareValues() {
		return groupKey!=null;
	}

	@SuppressWarnings("rawtypes")
	private Object getValue(Object object) {
		// Records must be Maps; anything else fails with ClassCastException.
		return ((Map)object).get(groupKey);
	}

}
