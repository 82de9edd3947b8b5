package com.g1.dcg.stage;

import java.util.ArrayList;
import java.util.List;

/**
 * Host stand-in: the errors found in a stage's settings.
 */
public class ValidationResults {
    private final List<String> errors = new ArrayList<String>();

    public void addError(String error) {
        errors.add(error);
    }

    public List<String> getErrors() {
        return errors;
    }
}
