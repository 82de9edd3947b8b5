/*
 * A checked exception for match key operations that carries a MatchingServicesResponseCodes value
 * alongside the usual message and cause, so callers can map a failure to a response code. The
 * no-argument constructor leaves the code null until setERR_CODE is called.
 */
package com.g1.component.datasight.matcher.matchkey;

import com.g1.component.datasight.matcher.MatchingServicesResponseCodes;

public class MatchKeyException extends Exception {

    private MatchingServicesResponseCodes ERR_CODE;

    public MatchKeyException() {
        super();
    }

    public MatchingServicesResponseCodes getERR_CODE() {
        return ERR_CODE;
    }

    public void setERR_CODE(MatchingServicesResponseCodes ERR_CODE) {
        this.ERR_CODE = ERR_CODE;
    }

    public MatchKeyException(MatchingServicesResponseCodes ERR_CODE, String message) {
        super(message);
        this.ERR_CODE = ERR_CODE;
    }

    public MatchKeyException(MatchingServicesResponseCodes ERR_CODE, Throwable cause) {
        super(cause);
        this.ERR_CODE = ERR_CODE;
    }

    public MatchKeyException(MatchingServicesResponseCodes ERR_CODE, String message, Throwable cause) {
        super(message, cause);
        this.ERR_CODE = ERR_CODE;
    }
}
