/*
 * An error raised by the match key configuration layer. It adds no state of its own and passes the
 * response code, message and cause to MatchKeyException, whose getERR_CODE callers use to read the
 * code.
 */
package com.g1.component.datasight.matcher.matchkey.configuration;

import com.g1.component.datasight.matcher.MatchingServicesResponseCodes;
import com.g1.component.datasight.matcher.matchkey.MatchKeyException;

public class MatchKeyConfigurationException extends MatchKeyException {

    public MatchKeyConfigurationException() {
        super();
    }

    public MatchKeyConfigurationException(MatchingServicesResponseCodes ERR_CODE, String message) {
        super(ERR_CODE, message);
    }

    public MatchKeyConfigurationException(MatchingServicesResponseCodes ERR_CODE, Throwable cause) {
        super(ERR_CODE, cause);
    }

    public MatchKeyConfigurationException(MatchingServicesResponseCodes ERR_CODE, String message, Throwable cause) {
        super(ERR_CODE, message, cause);
    }
}
