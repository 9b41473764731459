/*
 * Wraps a Keys object built from a certificate map, a public key map, a key-pair map and a PGP
 * keystore, and routes it to KeysMessage.Handler through accept. Unlike the other messages here,
 * it has no toString override.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.Keys;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public class KeysMessage implements Message<KeysMessage.Handler> {

    private Keys keys;

    public KeysMessage(CertificateMap certMap, PublicKeyMap publicKeyMap, KeyPairMap keyMap, PgpKeystore pgpKeystore)
            throws Exception {
        // The Keys constructor is declared to throw Exception, so building this message can fail
        // and the caller must handle that. The four sources are not null-checked here.
        keys = new Keys(certMap, publicKeyMap, keyMap, pgpKeystore);
    }

    public KeysMessage() {
    }

    @Override
    public void accept(Handler handler, ManagementConnection connection) {
        // Double dispatch to the KeysMessage overload of handle, with the connection passed along
        // unchanged.
        handler.handle(this, connection);
    }

    public Keys getKeys() {
        return keys;
    }

    public void setKeys(Keys keys) {
        // Only the setter guards against null. The no-arg constructor leaves keys null until this
        // is called.
        Assert.notNull(keys);

        this.keys = keys;
    }

    public interface Handler extends Message.HandlerBase {
        void handle(KeysMessage message, ManagementConnection connection);
    }

}
