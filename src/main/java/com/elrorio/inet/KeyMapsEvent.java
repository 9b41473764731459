/*
 * Event that carries a CertificateMap and a PublicKeyMap and offers lookups over them. dispatch
 * runs the inherited handler iteration and returns the event, and accept passes it to
 * KeyMapsEventHandler.handleEvent. A handler fills the maps through setMaps, which also marks the
 * event handled. Until then both maps are null: getCertificates returns an empty array and the
 * alias lookups return null.
 */
package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.security.PublicKey;
import java.security.cert.Certificate;

public class KeyMapsEvent extends AbstractEvent {

    private CertificateMap certificateMap;
    private PublicKeyMap publicKeyMap;


    public KeyMapsEvent(EventContext context) {
        super(context);
    }

    public CertificateMap getCertificateMap() {
        return certificateMap;
    }

    public PublicKeyMap getPublicKeyMap() {
        return publicKeyMap;
    }

    public Certificate[] getCertificates() {
        if (certificateMap == null) {
            // Without a certificate map the result is an empty array, never null.
            return new Certificate[0];
        } else {
            String[] aliases = certificateMap.getAliases();
            // One entry per alias, in the order getAliases returns them.
            Certificate[] certs = new Certificate[aliases.length];
            for (int i = 0; i < certs.length; i++) {
                String alias = aliases[i];
                CertificateRecord cr = certificateMap.get(alias);
                certs[i] = cr.getCertificate();
            }
            return certs;
        }
    }

    public PublicKey getPublicKey2(String alias) {
        // A certificate alias takes precedence over a public-key alias of the same name; null
        // comes back when neither map holds the alias.
        if (certificateMap != null && certificateMap.contains(alias)) {
            CertificateRecord cr = certificateMap.get(alias);
            return cr.getPublicKey();
        } else if (publicKeyMap != null && publicKeyMap.contains(alias)) {
            PublicKeyRecord kr = publicKeyMap.get(alias);
            return kr.getKey();
        } else {
            return null;
        }
    }

    public PublicKeyRecord getPublicKeyRecord(String alias) {
        if (certificateMap != null && certificateMap.contains(alias)) {
            CertificateRecord cr = certificateMap.get(alias);
            // A certificate entry is turned into a new record built from the certificate's public
            // key and creation date.
            return new PublicKeyRecord(cr.getPublicKey(), cr.getCreationDate());
        } else if (publicKeyMap != null && publicKeyMap.contains(alias)) {
            return publicKeyMap.get(alias);
        } else {
            return null;
        }
    }

    public void setMaps(CertificateMap certificateMap, PublicKeyMap publicKeyMap) {
        this.certificateMap = certificateMap;
        this.publicKeyMap = publicKeyMap;
        setHandled();
    }

    public KeyMapsEvent dispatch() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((KeyMapsEventHandler) handler).handleEvent(this);
    }
}
