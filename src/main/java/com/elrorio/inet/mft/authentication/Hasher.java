package com.elrorio.inet.mft.authentication;

/**
 * Turns a password into the form an external account store keeps it in (the database and LDAP
 * authentication compare the result with the stored value); named by class in their descriptors.
 */
public interface Hasher {

    /**
     * The login is passed in, but both hashers shown ignore it and hash only the password.
     */
    String createHash(String login, String password);
}
