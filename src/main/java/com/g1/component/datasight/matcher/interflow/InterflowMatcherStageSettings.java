/*
 * Parses the stage's settings XML with JAXB into InterflowCompositeSettings, keeps both the raw
 * string and the parsed configuration, and copies the options into the inherited stageOptions.
 * Problems are returned in ValidationResults instead of thrown. The package-level getters read by
 * the stage dereference configuration, so they need an initialize call that got past unmarshalling
 * with a MatcherSettings element present.
 */
package com.g1.component.datasight.matcher.interflow;

import com.g1.component.datasight.common.UnmarshallUtil;
import com.g1.component.datasight.matcher.AbstractMatcherSettings;
import com.g1.component.datasight.matcher.xml.MatcherConfiguration;
import com.g1.dcg.stage.ValidationResults;
import com.g1.dcg.stage.sort.SortColumn;

import java.util.ArrayList;
import java.util.List;

public class InterflowMatcherStageSettings extends AbstractMatcherSettings {

	private String settingXMLString = null;
	
    private InterflowMatcherConfiguration configuration;


    public ValidationResults initialize(String settings) 
    {
    	// The raw XML is kept for the stage, which passes it to its MatchSettingsObserver.
    	settingXMLString = settings;
    	
        ValidationResults   vR = new ValidationResults();
        	try {
        		InterflowCompositeSettings compositeSettings = 
        			(InterflowCompositeSettings)UnmarshallUtil.unmarshall(settings, InterflowCompositeSettings.class);
            	matchRuleName=compositeSettings.getName();
            	configuration=compositeSettings.getConfiguration();
            	// A missing MatcherSettings element leaves configuration null, and the
            	// NullPointerException thrown here is caught below and reported as an error.
            	stageOptions.setZeroCollectionNumberForUnique(configuration.isZeroCollectionNumberForUniques());
                stageOptions.setGroupByField(configuration.getGroupBy());
                stageOptions.setExpressKeyField(configuration.getExpressMatchField());
                stageOptions.setCollectionNumber(configuration.getCollectionNumber());
                stageOptions.setSort(configuration.sort());
                stageOptions.setShouldDoMatchAnalysis(configuration.isMatchAnalysis());
                stageOptions.setOutputUniques(configuration.isOutputUniqueCandidates());
                stageOptions.setMaximumDuplicateCandidates(configuration.getMaxDuplicateCandidatesPerSuspect());
                stageOptions.setAddDetailedMatchInfo(configuration.isGenerateMatchInfo());
                isCustomRule=configuration.isCustomMatchRule();
            	// Exactly one root type is accepted; zero or several add an error.
            	if ( configuration.getTypes().size() <= 0 )
                    vR.addError("No root types configured");
                else if ( configuration.getTypes().size() > 1 )
                    vR.addError("Multiple roots configured");
               
            	// rootType is assigned even when a root-type error was just added.
            	rootType=getRootType(configuration);
        	} catch (Exception u) {
        		// Any exception becomes an error entry holding its toString text.
        		vR.addError(u.toString()); 
        	}

        return vR;
    }

    
    
	boolean outputUniques() {
		return configuration.isOutputUniqueCandidates();
	}
	
	String getExpressKeyField() {
		return configuration.getExpressMatchField();
	}
	
	String  getGroupByField() {
		return configuration.getGroupBy();
	}

    String getSettingXMLString() {
    	return settingXMLString;
    }
    
    public boolean sort() {
        return configuration.sort();
    }
    
    int getMaximumDuplicateCandidates() {
	      return configuration.getMaxDuplicateCandidatesPerSuspect();
    }
    
    long getCollectionNumber() {
        return configuration.getCollectionNumber();
    }

    boolean isZeroCollectionNumberForUnique() {
        return configuration.isZeroCollectionNumberForUniques();
    }
    
    /**
     * Without a sortConfiguration these methods return 0, 0 and false, but the stage then uses the
     * plain sorter and does not read them.
     */
    public int getInternalCacheSize() {
    	if (configuration.getSortConfiguration() != null) {
    		return configuration.getSortConfiguration().getInternalCacheSize();
    	}
    	return 0;
    }

    public int getExternalCacheSize() {
    	if (configuration.getSortConfiguration() != null) {
    		return configuration.getSortConfiguration().getExternalCacheSize();
    	}
    	return 0;
    }    

    public boolean isUseCompressedStream() {
    	if (configuration.getSortConfiguration() != null) {
    		return configuration.getSortConfiguration().isUseCompressedStream();
    	}
    	return false;
    }

    public boolean isOverrideSortConfiguration() {
    	return (configuration.getSortConfiguration() != null);
    }


	/**
	 * Rows are sorted by the group-by field first and then by the express key field when one is
	 * configured, so with both set there are two sort columns.
	 */
	public List<SortColumn> getSortColumns() {
		List<SortColumn> sortColumns = new ArrayList<SortColumn>();
		
		// Suspects and candidates are sorted by the groupBy field and then, if applicable, by the expressKey field.
		sortColumns.add(createSortColumn(getGroupByField(), 1, 0));
		if (getExpressKeyField() != null) {
			sortColumns.add(createSortColumn(getExpressKeyField(), 1, 0));
		}

		return sortColumns;
	}
	
	@Override
	protected MatcherConfiguration getMatcherConfiguration() {
		return configuration;
	}
}
