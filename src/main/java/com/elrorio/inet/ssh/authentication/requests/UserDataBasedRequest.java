package com.elrorio.inet.ssh.authentication.requests;

/**
 * Authenticates the user with what the user holds: a public key request when a key pair is set, else a password
 * request.
 */
public class UserDataBasedRequest extends AbstractAuthenticationRequest {

    public UserDataBasedRequest() {
    }

    public UserDataBasedRequest(UserDataBasedRequest source) {
        super(source);
    }

    public Object clone() {
        return new UserDataBasedRequest(this);
    }

    protected void execute() throws Exception {
        // A fresh delegate is built on each run. A key pair takes precedence over any password.
        AbstractAuthenticationRequest request = user.getKeyPair() != null ? new PublicKeyRequest() : new PasswordRequest();
        request.setUser(user);
        request.setServiceName(serviceName);
        request.setTransportSession(session);
        request.run();
        // The banner is copied before any rethrow, so it survives a failed attempt.
        banner = request.getBanner();
        Throwable failure = request.getError();
        // The delegate's error is rethrown so it becomes this request's result. A throwable that
        // is not an Exception is wrapped in Error.
        if (failure instanceof Exception) {
            throw (Exception) failure;
        }
        if (failure != null) {
            throw new Error(failure);
        }
    }
}
