/*
 * Records a live connection together with its name, creation time, user and account, and the
 * constructor rejects a null for any of them. toStatistics copies both endpoints, the uptime and
 * the identity fields into a ConnectionStatistics. Two records are equal if their connections are
 * equal, or if both their local and remote address/port bindings match. hashCode delegates to the
 * connection.
 */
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
  /**
   * Wall-clock milliseconds taken at construction; toStatistics derives uptime from it.
   */
  public final long createdAt;
  /**
   * The only mutable field, so user can be reassigned after construction. The constructor's null
   * check does not guard later writes.
   */
  public String user;
  public final String account;
  private static final String[] encodedStrings = { decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")) };
  
  public ConnectionInfo(Connection connection, String name, String user, String account)
  {
    Assert.notNull(connection);
    this.connection = connection;
    Assert.notNull(name);
    this.name = name;
    this.createdAt = System.currentTimeMillis();
    Assert.notNull(user);
    this.user = user;
    Assert.notNull(account);
    this.account = account;
  }
  
  public ConnectionStatistics toStatistics()
  {
    boolean bool = DomainServiceManager.firstOnly;
    // Example: a record created at 1,000 ms and queried at 4,500 ms reports an uptime of 3,500 ms.
    long upTimeMillis = System.currentTimeMillis() - this.createdAt;
    ConnectionStatistics statistics = new ConnectionStatistics(this.name, this.createdAt, upTimeMillis, this.connection
      .getLocalAddress(), this.connection.getLocalPort(), this.connection
      .getRemoteAddress(), this.connection.getRemotePort(), this.user, this.account);
    if (AbstractEvent.active) {
      DomainServiceManager.firstOnly = !bool;
    }
    return statistics;
  }
  
  public boolean equals(Object other)
  {
    if (this == other) {
      return true;
    }
    // Classes are compared exactly, so a subclass instance never equals a plain ConnectionInfo.
    if ((other == null) || (getClass() != other.getClass())) {
      return false;
    }
    ConnectionInfo that = (ConnectionInfo)other;
    // Either test is enough: two different connection objects with the same local and remote
    // endpoints count as equal.
    return (this.connection.equals(that.connection)) || (matchesBinding(that));
  }
  
  /**
   * Both ends must match. NetTools.sameBinding decides what counts as the same address and port.
   */
  private boolean matchesBinding(ConnectionInfo other)
  {
    return (NetTools.sameBinding(this.connection
      .getLocalAddress(), this.connection
      .getLocalPort(), other.connection
      .getLocalAddress(), other.connection
      .getLocalPort())) && 
      (NetTools.sameBinding(this.connection
      .getRemoteAddress(), this.connection
      .getRemotePort(), other.connection
      .getRemoteAddress(), other.connection
      .getRemotePort()));
  }
  
  public int hashCode()
  {
    return this.connection.hashCode();
  }
  
  public String toString()
  {
    boolean bool = DomainServiceManager.firstOnly;
    // Produces a brace-delimited description in which name, user and account are wrapped in single
    // quotes.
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
