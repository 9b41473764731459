package com.elrorio.inet.mft;

/**
 * A new password that repeats one of the account's last passwords.
 */
public class PasswordRepeatedFailure extends AuthenticationException2 {

    private final int historyLength;

    public PasswordRepeatedFailure(int historyLength) {
        // Stored as given, with no range check.
        this.historyLength = historyLength;
    }

    /** The number of last passwords that may not be repeated, for the message. */
    public Object getErrorArgument() {
        // Boxed to an Integer to fit the Object return type.
        return historyLength;
    }
}
