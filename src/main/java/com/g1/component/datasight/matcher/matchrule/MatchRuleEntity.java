package com.g1.component.datasight.matcher.matchrule;

import com.pb.spectrum.api.persistence.Id;

/**
 * A stored match rule: its name and its XML, a MatcherSettings element holding one root Type.
 */
public class MatchRuleEntity {

    @Id
    private String name;
    private String ruleXML;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRuleXML() {
        return ruleXML;
    }

    public void setRuleXML(String ruleXML) {
        this.ruleXML = ruleXML;
    }
}
