package com.elrorio.inet.mft.subsystems.authentication;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.AbstractService;

/**
 * The authentication by the domain's own accounts: the domain's data store checks each account's
 * password at login, so this service only refuses credentials without a login.
 */
public class AuthenticationSubsystem extends AbstractService<EventContext> implements AuthenticationService {

    /**
     * Null and empty logins are refused alike. The password is never examined here.
     */
    public void authenticate(Credentials credentials) throws AuthenticationException {
        if (credentials.getLogin() == null || credentials.getLogin().length() == 0) {
            throw new InvalidCredentialsException();
        }
    }

    /**
     * There is nothing to acquire or release, so start and stop do nothing.
     */
    protected void actualStart() {
    }

    protected void actualStop() {
    }
}
