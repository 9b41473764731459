package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.PublicKey;

/**
 * Event for when a signature for the given data needs to be verified with the given public key
 */                                            

public class VerifySignatureRequest extends ConnectionEvent2 {

    private final byte[] data;
    private final byte[] rawSignature;
    private final PublicKey publicKey;

    /**
     * Creates a new <code>VerifySignatureRequest</code> instance.
     */
    public VerifySignatureRequest(ConnectionContext context, byte[] data, byte[] rawSignature, PublicKey publicKey) {
        super(context);
        Assert.notNull(data);
        this.data = data;
        Assert.notNull(rawSignature);
        this.rawSignature = rawSignature;
        Assert.notNull(publicKey);
        this.publicKey = publicKey;
    }

    /**
     * Returns the data, the signature was created for.
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Returns the given signature to be verified.
     */
    public byte[] getRawSignature() {
        return rawSignature;
    }

    /**
     * Returns the given public key with which the signature data was created.
     */
    public PublicKey getPublicKey() {
        return publicKey;
    }

    /**
     * Setting this request to be handled will cause the related signature to be valid.
     */
    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * Convenience method which fires this event to all connection handlers, checking that the request was handled.
     */
    public VerifySignatureRequest fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    /**
     * Interface for handling this event. {@linkplain VerifySignatureRequest}.
     */                         
    public static interface Handler extends EventHandler {
        /**
         * Called when the data ({@linkplain VerifySignatureRequest#getData()}) with the given public key
         * ({@link VerifySignatureRequest#getPublicKey()}) and the signature data
         * ({@link VerifySignatureRequest#getRawSignature()}) is requested to be verified.
         * <p>In order to indicate, that the given data and
         * signature were created with the private key from the same key pair as the given public key, this request
         * has to be set to be handled.<br>
         * If it is left unhandled, the signature is not considered valid.</p>
         */
        void handle(VerifySignatureRequest request);

    }
}
