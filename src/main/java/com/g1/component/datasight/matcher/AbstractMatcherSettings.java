package com.g1.component.datasight.matcher;

import com.g1.cdq.platform.datamanager.Query;
import com.g1.cdq.platform.datamanager.QueryManager;
import com.g1.component.datasight.common.UnmarshallUtil;
import com.g1.component.datasight.matcher.matchrule.MatchRuleEntity;
import com.g1.component.datasight.matcher.matchrule.runtime.MatchRuleRuntimeException;
import com.g1.component.datasight.matcher.matchrule.runtime.MatchRuleRuntimeManager;
import com.g1.component.datasight.matcher.xml.MatchRuleConfiguration;
import com.g1.component.datasight.matcher.xml.MatcherConfiguration;
import com.g1.component.datasight.matcher.xml.MatcherSettings;
import com.g1.component.datasight.matcher.xml.MatcherSettingsTypeConverter;
import com.g1.component.matcher.Matcher;
import com.g1.component.matcher.MatcherException;
import com.g1.component.matcher.matchrule.MatchRule;
import com.g1.component.matcher.matchrule.MatchRuleFactory;
import com.g1.component.matcher.matchrule.MatchRuleTypeConverter;
import com.g1.component.matcher.rulesengine.NonDroolsMatcher;
import com.g1.component.matcher.rulesengine.StageOptions;
import com.g1.component.matcher.rulesengine.Type;
import com.g1.dcg.stage.Settings;
import com.g1.dcg.stage.sort.SortColumn;

import java.util.Map;

/**
 * Base implementation of the matcher settings. It is subclassed by the
 * classes representing different settings versions.
 */
public abstract class AbstractMatcherSettings implements Settings
{

    private static final String MATCH_RULE_OPTION_NAME = "MatchRule";
    private static final String CUSTOM_MATCH_RULE_OPTION_NAME = "CustomMatchRule";

    protected static final boolean IS_USE_COMPRESSED_STREAM_DEFAULT = false;
    protected static final int EXTERNAL_CACHE_SIZE_DEFAULT = 0;
    protected static final int INTERNAL_CACHE_SIZE_DEFAULT = 0;

    /**
     * The name of a repository match rule. It is used to look up the match rule when the options
     * contain neither a match rule nor a custom match rule and the settings are not custom.
     */
    protected String matchRuleName;
    /**
     * Defaulting to null which will cause a NPE error should a matcher not be initialized using a settings string.
     */
    protected Type rootType = null;
    protected StageOptions stageOptions = new StageOptions();

    private QueryManager queryMgr = null;

    /**
     * By default, the settings are custom. But it won't be when a repository rule is used.
     */
    protected boolean isCustomRule = true;

    /**
     * Builds a matcher from the custom match rule option, the match rule option or the default
     * repository rule name, in that order.
     */
    public Matcher getMatcher(Map<String, String> options, MatchRuleRuntimeManager ruleRuntimeMgr) throws MatchRuleRuntimeException
    {
        // A custom rule wins over a named rule. Blank or whitespace-only values count as absent.
        String customMatchRuleJson = options.get(CUSTOM_MATCH_RULE_OPTION_NAME);
        // This local shadows the field. The field is used only when neither option is given.
        String matchRuleName = options.get(MATCH_RULE_OPTION_NAME);
        if (customMatchRuleJson != null && customMatchRuleJson.trim().length() > 0)
        {
            rootType = getCustomMatchRule(customMatchRuleJson);
        }
        else if (matchRuleName != null && matchRuleName.trim().length() > 0)
        {
            rootType = getTypeFromRule(matchRuleName, ruleRuntimeMgr);
        }
        else if(!isCustomRule)
        {
            //If there are no custom match options, we fall back to the default match rule name set in the system options (settings).
            //When repository rules are in use, there won't be any custom rule defined in the user/system options,
            //and this will be the path taken.
            rootType = getTypeFromRule(this.matchRuleName, ruleRuntimeMgr);
        }

        // If no branch applied, rootType keeps its earlier value. Cloning lets the options update
        // each new matcher without changing the shared rootType.
        Type cloned = (Type) rootType.clone();
        cloned.update(options);
        return new NonDroolsMatcher(cloned, stageOptions);
    }

    private Type getCustomMatchRule(String customMatchRuleJson) throws MatchRuleRuntimeException
    {
        MatchRule rule;
        try
        {
            rule = MatchRuleFactory.createFromJson(customMatchRuleJson);
        }
        catch (MatcherException e)
        {
            // Wrapped so callers only have to handle MatchRuleRuntimeException.
            throw new MatchRuleRuntimeException(e);
        }

        // Queries resolve through whatever manager setQueryMgr has set when a query is looked up,
        // not when the converter is built.
        MatchRuleTypeConverter converter = new MatchRuleTypeConverter(new DelegatingQueryManager());
        return converter.convert(rule);
    }

    private Type getTypeFromRule(String matchRuleName, MatchRuleRuntimeManager ruleRuntimeMgr) throws MatchRuleRuntimeException
    {
        MatcherSettings settings;
        try
        {
            MatchRuleEntity ruleEntity = ruleRuntimeMgr.getMatchRule(matchRuleName);
            // This is thrown inside the try, so it reaches the caller wrapped by the catch below.
            if (ruleEntity == null)
                throw new MatchRuleRuntimeException("Match rule not found in repository: " + matchRuleName);
            // The stored XML must unmarshal to a MatchRuleConfiguration. Any other type fails the
            // cast and is wrapped below.
            settings = (MatchRuleConfiguration) UnmarshallUtil.unmarshall(ruleEntity.getRuleXML(), MatchRuleConfiguration.class);
        }
        catch (Exception e)
        {
            throw new MatchRuleRuntimeException(e);
        }

        // A repository rule must have exactly one root type.
        if (settings.getTypes().size() <= 0)
            throw new MatchRuleRuntimeException("No root types configured in repository rule: " + matchRuleName);
        if (settings.getTypes().size() > 1)
            throw new MatchRuleRuntimeException("Multiple roots configured in repository rule: " + matchRuleName);
        return getRootType(settings);
    }

    public boolean shouldDoMatchAnalysis()
    {
        return getMatcherConfiguration().isMatchAnalysis();
    }

    protected abstract MatcherConfiguration getMatcherConfiguration();

    private QueryManager getQueryMgr()
    {
        return queryMgr;
    }

    public void setQueryMgr(QueryManager queryMgr)
    {
        this.queryMgr = queryMgr;
    }

    protected Type getRootType(MatcherSettings matcherSettings)
    {
        MatcherSettingsTypeConverter converter = new MatcherSettingsTypeConverter(new DelegatingQueryManager());
        return converter.convert(matcherSettings);
    }

    protected SortColumn createSortColumn(String name, int direction, int type)
    {
        SortColumn field = new SortColumn();
        field.setName(name);
        field.setOrder(direction);
        field.setType(type);
        return field;
    }


    /**
     * Forwards each lookup to the current queryMgr. If setQueryMgr was never called, getQuery
     * fails with a NullPointerException.
     */
    protected class DelegatingQueryManager implements QueryManager
    {
        @Override
        public Query getQuery(String queryName)
        {
            return getQueryMgr().getQuery(queryName);
        }
    }

}
