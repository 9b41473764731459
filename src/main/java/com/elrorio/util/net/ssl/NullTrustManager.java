package com.elrorio.util.net.ssl;

import java.security.cert.X509Certificate;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager of the trust-all mode: it accepts every certificate chain.
 */
public class NullTrustManager implements X509TrustManager {

    /**
     * Neither check ever throws CertificateException, so every chain passes, even an empty one.
     */
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    /**
     * No issuer is advertised to the peer.
     */
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
