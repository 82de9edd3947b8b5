/*
 * A persistence-layer error for match keys: a PersistenceException subtype that also holds the
 * MatchingServicesResponseCodes value chosen where the failure was detected. Only a constructor
 * sets the code, and there is no setter, so it stays fixed. The configuration layer copies it into
 * its own exception.
 */
package com.g1.component.datasight.matcher.matchkey;

import com.g1.component.datasight.matcher.MatchingServicesResponseCodes;
import com.pb.spectrum.api.persistence.PersistenceException;

public class MatchKeyPersistenceException extends PersistenceException {
    private MatchingServicesResponseCodes ERR_CODE;

    public MatchKeyPersistenceException(MatchingServicesResponseCodes ERR_CODE, String message) {
        super(message);
        this.ERR_CODE = ERR_CODE;
    }

    public MatchingServicesResponseCodes getERR_CODE() {
        return ERR_CODE;
    }

    public MatchKeyPersistenceException(MatchingServicesResponseCodes ERR_CODE, Throwable cause) {
        super(cause);
        this.ERR_CODE = ERR_CODE;
    }

    public MatchKeyPersistenceException(MatchingServicesResponseCodes ERR_CODE, String message, Throwable cause) {
        super(message, cause);
        this.ERR_CODE = ERR_CODE;
    }
}
