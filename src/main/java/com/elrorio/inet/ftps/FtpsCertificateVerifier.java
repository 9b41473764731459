package com.elrorio.inet.ftps;

import javax.net.ssl.SSLSession;

/**
 * Decides whether the certificate a server shows in its TLS session may be trusted; the client stops
 * the transfer when the session is not authorized.
 */
public interface FtpsCertificateVerifier {

  /**
   * Look at the session just established with the server.
   */
  void verify(SSLSession session);

  /**
   * Tell whether the last verified session may be used.
   */
  boolean authorized();
}
