/*
 * Carries four key stores to the handlers of a keystore change: certificates, public keys, key
 * pairs and the PGP keystore. The constructor passes each store to Assert.notNull before storing
 * it. Dispatch is double-dispatch: accept hands the event and its context to the Handler's single
 * handle method. getKeys assembles a Keys from the same four references. toString interleaves the
 * stores' own text with labels from a static table, and each label is produced at class load by
 * decodeString followed by toKeyChars.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.inet.mft.Keys;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public class KeystoreChangedEvent implements Event<KeystoreChangedEvent.Handler> {

    private final CertificateMap certificates;
    private final PublicKeyMap publicKeys;
    private final KeyPairMap keyPairs;
    private final PgpKeystore pgpKeys;

    public KeystoreChangedEvent(CertificateMap certificates, PublicKeyMap publicKeys, KeyPairMap keyPairs, PgpKeystore pgpKeys) {
        Assert.notNull(certificates);
        this.certificates = certificates;

        Assert.notNull(publicKeys);
        this.publicKeys = publicKeys;

        Assert.notNull(keyPairs);
        this.keyPairs = keyPairs;

        Assert.notNull(pgpKeys);
        this.pgpKeys = pgpKeys;
    }

    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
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

    public PgpKeystore getPgpKeys() {
        return pgpKeys;
    }

    /**
     * Creates a new Keys on every call instead of caching one, so two calls give two instances.
     * Any exception thrown while building it reaches the caller unchanged.
     */
    public Keys getKeys() throws Exception {
        return new Keys(certificates, publicKeys, keyPairs, pgpKeys);
    }

    @Override
    public String toString() {
        // Labels are read out of array order, as 1, 2, 0, 3, so reordering the strings table would
        // move labels onto the wrong stores. The closing brace is appended as a char.
        return strings[1] + certificates +
                strings[2] + publicKeys +
                strings[0] + keyPairs +
                strings[3] + pgpKeys + '}';
    }

    public interface Handler extends Event.EventHandler {
        void handle(KeystoreChangedEvent event, EventContext context);
    }

    /**
     * Each entry passes through decodeString and then toKeyChars. The interned results mean equal
     * labels share a single String instance.
     */
    private static final String strings[] = {toKeyChars(decodeString("")),
            toKeyChars(decodeString("")),
            toKeyChars(decodeString("")), toKeyChars(decodeString(""))};

    // Prepares an obfuscated string constant for decoding.
    private static char[] decodeString(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is altered here; longer input reaches toKeyChars
            // unchanged, and an empty string yields an empty array.
            chars[0] ^= 0x76;
        }
        return chars;
    }

    // Decodes the characters with a repeating five-value XOR key.
    private static String toKeyChars(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            // The key cycles with period five by index: index 7 gives 7 % 5 = 2 and so key 90,
            // while index 5 wraps back to key 10. XOR is its own inverse, so applying the same key
            // a second time restores the input.
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        // Interning returns the pooled canonical instance, so equal results from separate calls
        // are the same object.
        return new String(chars).intern();
    }
}
