/*
 * Forwards a key generation request to KeyStoreMessageHandler.generateKeyPair. Before it does, it
 * removes any private key bytes from an earlier request that are still held in the session.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;

class KeyGenerationResultHandler
    implements ResultCallback<KeyGenerationRequest>
{

    final KeyStoreMessageHandler outer;

    KeyGenerationResultHandler(KeyStoreMessageHandler _outer)
    {
        outer = _outer;
    }

    public void handle(KeyGenerationRequest msg, ViewHelper helper, ResponseResult result)
    {
        // Runs before generation, so an earlier key is gone from the session even if generation
        // then fails.
        helper.clearPrivateKeyData();
        outer.generateKeyPair(msg, helper, result);
    }
}
