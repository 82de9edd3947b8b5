package com.g1.component.datasight.matcher.matchrule.runtime;

/**
 * A match rule could not be found or built at run time.
 */
public class MatchRuleRuntimeException extends Exception {

    private static final long serialVersionUID = 1L;

    public MatchRuleRuntimeException(String message) {
        super(message);
    }

    public MatchRuleRuntimeException(Throwable cause) {
        super(cause);
    }
}
