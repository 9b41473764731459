package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;

/**
 * Thrown when the server asks for a new password (SSH_MSG_USERAUTH_PASSWD_CHANGEREQ).
 */
public class PasswordExpiredException extends AuthenticationException {

    private final String prompt;

    /**
     * The prompt serves both as the exception message and as the value of getPrompt.
     */
    public PasswordExpiredException(String prompt) {
        super(prompt);
        this.prompt = prompt;
    }

    public String getPrompt() {
        return prompt;
    }
}
