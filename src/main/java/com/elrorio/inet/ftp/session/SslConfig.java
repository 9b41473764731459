/*
 * TLS settings added to LocalizedSettings. SecureFtpHandler reads every one in its constructor and
 * requires a key, certificates and at least one cipher suite.
 */
package com.elrorio.inet.ftp.session;

import java.security.PrivateKey;
import java.security.cert.Certificate;

public interface SslConfig extends LocalizedSettings {

  PrivateKey getPrivateKey();

  Certificate[] getCertificates();

  boolean isShutdownSsl();

  boolean isShutdownSslOnClose();

  boolean isNeedClientAuth();

  boolean isWantClientAuth();

  boolean isProtectData();

  String[] getCipherSuites();

}
