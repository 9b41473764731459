/*
 * Forwards a key import request to KeyStoreMessageHandler.importPgpKey. It first clears any
 * private key bytes left in the session by an earlier request.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;

class KeyImportResultHandler
    implements ResultCallback<KeyImportRequest>
{

    final KeyStoreMessageHandler outer;

    KeyImportResultHandler(KeyStoreMessageHandler _outer)
    {
        outer = _outer;
    }

    public void handle(KeyImportRequest msg, ViewHelper helper, ResponseResult result)
    {
        helper.clearPrivateKeyData();
        outer.importPgpKey(msg, helper, result);
    }
}
