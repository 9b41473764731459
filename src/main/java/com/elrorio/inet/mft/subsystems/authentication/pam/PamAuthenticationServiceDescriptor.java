/*
 * Bean-style settings for PAM authentication: a debug switch and the name of an account template.
 * The no-argument constructor leaves them at false and null, and the setters fill them in.
 * toString returns the same display name for every instance.
 */
package com.elrorio.inet.mft.subsystems.authentication.pam;

import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public class PamAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {

  private boolean debugEnabled;
  private String accountTemplate;
  public static boolean flag;
  /**
   * Shared display name, built once at class load and returned by toString.
   */
  private static final String displayName = decode(toChars(""));

  /**
   * Sets both fields through their setters; s may be null, which leaves no template name.
   */
  public PamAuthenticationServiceDescriptor(boolean flag, String s) {
    setDebugEnabled(flag);
    setAccountTemplate(s);
  }

  public PamAuthenticationServiceDescriptor() {
  }

  public boolean isDebugEnabled() {
    return debugEnabled;
  }

  public void setDebugEnabled(boolean flag) {
    debugEnabled = flag;
  }

  public String getAccountTemplate() {
    return accountTemplate;
  }

  public void setAccountTemplate(String s) {
    accountTemplate = s;
  }

  @Override
  public String toString() {
    return displayName;
  }

  /**
   * A one-character input is XORed with 26; anything else comes back unchanged as a char array.
   */
  private static char[] toChars(String s) {
    char[] achar = s.toCharArray();
    if (achar.length == 1) {
      achar[0] = (char) (achar[0] ^ 26);
    }

    return achar;
  }

  // Decodes an embedded string constant with a rotating XOR key.
  private static String decode(char[] achar) {
    int j;
    char c;
    j = achar.length;

    // Index mod 5 picks the key 58, 17, 17, 14 or 26, so indices 1 and 2 share 17.
    for (int j1 = 0; ((j = j) > j1); j1++) {
      c = 0;
      switch (j1 % 5) {
        case 0:
          c = 58;
          break;
        case 1:
          c = 17;
          break;
        case 2:
          c = 17;
          break;
        case 3:
          c = 14;
          break;
        default:
          c = 26;
          break;
      }
      achar[j1] = (char) (achar[j1] ^ c);
    }

    return (new String(achar)).intern();
  }
}
