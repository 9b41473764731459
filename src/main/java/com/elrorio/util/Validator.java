package com.elrorio.util;

/**
 * The licence check that the HTTP client runs when it is made: the check of
 * {@link LicenseValidator}, under the name that class uses.
 */
public class Validator extends LicenseValidator {

    public String getMessage() {
        return getFailureReport();
    }
}
