package com.elrorio.inet.mft.subsystems.authentication.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.keystore.KeyStoreTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * Generates an encoded keystore containing the specified private key and certificate chain.
 */
public class KeyStoreWriter2 implements PrivateKeyEncoder {

    private String keyStoreType;
    private String provider;
    private char[] storePassword;
    private String alias;
    private char[] keyPassword;
    private Certificate[] certificateChain;

    private static final String[] LABELS = new String[]{
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))
    };

    /**
     * Instantiates a KeyStoreWriter2 with the default type, provider and alias.
     */
    public static KeyStoreWriter2 createDefault() {
        return new KeyStoreWriter2(LABELS[0], LABELS[1], LABELS[2], new char[0]);
    }

    /**
     * Instantiates a provider-independent KeyStoreWriter2.
     */
    public static KeyStoreWriter2 createWithoutProvider() {
        return new KeyStoreWriter2(LABELS[6], null, LABELS[2], new char[0]);
    }

    public KeyStoreWriter2(String keyStoreType, String provider, String alias, char[] storePassword) {
        setKeyStoreType(keyStoreType);
        setProvider(provider);
        setStorePassword(storePassword);
        setAlias(alias);
        setKeyPassword(new char[0]);
    }

    /**
     * Sets the encoded keystore type.
     *
     * @param keyStoreType the keystore type to use, must not be <b>null</b> or empty.
     */
    public synchronized void setKeyStoreType(String keyStoreType) {
        Assert.isValidString(keyStoreType);
        this.keyStoreType = keyStoreType;
    }

    /**
     * Sets the cryptographic provider to use.
     *
     * @param provider the cryptographic provider to use, may be <b>null</b>.
     */
    public synchronized void setProvider(String provider) {
        this.provider = provider;
    }

    /**
     * Sets the keystore access password.
     *
     * @param storePassword the keystore access password to use.
     */
    public synchronized void setStorePassword(char[] storePassword) {
        Assert.notNull(storePassword);
        this.storePassword = storePassword;
    }

    /**
     * Sets the encoded key identifier.
     *
     * @param alias the key identifier (e.g. used to identify the key/certificate within the keystore).
     */
    public synchronized void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Sets the encoded key access password.
     *
     * @param keyPassword the key access password to use (e.g. to read the private key's encoded form from the keystore).
     */
    public synchronized void setKeyPassword(char[] keyPassword) {
        Assert.notNull(keyPassword);
        this.keyPassword = keyPassword;
    }

    /**
     * Sets the certificate chain that is used to validate the encoded keystore's private key.
     *
     * @param certificateChain the certificate chain to use.
     */
    public synchronized void setCertificateChain(Certificate... certificateChain) {
        Assert.isTrue(certificateChain.length > 0, LABELS[3]);
        this.certificateChain = certificateChain;
    }

    /**
     * Writes a private key to a byte array containing a persisted keystore.
     */
    public byte[] encode(PrivateKey key) throws Exception {
        if (alias == null) throw new IOException(LABELS[5]);
        if (certificateChain == null) throw new IOException(LABELS[4]);
        ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream();
            KeyStore keyStore = KeyStoreTools.create(keyStoreType, "", provider);
            keyStore.setKeyEntry(alias, key, keyPassword, certificateChain);
            char[] passwordChars = new String(storePassword).toCharArray();
            keyStore.store(os, passwordChars);
            os.flush();
            return os.toByteArray();
        } finally {
            IOTools.close(os);
        }
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= '/';
        }
        return c;
    }

    private static String fromXorChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 'R';
                    break;
                case 1:
                    chars[i] ^= 27;
                    break;
                case 2:
                    chars[i] ^= 14;
                    break;
                case 3:
                    chars[i] ^= 'I';
                    break;
                default:
                    chars[i] ^= '/';
            }
        }
        return new String(chars).intern();
    }
}
