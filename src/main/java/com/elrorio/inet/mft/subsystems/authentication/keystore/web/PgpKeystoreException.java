/*
 * Unchecked wrapper thrown by ViewHelper.getPgpKeys when the domain request fails; it keeps the
 * helper that raised it.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

public class PgpKeystoreException extends RuntimeException
{

    final ViewHelper outer;

    public PgpKeystoreException(ViewHelper _outer, Throwable cause)
    {
        super(cause);
        outer = _outer;
    }
}
