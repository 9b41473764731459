/*
 * Static helpers that assemble an SSLContext from key material and SSLParameters, plus a
 * process-wide DEFAULT_PARAMETERS that a properties file can replace. One createContext overload
 * packs a private key, its chain and extra certificates into a new in-memory key store and passes
 * that store to the other overload. The other overload builds key managers from the store, picks
 * trust managers and initialises a context from the parameters' provider. Failures are reported as
 * the nested CreationException.
 */
package com.elrorio.util.net.ssl;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.keystore.KeyStoreTools;

import java.io.File;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SSLContextTools {

    /**
     * Public and non-final: initDefaultParameters replaces it. new SSLParameters() takes its
     * values from SSLParameters' own static defaults, not from this field.
     */
    public static SSLParameters DEFAULT_PARAMETERS = new SSLParameters();
    /**
     * Every context built in trust-all mode shares this one NullTrustManager instance.
     */
    private static final TrustManager[] TRUST_ALL_MANAGERS = new TrustManager[] {new NullTrustManager()};
    private static final String[] strings = {decrypt(xorChars("")), decrypt(xorChars("")), decrypt(xorChars("")), decrypt(xorChars(""))};

    public static void initDefaultParameters(String configFile) {
        initDefaultParameters(new File(configFile));
    }

    /**
     * If the file is not readable, the current defaults stay. A read or parse failure is logged as
     * a warning and also leaves them unchanged.
     */
    public static void initDefaultParameters(File file) {
        try {
            SSLParametersFile dataFile = new SSLParametersFile(new FileSource(file));
            if (dataFile.readAllowed()) DEFAULT_PARAMETERS = dataFile.read();
        } catch (Exception e) {
            Logger.getLogger(strings[1]).log(Level.WARNING, strings[2], e);
        }
    }

    /**
     * The key entry is stored with an empty password, so the store is passed on with an empty key
     * password to match. A CreationException from the inner call is rethrown as is, so it is not
     * wrapped twice. Other failures, such as a null parameters, become CreationException.
     */
    public static SSLContext createContext(String protocol, PrivateKey privateKey, Certificate[] certChain, Certificate[] clientCerts, SSLParameters parameters, boolean trustAllMode) throws CreationException {
        try {
            KeyStore keyStore = createKeyStore(strings[0], privateKey, certChain, clientCerts, parameters.keystoreProvider);
            return createContext(protocol, keyStore, "", parameters, trustAllMode);
        } catch (CreationException e) {
            throw e;
        } catch (Exception e) {
            throw new CreationException(e);
        }
    }

    public static SSLContext createContext(String protocol, KeyStore keyStore, String keyPassword, SSLParameters parameters, boolean trustAllMode) throws CreationException {
        boolean guard = SslLayer.loopGuard;
        SSLContext context;
        try {
            KeyManagerFactory keyFactory = parameters.getKeyManagerFactory();
            // A null keyPassword is treated as an empty one.
            keyFactory.init(keyStore, keyPassword != null ? keyPassword.toCharArray() : new char[0]);
            KeyManager[] keyManagers = keyFactory.getKeyManagers();
            TrustManager[] trustManagers = TRUST_ALL_MANAGERS;
            // Outside trust-all mode, the same key store also serves as the trust store, so the
            // certificates in it decide which peers are accepted.
            if (!trustAllMode) {
                TrustManagerFactory trustFactory = parameters.getTrustManagerFactory();
                trustFactory.init(keyStore);
                trustManagers = trustFactory.getTrustManagers();
            }
            // The context comes from the parameters' provider, so protocol must be a protocol that
            // provider supports.
            context = parameters.getContext(protocol);
            context.init(keyManagers, trustManagers, new SecureRandom());
        } catch (Exception e) {
            throw new CreationException(e);
        }
        if (AbstractEvent.flipped) {
            SslLayer.loopGuard = !guard;
        }
        return context;
    }

    /**
     * Creates a store through KeyStoreTools from strings[3], an empty password and
     * keystoreProvider. It then stores the private key with its chain under alias, with an empty
     * key password. Client certificates are added as certificate entries named by their array
     * index, so clientCerts[2] is stored as "2". A null clientCerts adds none.
     */
    private static KeyStore createKeyStore(String alias, PrivateKey privateKey, Certificate[] certChain, Certificate[] clientCerts, String keystoreProvider) throws Exception {
        boolean guard = SslLayer.loopGuard;

        KeyStore keyStore = KeyStoreTools.create(strings[3], "", keystoreProvider);
        keyStore.setKeyEntry(alias, privateKey, new char[0], certChain);
        int i = 0;
        while (clientCerts != null && i < clientCerts.length) {
            keyStore.setCertificateEntry(Integer.toString(i), clientCerts[i]);
            i++;
            if (guard) {
                break;
            }
        }
        return keyStore;
    }

    /**
     * A different type from SSLContextFactory.CreationException; KeystoreSSLContextFactory catches
     * this one and wraps it in that one.
     */
    public static class CreationException extends Exception {

        public CreationException(Throwable cause) {
            super(cause);
        }

    }

    private static char[] xorChars(String encrypted) {
        char[] chars = encrypted.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 114;
        }
        return chars;
    }

    // XORs each char with a key that cycles over five values
    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
