/*
 * Passes a validated keystore upload straight to the owning handler's uploadPublicKey. That method
 * writes its outcome into the same result the form step then uses to pick its view.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;

class ForwardingCallback implements ResultCallback<KeystoreUploadRequest> {

    final KeyStoreMessageHandler owner;

    ForwardingCallback(KeyStoreMessageHandler owner) {
        this.owner = owner;
    }

    @Override
    public void handle(KeystoreUploadRequest msg, ViewHelper helper, ResponseResult result) {
        owner.uploadPublicKey(msg, result);
    }
}
