/*
 * Asks a KeyPairRequestHandler to resolve a key pair by name. The handler may supply the result
 * through setKeyPairRecord, and the public key, private key, key pair and certificate getters all
 * delegate to that stored record.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.keystore.KeyPairRecord;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;

/**
 *
 * Request which loads keypair specified by name.
 *
 * @see com.elrorio.util.keystore.KeyPairRecord
 *
 */
public class KeyPairRequest implements Request<KeyPairRequestHandler> {

    private final String name;
    /**
     * Null until setKeyPairRecord runs, so getPublicKey, getPrivateKey, getKeyPair and
     * getCertificates throw NullPointerException if called before a handler has supplied a record.
     */
    private KeyPairRecord keyPairRecord;

    public KeyPairRequest(String name) {
        // The name is stored without any null or empty check.
        this.name = name;
    }

    public boolean accept(KeyPairRequestHandler keyPairRequestHandler, EventContext eventContext)
            throws RequestException {
        // accept returns true once handle returns normally.
        keyPairRequestHandler.handle(this, eventContext);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public PublicKey getPublicKey() {
        return keyPairRecord.getPublic();
    }

    public PrivateKey getPrivateKey() {
        return keyPairRecord.getPrivate();
    }

    public KeyPair getKeyPair() {
        return keyPairRecord.getKeyPair();
    }

    public Certificate[] getCertificates() {
        return keyPairRecord.getCertificates();
    }

    public KeyPairRecord getKeyPairRecord() {
        return keyPairRecord;
    }

    public void setKeyPairRecord(KeyPairRecord keyPairRecord) {
        Assert.notNull(keyPairRecord);
        this.keyPairRecord = keyPairRecord;
    }
}
