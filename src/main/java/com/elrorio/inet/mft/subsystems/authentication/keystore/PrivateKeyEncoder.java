/*
 * Contract for turning a private key into bytes; ViewHelper chooses one implementation for each
 * file format.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore;

import java.security.PrivateKey;

public interface PrivateKeyEncoder
{

    public abstract byte[] encode(PrivateKey privatekey)
        throws Exception;
}
