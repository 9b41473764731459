/*
 * Prepares an SSLEngine for the server side of a connection, setting whether client certificates
 * are needed or wanted and optionally narrowing the cipher suites. The toString output shows all
 * three settings. All fields are final, but the cipher array is stored exactly as the caller
 * passed it.
 */
package com.elrorio.util.net.ssl;

import java.util.Arrays;

import javax.net.ssl.SSLEngine;

public class SslEngineServerParameters {
  public final boolean needClientAuth;
  public final boolean wantClientAuth;
  public final String[] enabledCipherSuites;

  public SslEngineServerParameters(boolean needClientAuth, boolean wantClientAuth, String... enabledCipherSuites) {
    this.needClientAuth = needClientAuth;
    this.wantClientAuth = wantClientAuth;
    this.enabledCipherSuites = enabledCipherSuites;
  }

  /**
   * JSSE lets the client or server mode be set only before a handshake begins, so setup belongs on
   * a fresh engine.
   */
  public void setup(SSLEngine engine) {
    engine.setUseClientMode(false);
    engine.setNeedClientAuth(needClientAuth);
    engine.setWantClientAuth(wantClientAuth);
    // A null or empty list keeps the engine's default suites; only a non-empty array replaces
    // them.
    if (enabledCipherSuites != null && enabledCipherSuites.length > 0) {
      engine.setEnabledCipherSuites(enabledCipherSuites);
    }
  }

  @Override public String toString() {
    // The labels are read in the order 2, 1, 0, each placed before the value it names.
    return new StringBuilder().append(labels[2]).append(needClientAuth).
      append(labels[1]).append(wantClientAuth).append(labels[0]).
      append(Arrays.toString(enabledCipherSuites)).append('}').toString();
  }

  private static final String[] labels;

  private static char[] toCharBuffer(String source) {
    char[] buf = source.toCharArray();
    if (buf.length == 1)
      buf[0] ^= 12;
    return buf;
  }

  // XOR-decodes an obfuscated string literal
  private static String decode(char[] source) {
    // Each char is XORed in place with the key picked by its index modulo 5, so index 5 uses the
    // same key as index 0.
    for (int i = 0, j = source.length; i < j; i++) {
      switch (i % 5) {
        case 0:
          source[i] ^= 53;
          break;
        case 1:
          source[i] ^= 4;
          break;
        case 2:
          source[i] ^= 13;
          break;
        case 3:
          source[i] ^= 77;
          break;
        default:
          source[i] ^= 12;
      }
    }
    return new String(source).intern();
  }

static {
    // Runs once when the class loads, so the labels exist before any toString call.
    labels = new String[] {
      decode(toCharBuffer("")),
      decode(toCharBuffer("")),
      decode(toCharBuffer(""))
    };
  }
}
