/*
 * Replaces the key material in one step. It takes four stores, a certificate map, a public key
 * map, a key pair map and a PGP keystore, and each is checked with Assert.notNull when the task is
 * built. When execute runs, all four are bundled into a new Keys object and handed to the Manager
 * service, which is resolved from Registry with a key decoded at class load.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.Keys;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public final class SetKeysTask extends ManagementTask {

    private final CertificateMap certificateMap;
    private final PublicKeyMap publicKeyMap;
    private final KeyPairMap keyPairMap;
    private final PgpKeystore pgpKeystore;
    /**
     * Derived once in the static initializer from toCharArray and decode, and interned.
     */
    private static final String registryKey = decode(toCharArray(""));

    /**
     * The arguments are checked and assigned in order, so they reach Keys in the same order:
     * certificates, public keys, key pairs, then the PGP keystore.
     */
    public SetKeysTask(EventContext context, CertificateMap certificateMap, PublicKeyMap publicKeyMap, KeyPairMap keyPairMap, PgpKeystore pgpKeystore) {
        super(context);
        Assert.notNull(certificateMap);
        this.certificateMap = certificateMap;
        Assert.notNull(publicKeyMap);
        this.publicKeyMap = publicKeyMap;
        Assert.notNull(keyPairMap);
        this.keyPairMap = keyPairMap;
        Assert.notNull(pgpKeystore);
        this.pgpKeystore = pgpKeystore;
    }

    /**
     * Each getter returns the stored reference itself, so changes made through it affect what
     * later runs pass to Keys.
     */
    public CertificateMap getCertificateMap() {
        return certificateMap;
    }

    public PublicKeyMap getPublicKeyMap() {
        return publicKeyMap;
    }

    public KeyPairMap getKeyPairMap() {
        return keyPairMap;
    }

    public PgpKeystore getPgpKeystore() {
        return pgpKeystore;
    }

    /**
     * A new Keys is built from the current field references on every run. The cast throws
     * ClassCastException if the registered object is not a Manager.
     */
    @Override
    protected void execute() throws Exception {
        ((Manager) Registry.get(registryKey)).setKeys(new Keys(certificateMap, publicKeyMap, keyPairMap, pgpKeystore));
    }

    private static char[] toCharArray(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            // Only one-character inputs get this XOR, which precedes the index-0 key in _decode.
            chars[0] ^= 0x4f;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        return new String(_decode(chars)).intern();
    }

    private static char[] _decode(char[] chars) {
        // The key is selected by i % 5, so index 14 takes the default key because 14 % 5 = 4.
        for (int i=0, length=chars.length; i < length; i++) {
            switch (i % 0x5) {
                case 0:
                    chars[i] ^= 0x32;
                    break;
                case 1:
                    chars[i] ^= 0x3e;
                    break;
                case 2:
                    chars[i] ^= 0x3f;
                    break;
                case 3:
                    chars[i] ^= 0x10;
                    break;
                default:
                    chars[i] ^= 0x4f;
                    break;
            }
        }
        return chars;
    }
}
