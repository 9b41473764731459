/*
 * Carries the result of a finished key exchange on one connection context: the shared secret, the
 * exchange hash and the Hash used to compute them. The constructor rejects a null for any of the
 * three through Assert. When the event is dispatched, accept casts the handler to the nested
 * Handler, so only handlers that implement Handler can receive it.
 */
package com.elrorio.inet.ssh.impl.v2.common;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ContextEvent;
import com.elrorio.inet.ssh.impl.common.Hash;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class KeyExchangeFinishedEvent extends ContextEvent {
    private final byte[] sharedSecret;
    private final byte[] exchangeHash;
    private final Hash hash;

    public KeyExchangeFinishedEvent(ConnectionContext context, byte[] sharedSecret, byte[] exchangeHash, Hash hash) {
        super(context);

        Assert.notNull(sharedSecret);
        this.sharedSecret = sharedSecret;
        Assert.notNull(exchangeHash);
        this.exchangeHash = exchangeHash;
        Assert.notNull(hash);
        this.hash = hash;
    }

    public byte[] getSharedSecret() {
        return sharedSecret;
    }

    public byte[] getExchangeHash() {
        return exchangeHash;
    }

    public Hash getHash() {
        return hash;
    }

    /**
     * The cast fails with a ClassCastException for any handler that does not implement Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(KeyExchangeFinishedEvent event);
    }
}
