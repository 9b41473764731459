package com.elrorio.inet;

/**
 * Message carrying a numeric code
 */
public class CodeMessage extends InetException {

    private final int code;

    public CodeMessage(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
