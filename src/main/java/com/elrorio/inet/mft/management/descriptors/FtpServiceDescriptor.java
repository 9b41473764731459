/*
 * Describes an FTP listening endpoint by host, port, connection type and an optional key alias.
 * Equality delegates only host and port to NetTools.sameBinding, and hashCode mixes only host and
 * port, so type and key alias never affect either. The type names, the default host and the
 * toString labels are built at class load by the two private helpers at the end.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;
import com.elrorio.util.net.NetTools;

public class FtpServiceDescriptor
implements TransportServiceDescriptor
{
  public static final String REGULAR = decodeStrings(toXorChars(""));
  public static final String FORCED_SSL = decodeStrings(toXorChars(""));
  public static final String EXPLICIT_SSL = decodeStrings(toXorChars(""));
  public static final String IMPLICIT_SSL = decodeStrings(toXorChars(""));
  public static final String DEFAULT_TYPE = decodeStrings(toXorChars(""));
  /**
   * Assigned at the end of the static block, after the type constants it holds are built; it has
   * four entries, starting with DEFAULT_TYPE.
   */
  public static final String[] SUPPORTED_TYPES;
  public static final int DEFAULT_PORT = 21;
  private String host;
  private int port;
  private String type;
  private String keyAlias;
  private static final String[] stri = new String[5];
  
  static
  {
    stri[0] = decodeStrings(toXorChars(""));
    stri[1] = decodeStrings(toXorChars(""));
    stri[2] = decodeStrings(toXorChars(""));
    stri[3] = decodeStrings(toXorChars(""));
    stri[4] = decodeStrings(toXorChars(""));
    SUPPORTED_TYPES = new String[] { DEFAULT_TYPE, EXPLICIT_SSL, FORCED_SSL, IMPLICIT_SSL };
  }
  
  /**
   * Host and type are null-checked, while the port is stored as given, without the isValidPort
   * check that setPort applies.
   */
  public FtpServiceDescriptor(String host, int port, String type, String keyAlias)
  {
    Assert.notNull(host);
    this.host = host;
    this.port = port;
    Assert.notNull(type);
    this.type = type;
    this.keyAlias = keyAlias;
  }
  
  public FtpServiceDescriptor(FtpServiceDescriptor descriptor)
  {
    this(descriptor.host, descriptor.port, descriptor.type, descriptor.keyAlias);
  }
  
  public FtpServiceDescriptor()
  {
    // Uses stri[4] as the host, port 21, the default type and no key alias.
    this(stri[4], 21, DEFAULT_TYPE, null);
  }
  
  public String getHost()
  {
    return this.host;
  }
  
  public void setHost(String host)
  {
    Assert.notNull(host);
    this.host = host;
  }
  
  public int getPort()
  {
    return this.port;
  }
  
  public void setPort(int port)
  {
    Assert.isValidPort(port);
    this.port = port;
  }
  
  public String getType()
  {
    return this.type;
  }
  
  public void setType(String type)
  {
    this.type = type;
  }
  
  public String getKeyAlias()
  {
    return this.keyAlias;
  }
  
  public void setKeyAlias(String keyAlias)
  {
    this.keyAlias = keyAlias;
  }
  
  @Override
  public boolean equals(Object o)
  {
    if (this == o) {
      return true;
    }
    if ((o == null) || (getClass() != o.getClass())) {
      return false;
    }
    FtpServiceDescriptor that = (FtpServiceDescriptor)o;
    // Type and key alias are not compared, so descriptors differing only in those return true
    // here.
    return NetTools.sameBinding(this.host, this.port, that.host, that.port);
  }
  
  @Override
  public int hashCode()
  {
    // For example, a host whose hashCode is 100 with port 21 gives 31 * 100 + 21 = 3121.
    return 31 * this.host.hashCode() + this.port;
  }
  
  @Override
  public String toString()
  {
    // A null key alias prints as the text null inside quotes.
    return stri[3] + this.host + '\'' + stri[1] + this.port + stri[0] + this.type + '\'' + stri[2] + this.keyAlias + '\'' + '}';
  }
  
  // Single-character strings get an extra XOR before decoding
  private static char[] toXorChars(String s)
  {
    char[] cs = s.toCharArray();
    if (cs.length == 1)
    {
      cs[0] = ((char)(cs[0] ^ 0x49));
    }
    return cs;
  }
  
  // XORs each character with a repeating five-character key
  private static String decodeStrings(char[] cs)
  {
    int cur = 0;
    int m = cs.length;
    while (m > cur)
    {
      // cur++ inside charAt means the key index is taken before the increment, so it cycles
      // through indices 0 to 4.
      cs[cur] = ((char)(cs[cur] ^ "\002dVaI".charAt(cur++ % 5)));
    }
    return new String(cs).intern();
  }
}
