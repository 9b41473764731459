package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.Assert;

import javax.servlet.http.HttpServletResponse;

/**
 * The response side of a web request: the servlet response and the result (message key or text)
 * that the page shows.
 */
public class ResponseContext {

    private final HttpServletResponse response;
    private ResponseResult result;

    public ResponseContext(HttpServletResponse response) {
        Assert.notNull(response);
        this.response = response;
        // Starts with an empty result so getResult never returns null; setResult rejects null to
        // keep that.
        result = new ResponseResult();
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public ResponseResult getResult() {
        return result;
    }

    public void setResult(ResponseResult result) {
        Assert.notNull(result);
        this.result = result;
    }
}
