package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.BindHandler;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.Assert;

import java.security.KeyPair;

/**
 * Supplies the host key pair in answer to GetHostKeysRequest events
 * on connections it is bound to.
 */
public class HostKeyService implements BindHandler, GetHostKeysRequest.Handler {

    private final KeyPair keyPair;

    public HostKeyService(KeyPair keyPair) {
        Assert.notNull(keyPair);
        this.keyPair = keyPair;

        Assert.notNull(this.keyPair.getPublic());
        Assert.notNull(this.keyPair.getPrivate());
    }

    public boolean bind(ConnectionContext connection) {
        connection.bind(GetHostKeysRequest.class, this);
        return true;
    }

    public void handle(GetHostKeysRequest request) {
        request.setKeyPair(keyPair);
    }
}
