package com.elrorio.inet.mft.subsystems.authentication;

/**
 * Authenticates a user's credentials: a custom authentication's target may implement it too.
 */
public interface AuthenticationService {

    /**
     * Returns normally on success. Any refusal is signalled by throwing AuthenticationException.
     */
    void authenticate(Credentials credentials) throws AuthenticationException;
}
