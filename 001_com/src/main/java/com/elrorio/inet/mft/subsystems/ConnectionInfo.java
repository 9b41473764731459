package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.ConnectionStatistics;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.net.NetTools;

public class ConnectionInfo
{
  public final Connection connection;
  public final String name;
  public final long createdAt;
  public String user;
  public final String account;
  private static final String[] encodedStrings = { decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")) };
  
  public ConnectionInfo(Connection paramConnection, String paramString1, String paramString2, String paramString3)
  {
    Assert.notNull(paramConnection);
    this.connection = paramConnection;
    Assert.notNull(paramString1);
    this.name = paramString1;
    this.createdAt = System.currentTimeMillis();
    Assert.notNull(paramString2);
    this.user = paramString2;
    Assert.notNull(paramString3);
    this.account = paramString3;
  }
  
  public ConnectionStatistics toStatistics()
  {
    boolean bool = DomainServiceManager.firstOnly;
    long l = System.currentTimeMillis() - this.createdAt;
    ConnectionStatistics localConnectionStatistics = new ConnectionStatistics(this.name, this.createdAt, l, this.connection
      .getLocalAddress(), this.connection.getLocalPort(), this.connection
      .getRemoteAddress(), this.connection.getRemotePort(), this.user, this.account);
    if (AbstractEvent.active) {
      DomainServiceManager.firstOnly = !bool;
    }
    return localConnectionStatistics;
  }
  
  public boolean equals(Object paramObject)
  {
    if (this == paramObject) {
      return true;
    }
    if ((paramObject == null) || (getClass() != paramObject.getClass())) {
      return false;
    }
    ConnectionInfo localConnectionInfo = (ConnectionInfo)paramObject;
    return (this.connection.equals(localConnectionInfo.connection)) || (matchesBinding(localConnectionInfo));
  }
  
  private boolean matchesBinding(ConnectionInfo paramConnectionInfo)
  {
    return (NetTools.sameBinding(this.connection
      .getLocalAddress(), this.connection
      .getLocalPort(), paramConnectionInfo.connection
      .getLocalAddress(), paramConnectionInfo.connection
      .getLocalPort())) && 
      (NetTools.sameBinding(this.connection
      .getRemoteAddress(), this.connection
      .getRemotePort(), paramConnectionInfo.connection
      .getRemoteAddress(), paramConnectionInfo.connection
      .getRemotePort()));
  }
  
  public int hashCode()
  {
    return this.connection.hashCode();
  }
  
  public String toString()
  {
    boolean bool = DomainServiceManager.firstOnly;
    String str = encodedStrings[4] + this.connection + encodedStrings[2] + this.name + '\'' + encodedStrings[3] + this.createdAt + encodedStrings[1] + this.user + '\'' + encodedStrings[0] + this.account + '\'' + '}';
    if (bool) {
      AbstractEvent.active = !AbstractEvent.active;
    }
    return str;
  }
  
  private static char[] toCharBuffer(String paramString)
  {
    char[] arrayOfChar = paramString.toCharArray();
    if (arrayOfChar.length == 1) {
      arrayOfChar[0] = ((char)(arrayOfChar[0] ^ 0x3));
    }
    return arrayOfChar;
  }
  
  // Decodes an obfuscated string constant with a repeating five-value XOR key.
  private static String decodeString(char[] paramArrayOfChar)
  {
    for (int j = 0; j < paramArrayOfChar.length; j++) {
      paramArrayOfChar[j] = ((char)(paramArrayOfChar[j] ^ new int[] { 94, 113, 101, 22, 3 }[(j % 5)]));
    }
    return new String(paramArrayOfChar).intern();
  }
}
