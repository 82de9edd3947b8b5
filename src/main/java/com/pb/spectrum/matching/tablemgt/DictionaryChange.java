package com.pb.spectrum.matching.tablemgt;

/**
 * One change of a user table against its base: "*" added, "-" changed, "+" removed. A removal has
 * no value.
 */
public class DictionaryChange {

    public static final String ADDED = "*"; //$NON-NLS-1$
    public static final String CHANGED = "-"; //$NON-NLS-1$
    public static final String REMOVED = "+"; //$NON-NLS-1$

    public final String operation;
    public final String key;
    public final String value;

    public DictionaryChange(String operation, String key, String value) {
        this.operation = operation;
        this.key = key;
        this.value = value;
    }
}
