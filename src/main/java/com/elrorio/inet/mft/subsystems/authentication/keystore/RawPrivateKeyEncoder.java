/*
 * Encodes a private key as the bytes from its getEncoded method, with no passphrase or wrapping;
 * ViewHelper uses it for PKCS8.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore;

import java.security.PrivateKey;

public class RawPrivateKeyEncoder
    implements PrivateKeyEncoder
{

    public byte[] encode(PrivateKey key)
    {
        return key.getEncoded();
    }

    public RawPrivateKeyEncoder()
    {
    }
}
