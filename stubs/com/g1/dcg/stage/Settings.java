package com.g1.dcg.stage;

/**
 * Host stand-in: the settings of a stage, given as XML.
 */
public interface Settings {
    ValidationResults initialize(String settings);
}
