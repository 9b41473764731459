package com.elrorio.inet.sftp.requests;

/**
 * Makes the requests for SFTP protocol version 2.
 */
public class RequestFactory2 implements RequestFactory {

    public int getVersion() {
        return 2;
    }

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
