package com.elrorio.inet.ssh.authentication;

import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthFailure;

/**
 * Thrown when the server answers an authentication request with SSH_MSG_USERAUTH_FAILURE.
 */
public class RequestFailureException extends AuthenticationException {

    private final SshMsgUserauthFailure failure;

    public RequestFailureException(SshMsgUserauthFailure failure) {
        // String.valueOf gives the text "null" for a null failure instead of throwing. Otherwise
        // the failure's toString becomes the message.
        super(String.valueOf(failure));
        this.failure = failure;
    }

    /**
     * Returns the failure message, with the methods that can continue.
     */
    public SshMsgUserauthFailure getFailure() {
        return failure;
    }
}
