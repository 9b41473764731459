/*
 * Loads a KeyStore of the configured type and optional provider from a stream, unlocking it with
 * the password kept by the KeyStoreWriter base class. The base class supplies the writing half of
 * the codec.
 */
package com.elrorio.util.keystore.files.jce;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.keystore.KeyStoreTools;
import com.elrorio.util.keystore.files.KeyStoreWriter;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

public class JCEKeyStoreCodec extends KeyStoreWriter implements DataCodec<KeyStore> {

    private final String type;
    private final String provider;

    public JCEKeyStoreCodec(String type, String provider, String password) {
        // The password goes to the base class first because the superclass constructor call must
        // come before the type check.
        super(password);

        // The type is required; the provider may be null and is passed on to KeyStoreTools.create.
        Assert.notNull(type);

        this.type = type;
        this.provider = provider;
    }

    public KeyStore read(InputStream input) throws IOException {
        try {
            KeyStore store = KeyStoreTools.create(type, provider);

            // The inherited password field unlocks the store here. A wrong password or corrupt
            // data raises an exception that is rethrown below as IOException.
            store.load(input, password);

            return store;
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    @Override
    public String toString() {
        // The base class's toString is appended after this class's type and provider fields.
        return strings[1] + type + '\'' +
               strings[2] + provider + '\'' +
               strings[0] + super.toString();
    }

    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();

        // Only one-character inputs are XORed here.
        if (chars.length == 1) chars[0] ^= 0x4c;

        return chars;
    }

    /**
     * Each character is XORed with the mask for its position modulo 5, then the result is
     * interned.
     */
    private static String decode(char[] chars) {
        int mask = 76;


        for (int i = 0, len = chars.length; i < len; i++) {
            switch(i % 5) {
                case 0: mask = 0x3a; break;
                case 1: mask = 0x3e; break;
                case 2: mask = 0x11; break;
                case 3: mask = 0x38; break;
                default:
                    mask = 0x4c;
            }

            chars[i] ^= mask;
        }

        return new String(chars).intern();
    }

    private static final String[] strings = new String[] {
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars(""))
    };
}
