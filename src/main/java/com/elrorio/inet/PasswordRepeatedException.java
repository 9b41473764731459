package com.elrorio.inet;

/**
 * A new password that repeats one of the account's earlier passwords; the code is the length of
 * the password history it was checked against.
 */
public class PasswordRepeatedException extends InetException {

    private final int code;

    /**
     * Stored as given, with no range check.
     */
    public PasswordRepeatedException(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
