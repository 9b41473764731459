package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The class that creates SSL context. 
 */
public class ContextFactory {
    /**
     * These defaults feed the no-argument constructor, and DEFAULT_TYPE also feeds the
     * three-argument one. Each is set once in the static block below.
     */
    protected static final String DEFAULT_PROTOCOL;
    protected static final String DEFAULT_ALGORITHM;
    protected static final String DEFAULT_PROVIDER;
    protected static final String DEFAULT_TYPE;
    
    static {
        // Each literal goes through decode(String) first and then decode(char[]). A one-character
        // literal is therefore XORed twice at index 0.
        DEFAULT_PROTOCOL = decode(decode(""));
        DEFAULT_PROVIDER = decode(decode(""));
        DEFAULT_TYPE = decode(decode(""));
        DEFAULT_ALGORITHM = decode(decode(""));
    }

    /**
     * All settings stay mutable. A change takes effect at the next getContext call, and a context
     * built earlier keeps its old settings.
     */
    protected String protocol;
    protected String algorithm;
    protected String keystoreProvider;
    protected String protocolProvider;
    protected String algorithmProvider;
    protected String storeType;
    /**
     * Null managers are passed through to SSLContext.init, which then uses the installed default
     * key or trust managers.
     */
    protected KeyManager[] keyManagers;
    protected TrustManager[] trustManagers;

    protected static TrustManager[] getTrustAllManagers() {
        return new TrustManager[]{
            new X509TrustManager() {
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
                public boolean isClientTrusted(X509Certificate[] certs) {
                    return true;
                }
                public boolean isServerTrusted(X509Certificate[] certs) {
                    return true;
                }
                public void checkClientTrusted( X509Certificate[] certs, String authType) {
                }
                public void checkServerTrusted( X509Certificate[] certs, String authType) {
                }
            }
        };
    }

    /**
     * @param protocol SSL protocol.
     * @param algorithm SSL algorithm.
     * @param keystoreProvider the security provider for instantiating keystore.
     * @param protocolProvider the security provider for instantiating SSLContext.
     * @param algorithmProvider the security provider for instantiating key/trust managers.
     * @param storeType type of keystore to instantiate.
     * @param keyManagers the key managers.
     * @param trustManagers the trust managers.
     */
    public ContextFactory(String protocol, String algorithm,
                          String keystoreProvider, String protocolProvider,
                          String algorithmProvider, String storeType,
                          KeyManager[] keyManagers,
                          TrustManager[] trustManagers) {
        this.protocol = protocol;
        this.algorithm = algorithm;
        this.keystoreProvider = keystoreProvider;
        this.protocolProvider = protocolProvider;
        this.algorithmProvider = algorithmProvider;
        this.storeType = storeType;
        this.keyManagers = keyManagers;
        this.trustManagers = trustManagers;
    }

    /**
     * @param protocol SSL protocol.
     * @param algorithm SSL algorithm.
     * @param protocolProvider the security provider for instantiating SSLContext.
     */
    public ContextFactory(String protocol, String algorithm,
                          String protocolProvider) {
        // Keystore and algorithm providers are left null, so the default provider lookup is used,
        // and no managers are preset.
        this(protocol, algorithm, null, protocolProvider,
                null, DEFAULT_TYPE, null, null);
    }

    /**
     * Creates default ContextFactory object.
     */
    public ContextFactory() {
        this(DEFAULT_PROTOCOL, DEFAULT_ALGORITHM, null);
    }

    /**
     * Returns SSL protocol.
     * @return SSL protocol.
     */
    public String getProtocol() {
        return protocol;
    }

    /**
     * Sets SSL protocol.
     * @param protocol SSL protocol.
     */
    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    /**
     * Returns SSL algorithm.
     * @return SSL algorithm.
     */
    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Sets SSL algorithm.
     * @param algorithm SSL algorithm.
     */
    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * Returns keystore type.
     * @return keystore type.
     */
    public String getStoreType() {
        return storeType;
    }

    /**
     * Sets keystore type.
     * @param storeType keystore type.
     */
    public void setStoreType(String storeType) {
        // The type is probed with KeyStore.getInstance using the current keystore provider, so set
        // the provider first. On any failure the old type is kept and IllegalArgumentException is
        // thrown.
        Assert.notNull(storeType);
        try {
            if (StringTools.isValidString(this.keystoreProvider)) {
                KeyStore.getInstance(storeType, this.keystoreProvider);
            } else {
                KeyStore.getInstance(storeType);
            }
            this.storeType = storeType;
        } catch (Exception e) {
            throw new IllegalArgumentException(strings[1] + storeType);
        }
    }

    /**
     * Imports private key from file.
     * @param file file to read key from.
     * @param password to secure keystore.
     * @throws FtpException if the key cannot be imported.
     */
    public void setKeys(String file, String password) throws FtpException {
        Assert.notNull(file);
        // An empty path is rejected with strings[0] before any keystore is opened.
        Assert.isTrue(file.length() > 0, strings[0]);
        Assert.notNull(password);
        try {
            KeyStore ks;
            KeyManagerFactory kmf;
            if (StringTools.isValidString(this.keystoreProvider)) {
                ks = KeyStore.getInstance(this.storeType, this.keystoreProvider);
            } else {
                ks = KeyStore.getInstance(this.storeType);
            }
            if (StringTools.isValidString(this.algorithmProvider)) {
                kmf = KeyManagerFactory.getInstance(this.algorithm, this.algorithmProvider);
            } else {
                kmf = KeyManagerFactory.getInstance(this.algorithm);
            }
            // The same password both opens the store and recovers the private keys, so the two
            // must match.
            ks.load(new FileInputStream(file), password.toCharArray());
            kmf.init(ks, password.toCharArray());
            // This replaces any key managers set earlier; a context already returned by getContext
            // keeps the old ones.
            this.keyManagers = kmf.getKeyManagers();
        } catch (Exception e) {
            // Every failure, such as a missing file or a wrong password, becomes an FtpException
            // with the cause attached.
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Imports private key from KeyStore.
     * @param ks the KeyStore to read key from.
     * @param password to secure keystore.
     * @throws FtpException if the key cannot be imported.
     */
    public void setKeys(KeyStore ks, String password) throws FtpException {
        try {
            KeyManagerFactory kmf;
            if (StringTools.isValidString(this.algorithmProvider)) {
                kmf = KeyManagerFactory.getInstance(this.algorithm, this.algorithmProvider);
            } else {
                kmf = KeyManagerFactory.getInstance(this.algorithm);
            }
            // A null password fails inside the try block and surfaces as an FtpException.
            kmf.init(ks, password.toCharArray());
            this.keyManagers = kmf.getKeyManagers();
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Imports trusted certificates from file.
     * @param file file to read certificates from.
     * @param password to secure keystore.
     * @throws FtpException if the certificates cannot be imported.
     */
    public void setCertificates(String file, String password) throws FtpException {
        Assert.notNull(file);
        Assert.isTrue(file.length() > 0, strings[0]);
        Assert.notNull(password);
        try {
            KeyStore ks;
            TrustManagerFactory tmf;
            if (StringTools.isValidString(this.keystoreProvider)) {
                ks = KeyStore.getInstance(this.storeType, this.keystoreProvider);
            } else {
                ks = KeyStore.getInstance(this.storeType);
            }
            if (StringTools.isValidString(this.algorithmProvider)) {
                tmf = TrustManagerFactory.getInstance(this.algorithm, this.algorithmProvider);
            } else {
                tmf = TrustManagerFactory.getInstance(this.algorithm);
            }
            ks.load(new FileInputStream(file), password.toCharArray());
            // The password only opens the store; TrustManagerFactory.init needs no key password.
            tmf.init(ks);
            this.trustManagers = tmf.getTrustManagers();
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Imports certificates from KeyStore.
     * @param ks the KeyStore to read certificates from.
     * @throws FtpException if the certificates cannot be imported.
     */
    public void setCertificates(KeyStore ks) throws FtpException {
        try {
            TrustManagerFactory tmf;
            if (StringTools.isValidString(this.algorithmProvider)) {
                tmf = TrustManagerFactory.getInstance(this.algorithm, this.algorithmProvider);
            } else {
                tmf = TrustManagerFactory.getInstance(this.algorithm);
            }
            tmf.init(ks);
            this.trustManagers = tmf.getTrustManagers();
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Creates SSLContext.
     * @return SSLContext
     * @throws FtpException if the context cannot be created.
     */
    public SSLContext getContext() throws FtpException {
        try {
            SSLContext ctx;
            if (StringTools.isValidString(this.protocolProvider)) {
                ctx = SSLContext.getInstance(this.protocol, this.protocolProvider);
            } else {
                ctx = SSLContext.getInstance(this.protocol);
            }
            // A new context with a fresh SecureRandom is made on every call, so callers that want
            // reuse must keep the result.
            ctx.init(this.keyManagers, this.trustManagers, new SecureRandom());
            return ctx;
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Returns security provider to be instantiating key/trust managers.
     * @return security provider to be instantiating key/trust managers.
     */
    public String getAlgorithmProvider() {
        return this.algorithmProvider;
    }

    /**
     * Sets security provider to be instantiating key/trust managers.
     * @param algorithmProvider security provider to be instantiating key/trust managers.
     */
    public void setAlgorithmProvider(String algorithmProvider) {
        this.algorithmProvider = algorithmProvider;
    }

    /**
     * Returns security provider to be instantiating keystore.
     * @return security provider to be instantiating keystore.
     */
    public String getKeystoreProvider() {
        return this.keystoreProvider;
    }

    /**
     * Sets security provider to be instantiating keystore.
     * @param keystoreProvider security provider to be instantiating keystore.
     */
    public void setKeystoreProvider(String keystoreProvider) {
        this.keystoreProvider = keystoreProvider;
    }

    /**
     * Returns security provider to be instantiating SSLContext.
     * @return security provider to be instantiating SSLContext.
     */
    public String getProtocolProvider() {
        return this.protocolProvider;
    }

    /**
     * Sets security provider to be instantiating SSLContext.
     * @param protocolProvider security provider to be instantiating SSLContext.
     */
    public void setProtocolProvider(String protocolProvider) {
        this.protocolProvider = protocolProvider;
    }

    private static final String[] strings;
    
    static {
        String[] a = {
            "",
            ""
        };
        // Each entry is replaced in place by its decoded form, so the array order matches the
        // strings[] indices used above.
        for (int i = 0; i < a.length; i++) {
            a[i] = decode(decode(a[i]));
        }
        strings = a;
    }

    /**
     * Each char is XORed with a key chosen by its index modulo five. The array is changed in place
     * and the interned String is returned.
     */
    private static String decode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; ++i) {
            switch(i % 5) {
                case 0: {chars[i] ^= 0x0077; break;}
                case 1: {chars[i] ^= 0x0071; break;}
                case 2: {chars[i] ^= 0x005e; break;}
                case 3: {chars[i] ^= 0x0024; break;}
                case 4: {chars[i] ^= 0x004a; break;}
            }
        }
        return new String(chars).intern();
    }

    /**
     * Only a one-character input is changed here, by one extra XOR at index 0; longer inputs pass
     * through unchanged.
     */
    private static char[] decode(String s) {
        char[] ca = s.toCharArray();
        if (ca.length == 1) ca[0] ^= 0x004a;
        return ca;
    }
}
