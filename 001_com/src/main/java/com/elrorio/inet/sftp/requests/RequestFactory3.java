package com.elrorio.inet.sftp.requests;

/**
 * Makes the requests for SFTP protocol version 3.
 */
public class RequestFactory3 implements RequestFactory {

    public int getVersion() {
        return 3;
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
