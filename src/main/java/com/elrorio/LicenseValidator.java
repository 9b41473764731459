package com.elrorio;

/**
 * One check of a licence's attributes.
 */
public interface LicenseValidator {
    /**
     * Throws if the licence does not pass this check.
     */
    void validate(AttributeMap license) throws ApplicationException;
}
