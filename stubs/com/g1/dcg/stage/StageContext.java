package com.g1.dcg.stage;

import java.util.Map;

/**
 * Host stand-in: what the dataflow engine hands a stage for one run.
 */
public interface StageContext {
    InputPort getInputPort(int index);

    String getInputPortName(int index);

    OutputPort getOutputPort(int index);

    /** One of the host services (DataMapFactory, RowSorterFactory, License, Report, ...), by type. */
    Object getInterface(Class<?> type);

    Settings getSettings();

    /** The run's options, name to value. */
    Map<String, String> getOptions();

    /** A run attribute such as JobID, null when absent. */
    Object get(String name);
}
