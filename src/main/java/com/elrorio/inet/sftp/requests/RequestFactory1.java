package com.elrorio.inet.sftp.requests;

/**
 * Makes the requests for SFTP protocol version 1.
 */
public class RequestFactory1 implements RequestFactory {

    public int getVersion() {
        return 1;
    }

    /**
     * Each call returns a new request, so callers never share one request's state.
     */
    public AttributesRequest createAttributesRequest() {
        return new AttributesRequest();
    }

    public SetAttributesRequest createSetAttributesRequest() {
        return new SetAttributesRequest();
    }

    public RealPathRequest createRealPathRequest() {
        return new RealPathRequest();
    }
}
