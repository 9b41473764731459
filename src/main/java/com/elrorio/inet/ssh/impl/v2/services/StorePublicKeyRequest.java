package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.PublicKey;

/**
 * Event when a public key needs to be transported into a generic, transportable format.
 */                

public class StorePublicKeyRequest extends ConnectionEvent2 {

    private final PublicKey publicKey;
    private byte[] keyData;

    /**
     * Creates a new <code>StorePublicKeyRequest</code> instance.
     */
    public StorePublicKeyRequest(ConnectionContext context, PublicKey publicKey) {
        super(context);
        Assert.notNull(publicKey);
        this.publicKey = publicKey;
    }

    /**
     * Returns the public key to transport.
     */
    public PublicKey getPublicKey() {
        return publicKey;
    }

    /**
     * Returns the tranported public key. If this event wasn't handled, <code>null</code> is returned.
     */
    public byte[] getKeyData() {
        return keyData;
    }

    /**
     * Sets the public key data. After setting this value, this event is handled.
     */
    public void setKeyData(byte[] keyData) {
        Assert.notNull(keyData);
        this.keyData = keyData;
        setHandled();
    }

    /**
     * Convenience method which fires this event to all connection handlers, checking that the request was handled.
     */
    public StorePublicKeyRequest fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    /**
     * Interface for handling this event. {@linkplain StorePublicKeyRequest}.
     */                         
    public static interface Handler extends EventHandler {

        /**
         * Called when a public key ({@linkplain StorePublicKeyRequest#getPublicKey()}) should be transported.
         */
        void handle(StorePublicKeyRequest request);

    }
}
