/*
 * Parses the composite settings XML into an IntraflowMatcherConfiguration and copies its grouping,
 * express key, collection numbering, sort, sliding window and analysis options into the inherited
 * stageOptions. initialize has to run before the configuration getters, because they read the
 * configuration field it fills in. Failures are returned as validation errors rather than thrown.
 * The sort cache and compression getters fall back to 0 or false when no sortConfiguration element
 * was supplied.
 */
package com.g1.component.datasight.matcher.intraflow;

import com.g1.component.datasight.common.UnmarshallUtil;
import com.g1.component.datasight.matcher.AbstractMatcherSettings;
import com.g1.component.datasight.matcher.xml.MatcherConfiguration;
import com.g1.dcg.stage.ValidationResults;
import com.g1.dcg.stage.sort.SortColumn;

import java.util.ArrayList;
import java.util.List;

public class BatchMatcherSettings extends AbstractMatcherSettings {

	private String settingXMLString = null;
	private IntraflowMatcherConfiguration configuration;

	/**
	 * Any exception from unmarshalling or option copying becomes one error string. The root type
	 * count is only reported, not enforced: with two types the result holds "Multiple roots
	 * configured" and getRootType still runs.
	 */
	@Override
	public ValidationResults initialize(String settings) {
		this.settingXMLString = settings;
		ValidationResults validationResults = new ValidationResults();
		try {
			IntraflowCompositeSettings compositeSettings = (IntraflowCompositeSettings) UnmarshallUtil.unmarshall(settings, IntraflowCompositeSettings.class);
	        this.matchRuleName = compositeSettings.getName();
			this.configuration = compositeSettings.getConfiguration();
		
            stageOptions.setGroupByField(configuration.getGroupBy());
            stageOptions.setExpressKeyField(configuration.getExpressMatchField());
            stageOptions.setCollectionNumber(configuration.getCollectionNumber());
            stageOptions.setSort(configuration.sort());
            stageOptions.setSlidingWindowSize(configuration.getSlidingWindowSize());
            stageOptions.setShouldDoMatchAnalysis(configuration.isMatchAnalysis());
            stageOptions.setZeroCollectionNumberForUnique(configuration.isZeroCollectionNumberForUniques());
            stageOptions.setAddDetailedMatchInfo(configuration.isGenerateMatchInfo());
            
            this.isCustomRule = configuration.isCustomMatchRule();
            if (configuration.getTypes().size() <= 0) {
                validationResults.addError("No root types configured");
            } else if (configuration.getTypes().size() > 1) {
                validationResults.addError("Multiple roots configured");
            }
            this.rootType = getRootType(configuration);
			
		} catch (Exception e) {
			validationResults.addError(e.toString());
		}

		return validationResults;
	}
	
	/**
	 * Keeps the raw XML exactly as passed to initialize, so the stage can write it unchanged into
	 * the match analysis bundle.
	 */
	String getSettingXMLString() {
		return settingXMLString;
	}

	String getGroupByField() {
		return configuration.getGroupBy();
	}

	String getExpressKeyField() {
		return configuration.getExpressMatchField();
	}

	long getCollectionNumber() {
		return configuration.getCollectionNumber();
	}

	public boolean sort() {
		return configuration.sort();
	}

	/**
	 * A window of 3 or more selects sliding window matching. The default of 0, or a value of 2,
	 * sends the stage to suspect-queue matching with block grouping.
	 */
	boolean shouldUseSlidingWindow() {
		return configuration.getSlidingWindowSize() >= 3;
	}

	int getSlidingWindowSize() {
		return configuration.getSlidingWindowSize();
	}

	/**
	 * Cache sizes only come from the optional sortConfiguration element, and 0 is returned when it
	 * is absent.
	 */
	public int getInternalCacheSize() {
		if (configuration.getSortConfiguration() != null) { 
			return configuration.getSortConfiguration().getInternalCacheSize();
		}
		return 0; //Default
	}

	public int getExternalCacheSize() {
		if (configuration.getSortConfiguration() != null) { 
			return configuration.getSortConfiguration().getExternalCacheSize();
		}
		return 0; // Default
	}

	public boolean isUseCompressedStream() {
		if (configuration.getSortConfiguration() != null) { 
			return configuration.getSortConfiguration().isUseCompressedStream();
		}
		return false; // Default
	}
	
	/**
	 * The stage uses this to decide whether to pass the cache sizes and compression flag to the
	 * sorter factory or to use the factory's own settings.
	 */
	public boolean isOverrideSortConfiguration() {
		return configuration.getSortConfiguration() != null;
	}

	boolean isZeroCollectionNumberForUnique() {
		return configuration.isZeroCollectionNumberForUniques();
	}

	/**
	 * The group-by column always comes first and the express key column second, when present, so
	 * sorted rows arrive ordered by group and then by key.
	 */
	public List<SortColumn> getSortColumns() {
		List<SortColumn> sortColumns = new ArrayList<SortColumn>();
		sortColumns.add(createSortColumn(getGroupByField(), 1, 0));
		if (getExpressKeyField() != null) {
			sortColumns.add(createSortColumn(getExpressKeyField(), 1, 0));
		}
		return sortColumns;
	}

	@Override
	protected MatcherConfiguration getMatcherConfiguration() {
		return this.configuration;
	}
	
}
