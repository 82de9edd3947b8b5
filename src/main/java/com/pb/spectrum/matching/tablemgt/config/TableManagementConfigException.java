package com.pb.spectrum.matching.tablemgt.config;

import com.pb.spectrum.matching.tablemgt.TableManagementException;

/**
 * A table's configuration or stored data could not be read or changed.
 */
public class TableManagementConfigException extends TableManagementException {

    private static final long serialVersionUID = 1L;

    public TableManagementConfigException(String message) {
        super(message);
    }

    public TableManagementConfigException(Throwable cause) {
        super(cause);
    }
}
