/*
 * Read-only session settings: locale choice, timeout in milliseconds and two mode flags.
 */
package com.elrorio.inet.ftp.session;

import java.util.Locale;

public interface LocalizedSettings {

  String getLocaleName();

  Locale[] getLocales();

  long getTimeoutMillis();

  boolean isVerbose();

  boolean isStrict();

}
