/*
 * Prepares an SSLEngine for the client side of a connection and can describe its settings as text.
 * One instance can be passed to setup for any number of engines, because setup only reads the
 * fields and changes only the engine.
 */
package com.elrorio.util.net.ssl;

import java.util.Arrays;

import javax.net.ssl.SSLEngine;

public class SslEngineClientParameters {

  public final String[] enabledCipherSuites;

  /**
   * The varargs array is kept as given, not copied, so later changes to the caller's array show up
   * in setup and toString.
   */
  public SslEngineClientParameters(String... enabledCipherSuites) {
    this.enabledCipherSuites = enabledCipherSuites;
  }

  public void setup(SSLEngine engine) {
    // JSSE lets the client or server mode be set only before a handshake begins, so setup has to
    // run on a fresh engine.
    engine.setUseClientMode(true);
    // A null or empty list leaves the engine's default suites in place instead of passing an empty
    // array to it.
    if (enabledCipherSuites != null && enabledCipherSuites.length > 0) {
      engine.setEnabledCipherSuites(enabledCipherSuites);
    }
  }

  @Override public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append(prefix);
    sb.append(Arrays.toString(enabledCipherSuites));
    sb.append('}');
    return sb.toString();
  }

  private static final String prefix;

  // XOR-decodes an obfuscated string literal
  private static String decode(char[] source) {
    // Each char is XORed in place with one of five keys, picked by its index modulo 5; index 7,
    // for example, takes the case 2 key.
    for (int i = 0, j = source.length; i < j; i++) {
      switch (i % 5) {
        case 0:
          source[i] ^= 58;
          break;
        case 1:
          source[i] ^= 8;
          break;
        case 2:
          source[i] ^= 23;
          break;
        case 3:
          source[i] ^= 117;
          break;
        default:
          source[i] ^= 79;
      }
    }
    return new String(source).intern();
  }

static {
    prefix = decode(toCharBuffer(""));
  }
  /**
   * Only a one-char input gets an extra XOR before decode; any other input is returned as its
   * plain char array.
   */
  private static char[] toCharBuffer(String source) {
    char[] buf = source.toCharArray();
    if (buf.length == 1)
      buf[0] ^= 'O';
    return buf;
  }
}
