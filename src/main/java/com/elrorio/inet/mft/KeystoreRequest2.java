/*
 * A request that a KeystoreRequestHandler2 answers by supplying certificate, public-key, key-pair
 * and PGP keystores through setKeystores; the caller then reads them through the getters or
 * buildKeys. All four fields stay null until setKeystores runs.
 */
package com.elrorio.inet.mft;

import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public class KeystoreRequest2 implements Request<KeystoreRequestHandler2> {

    private CertificateMap certificates;
    private PublicKeyMap publicKeys;
    private KeyPairMap keyPairs;
    private PgpKeystore pgpKeystore;

    /**
     * Returns true once handle returns; the handler's handle declares no checked exceptions.
     */
    public boolean accept(KeystoreRequestHandler2 requestHandler, EventContext eventContext) throws RequestException {
        requestHandler.handle(this, eventContext);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public CertificateMap getCertificates() {
        return certificates;
    }

    public PublicKeyMap getPublicKeys() {
        return publicKeys;
    }

    public KeyPairMap getKeyPairs() {
        return keyPairs;
    }

    public PgpKeystore getPgpKeystore() {
        return pgpKeystore;
    }

    /**
     * Passes the four fields to the Keys constructor as they stand, so calling it before
     * setKeystores hands it nulls.
     */
    public Keys buildKeys() throws Exception {
        return new Keys(certificates, publicKeys, keyPairs, pgpKeystore);
    }

    /**
     * Sets all four keystores in one call, each checked with Assert.notNull before assignment.
     */
    public void setKeystores(CertificateMap certificates, PublicKeyMap publicKeys, KeyPairMap keyPairs, PgpKeystore pgpKeystore) {
        Assert.notNull(certificates);
        this.certificates = certificates;
        Assert.notNull(publicKeys);
        this.publicKeys = publicKeys;
        Assert.notNull(keyPairs);
        this.keyPairs = keyPairs;
        Assert.notNull(pgpKeystore);
        this.pgpKeystore = pgpKeystore;
    }
}
