package com.elrorio.inet.sftp.requests;

/**
 * Makes the requests for SFTP protocol version 3, the same as those of version 1.
 */
public class RequestFactory3 extends RequestFactory1 {

    /**
     * Only the version differs; all requests are inherited from version 1.
     */
    public int getVersion() {
        return 3;
    }
}
