/*
 * Checked exception that carries an error key alongside the usual message and cause, so a handler
 * can copy that key into a ResponseResult.
 */
package com.elrorio.inet.mft.transport.web.storage;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;

public class ProcessException extends Exception {

    private final String errorKey;

    public ProcessException(String s, Throwable throwable, String errorKey) {
        super(s, throwable);
        this.errorKey = errorKey;
    }

    public ProcessException(String s, String errorKey) {
        super(s);
        this.errorKey = errorKey;
    }

    public ProcessException(String errorKey) {
        this.errorKey = errorKey;
    }

    public String getErrorKey() {
        return errorKey;
    }

    /**
     * A null key leaves whatever error key the result already holds untouched.
     */
    public void setupResult(ResponseResult result) {
        if (errorKey != null) {
            result.setErrorKey(errorKey);
        }
    }
}
