package com.elrorio.inet.sftp.requests;

/**
 * Makes the requests for one SFTP protocol version.
 */
public interface RequestFactory {

    /**
     * The protocol version this factory serves; SftpRequestFactory selects factories by it.
     */
    int getVersion();

    AttributesRequest createAttributesRequest();

    SetAttributesRequest createSetAttributesRequest();

    RealPathRequest createRealPathRequest();
}
