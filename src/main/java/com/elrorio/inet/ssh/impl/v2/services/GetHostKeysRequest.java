/*
 * Event that asks a handler for the host key pair of a connection. setKeyPair rejects null, stores
 * the pair and marks the event handled. fire runs the handlers and then asserts that one answered,
 * so getKeyPair is non-null after fire returns.
 */
package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.KeyPair;

public class GetHostKeysRequest extends ConnectionEvent2 {

    private KeyPair keyPair;

    public GetHostKeysRequest(ConnectionContext connection) {
        super(connection);
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    /**
     * The null check ensures the handled state always comes with a usable key pair.
     */
    public void setKeyPair(KeyPair keyPair) {
        Assert.notNull(keyPair);
        this.keyPair = keyPair;
        setHandled();
    }

    /**
     * Throws HandleException when no bound handler supplied a key pair.
     */
    public GetHostKeysRequest fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {

        void handle(GetHostKeysRequest request);
    }
}
