package com.elrorio.inet.sftp.requests;

import com.elrorio.util.Assert;

/**
 * Hands out the requests of the protocol version a session speaks.
 */
public class SftpRequestFactory {

    private final RequestFactory[] factories;

    public SftpRequestFactory(RequestFactory[] factories) {
        Assert.notNull(factories);
        // Copied, so later changes to the caller's array do not affect lookup.
        this.factories = factories.clone();
    }

    /**
     * @throws IllegalArgumentException if no factory serves the version.
     */
    protected RequestFactory getFactory(int version) {
        // If two factories serve the same version, the first one in the array wins.
        for (RequestFactory factory : factories) {
            if (factory.getVersion() == version) {
                return factory;
            }
        }
        // Also reached when the array is empty.
        throw new IllegalArgumentException("Unsupported SFTP version: " + version);
    }

    public AttributesRequest getAttributesRequest(int version) {
        return getFactory(version).createAttributesRequest();
    }

    public SetAttributesRequest getSetAttributesRequest(int version) {
        return getFactory(version).createSetAttributesRequest();
    }

    public RealPathRequest getRealPathRequest(int version) {
        return getFactory(version).createRealPathRequest();
    }
}
