/*
 * Request exception carrying a nullable Integer code and four boolean flags. All are fixed at
 * construction and read back through getters.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.Request;

public class FlagsRequestException extends Request.RequestException {

    /**
     * A boxed Integer, so an absent code can be null; the boolean flags cannot be null.
     */
    private final Integer code;
    private final boolean secure;
    private final boolean compressed;
    private final boolean recursive;
    private final boolean verbose;

    public FlagsRequestException(Request request, Integer code, boolean secure, boolean compressed,
                                 boolean recursive, boolean verbose) {
        // The request goes to the superclass; the other arguments are stored without checks.
        super(request);
        this.code = code;
        this.secure = secure;
        this.compressed = compressed;
        this.recursive = recursive;
        this.verbose = verbose;
    }

    public Integer getCode() {
        return code;
    }

    public boolean getSecure() {
        return secure;
    }

    public boolean getCompressed() {
        return compressed;
    }

    public boolean getRecursive() {
        return recursive;
    }

    public boolean getVerbose() {
        return verbose;
    }
}
