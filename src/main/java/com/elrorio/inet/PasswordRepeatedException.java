package com.elrorio.inet;

/**
 * Message carrying a numeric code
 */
public class PasswordRepeatedException extends InetException {

    private final int code;

    public PasswordRepeatedException(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
