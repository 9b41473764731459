package com.elrorio.inet.mft.authentication;

/**
 * A custom authentication a domain names by class: it tells whether a login and password are
 * valid. The delegating authentication service creates it and asks it for each login.
 */
public interface Authentication {

    /**
     * Returns true to accept the login and password, and false to reject them.
     */
    boolean perform(String login, String password);
}
