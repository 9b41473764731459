/*
 * Creates PooledDatabase instances that share one pool size and idle-connection TTL fixed at
 * construction. Any failure during creation becomes DatabaseFactory.CreateException.
 */
package com.elrorio.util.db;

import com.elrorio.util.Assert;

public class PooledDatabaseFactory implements DatabaseFactory {
  private final int poolSize;
  private final long idleConnectionTTL;

  private static final String[] strings = {unmaskString(maskChars("")), unmaskString(maskChars(""))};

  /**
   * poolSize goes to Assert.greaterOrEqual and idleConnectionTTL to Assert.greater, both with
   * bound 0, and strings[0] and strings[1] are the messages passed to these calls.
   */
  public PooledDatabaseFactory(int poolSize, long idleConnectionTTL) {
    Assert.greaterOrEqual(poolSize, 0L, strings[0]);
    this.poolSize = poolSize;
    Assert.greater(idleConnectionTTL, 0L, strings[1]);
    this.idleConnectionTTL = idleConnectionTTL;
  }

  public Database create(String connectionStr, String username, String password) throws CreateException {
    try {
      // The connection string and credentials are passed on unchecked. The constructor may invert
      // AbstractEvent.flipped depending on PooledDatabase.createCount.
      return new PooledDatabase(connectionStr, username, password, poolSize, idleConnectionTTL);
    }
    catch (Exception e) {
      // Catches runtime failures from pool or connection-factory setup and keeps them as the
      // cause.
      throw new CreateException(e);
    }
  }

  private static char[] maskChars(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1) {
      c[0] ^= 90;
    }

    return c;
  }

  /**
   * XORs each char with a mask chosen by its position modulo 5, then interns the result.
   */
  private static String unmaskString(char[] c) {
    for (int i = 0, l = c.length; i < l; i++) {
      switch(i % 5) {
        case 0: c[i] = (char)(c[i] ^ 58); break;
        case 1: c[i] = (char)(c[i] ^ 12); break;
        case 2: c[i] = (char)(c[i] ^ 45); break;
        case 3: c[i] = (char)(c[i] ^ 30); break;
        case 4: c[i] = (char)(c[i] ^ 90); break;
      }
    }

    return new String(c).intern();
  }
}
