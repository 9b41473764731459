/*
 * Forwards a public key upload to KeyStoreMessageHandler.importPublicKey. Unlike the generation
 * and import handlers, it leaves any private key bytes in the session alone.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;

class KeyUploadResultHandler
    implements ResultCallback<KeyUploadRequest>
{

    final KeyStoreMessageHandler outer;

    KeyUploadResultHandler(KeyStoreMessageHandler _outer)
    {
        outer = _outer;
    }

    public void handle(KeyUploadRequest msg, ViewHelper helper, ResponseResult result)
    {
        outer.importPublicKey(msg, helper, result);
    }
}
