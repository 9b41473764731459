package com.elrorio;

/**
 * A licence check made of several: the licence passes only if it passes each, in order.
 */
public class LicenseChecker implements LicenseValidator {
    private final LicenseValidator[] validators;

    public LicenseChecker(LicenseValidator... validators) {
        // The shallow copy keeps later changes to the caller's array from altering the checks.
        this.validators = validators.clone();
    }

    public void validate(AttributeMap license) throws ApplicationException {
        // The first failing validator's exception propagates and later ones do not run. An empty
        // list accepts every licence.
        for (LicenseValidator validator : validators) {
            validator.validate(license);
        }
    }
}
