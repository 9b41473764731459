/*
 * Binary predicate that treats two strings as equal regardless of case; SecureFtpHandler uses it
 * to match cipher suite names.
 */
package com.elrorio.inet.ftp.session;

import com.elrorio.util.functor.BinaryPredicate;

class CaseInsensitiveEquals extends BinaryPredicate<String, String> {

  CaseInsensitiveEquals(SecureFtpHandler owner) {
    this.owner = owner;
  }

  @Override
  public boolean evaluate(String a, String b) {
    return a.equalsIgnoreCase(b);
  }

  final SecureFtpHandler owner;
}
