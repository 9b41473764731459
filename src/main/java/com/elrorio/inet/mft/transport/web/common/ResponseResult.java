/*
 * Carries the outcome of a web command: either a message key with parameters or a plain text, plus
 * a success flag set by the most recent setter call. A fresh result counts as success with no
 * message, and isError becomes true only after a failing setter has supplied a key or a text.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.Assert;

public class ResponseResult {

    private String key = null;
    private Object[] params;
    private String text = null;
    private boolean success;

    public static int instanceCount;

    public ResponseResult() {
        // Starts with an empty parameter array so that getParams never returns null.
        params = new Object[0];
        success = true;
    }

    public String getKey() {
        return key;
    }

    public Object[] getParams() {
        return params;
    }

    public String getText() {
        return text;
    }

    public void setErrorKey(String key, Object... params) {
        setKey(key, params, false);
    }

    public void setSuccessKey(String key, Object... params) {
        setKey(key, params, true);
    }

    public void setKey(String key, Object[] params, boolean success) {
        Assert.isValidString(key);
        this.key = key;
        // A null params array is replaced by an empty one.
        this.params = (params != null) ? params : new Object[0];
        this.success = success;
    }

    public void setText(String text, boolean success) {
        Assert.isValidString(text);
        this.text = text;
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isError() {
        return !success && (key != null || text != null);
    }

    /**
     * Checks only text, so a result given both a key and a text reports plain text.
     */
    public boolean isPlainText() {
        return text != null;
    }

}
