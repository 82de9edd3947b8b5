/*
 * Holds the evaluation request body: the match rule, the suspect and candidate records to score,
 * and an allAlgo flag. The evaluation service reads it from JSON with Jackson.
 */
package com.g1.component.datasight.matcher.evaluation;

import com.g1.component.datasight.matcher.xml.BooleanAdapter;
import com.g1.component.matcher.matchrule.MatchRule;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public class EvaluateMatchRuleSettings
{
    private MatchRule matchRule;
    private EvaluationSetInput evaluationSet;
    /**
     * The adapter is a JAXB annotation and governs this flag's text form when bound through JAXB.
     */
    @XmlJavaTypeAdapter(BooleanAdapter.class)
    private boolean allAlgo;
    
    public boolean isAllAlgo()
    {
        return allAlgo;
    }

    public void setAllAlgo(boolean allAlgo)
    {
        this.allAlgo = allAlgo;
    }

    public MatchRule getMatchRule()
    {
        return matchRule;
    }

    public void setMatchRule(MatchRule matchRule)
    {
        this.matchRule = matchRule;
    }

    public void setEvaluationSet(EvaluationSetInput evaluationSet)
    {
        this.evaluationSet = evaluationSet;        
    }

    public EvaluationSetInput getEvaluationSet()
    {
        return this.evaluationSet;
    }
}
