/*
 * Static accessors that keep the local version, the remote version and the banner as attributes on
 * a ConnectionContext under three fixed keys. The version exchange writes them and later code on
 * the same connection reads them back. Each getter casts the stored value, so a value of another
 * type under the same key raises ClassCastException.
 */
package com.elrorio.inet.ssh.impl.common;

import com.elrorio.inet.ConnectionContext;

public class SessionOptions
{
    //~ Static Fields ---------------------------------------------------------------------------------------------------------------------------
    private static final String localVersionKey = decodeString(stringToChars(""));
    private static final String remoteVersionKey = decodeString(stringToChars(""));
    private static final String bannerKey = decodeString(stringToChars(""));

    //~ Methods ---------------------------------------------------------------------------------------------------------------------------------
    public static ProtocolVersion getLocalVersion(ConnectionContext session)
    {
        return (ProtocolVersion)session.getAttribute(localVersionKey);
    }

    public static void setLocalVersion(ConnectionContext session, ProtocolVersion localVersion)
    {
        session.setAttribute(localVersionKey, localVersion);
    }

    public static ProtocolVersion getRemoteVersion(ConnectionContext session)
    {
        return (ProtocolVersion)session.getAttribute(remoteVersionKey);
    }

    public static void setRemoteVersion(ConnectionContext session, ProtocolVersion remoteVersion)
    {
        session.setAttribute(remoteVersionKey, remoteVersion);
    }


    /**
     * The client stores here the lines it read before the server's version line, joined into one
     * string.
     */
    public static String getBanner(ConnectionContext session)
    {
        return (String)session.getAttribute(bannerKey);
    }

    public static void setBanner(ConnectionContext session, String banner)
    {
        session.setAttribute(bannerKey, banner);
    }

    //~ Constructors ----------------------------------------------------------------------------------------------------------------------------
    protected SessionOptions()
    {
    }
    
    
    // Decodes an obfuscated string constant
    private static String decodeString(char[] charArray)
{
  // Each char is XORed in place with the key char at index ic % 5, and the result is interned.
  for ( int ic = 0, mc = charArray.length; ic < mc; ++ic )
  {
      charArray[ic] = (char)(charArray[ic]^("`_0|*".toCharArray()[ic%5]));
  }
  return new String(charArray).intern();
}

    private static char[] stringToChars(String s)
{
  char[] charArray = s.toCharArray();
  if ( charArray.length == 1 )
    charArray[0] ^= '*';
  return charArray;
}
}
