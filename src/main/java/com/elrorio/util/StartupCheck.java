package com.elrorio.util;

/**
 * The licence check that the file compressor runs when it is made: the check of
 * {@link LicenseValidator}, under the name that class uses.
 */
public class StartupCheck extends LicenseValidator {

    /**
     * The failure report of LicenseValidator, offered as getMessage.
     */
    public String getMessage() {
        return getFailureReport();
    }
}
