package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.PrivateKey;

/**
 * Event for when a private key is needed to sign the given data '<tt>data</tt>'.
 */                                                    

public class SignDataRequest extends ConnectionEvent2 {

    private final PrivateKey privateKey;
    private final byte[] data;
    private byte[] signature;

    /**
     * Creates a new <code>SignDataRequest</code> instance.
     */
    public SignDataRequest(ConnectionContext context, PrivateKey privateKey, byte[] data) {
        super(context);
        Assert.notNull(privateKey);
        this.privateKey = privateKey;
        Assert.notNull(data);
        this.data = data;
    }

    /**
     * Returns the given private key.
     */
    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    /**
     * Returns the given data to be signed.
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Returns the signature of the data, signed by the private key. 
     * If this event wasn't handled, <code>null</code> is returned.
     */
    public byte[] getSignature() {
        return signature;
    }

    /**
     * Sets the signature. After setting this value, this event is handled. 
     */
    public void setSignature(byte[] signature) {
        Assert.notNull(signature);
        this.signature = signature;
        setHandled();
    }

    /**
     * Convenience method which fires this event to all connection handlers, checking that the request was handled.
     */
    public SignDataRequest fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    /**
     * Interface for handling this event. {@linkplain SignDataRequest}.
     */                         
    public static interface Handler extends EventHandler {

        /**
         * Called when a signature ({@link SignDataRequest#getSignature()}) is requested for the given data
         * ({@linkplain SignDataRequest#getData()}).
         */
        void handle(SignDataRequest request);

    }
}
