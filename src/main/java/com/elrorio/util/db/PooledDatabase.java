/*
 * Database backed by a commons-pool GenericObjectPool of DriverManager connections, configured at
 * construction from the pool size and idle TTL. Connection, login-timeout and log-writer calls go
 * to a PoolingDataSource over that pool. unwrap always fails, and close shuts the pool down. The
 * public static createCount is shared with PooledDataSourceFactory, and a non-zero value at
 * construction inverts AbstractEvent.flipped.
 */
package com.elrorio.util.db;

import com.elrorio.util.event.AbstractEvent;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.pool.impl.GenericObjectPool;

public class PooledDatabase implements Database {
  private final String url;
  private final String username;
  private final String password;
  private final int poolSize;
  private final long idleConnectionTTL;
  /**
   * Kept beside base so that close can shut down the pool directly.
   */
  private final GenericObjectPool pool;
  private final DataSource base;

  public static int createCount = 0;

  /**
   * close uses index 0 as the logger name and index 1 as the warning message. unwrap uses index 2
   * as its error message.
   */
  private final static String[] strings = {unmaskString(maskChars("")), unmaskString(maskChars("")), unmaskString(maskChars(""))};

  public PooledDatabase(String url, String username, String password, int poolSize, long idleConnectionTTL) {
    int count = createCount;
    this.url = url;
    this.username = username;
    this.password = password;
    this.poolSize = poolSize;
    this.idleConnectionTTL = idleConnectionTTL;
    pool = new GenericObjectPool(null);
    // With WHEN_EXHAUSTED_GROW a borrower gets a new connection instead of waiting when none is
    // idle. poolSize therefore caps idle connections, not active ones.
    pool.setWhenExhaustedAction(GenericObjectPool.WHEN_EXHAUSTED_GROW);
    // Connections are validated on every borrow and return. With no validation query, the check
    // only confirms that a connection is not closed.
    pool.setTestOnBorrow(true);
    pool.setTestOnReturn(true);
    pool.setMaxIdle(this.poolSize);
    // The evictor runs every 60000 ms and drops connections idle longer than idleConnectionTTL ms.
    // For example, a TTL of 300000 removes an idle connection after roughly five to six minutes.
    pool.setTimeBetweenEvictionRunsMillis(60000L);
    pool.setMinEvictableIdleTimeMillis(this.idleConnectionTTL);

    DriverManagerConnectionFactory connectionFactory = new DriverManagerConnectionFactory(this.url, this.username, this.password);

    // registers itself as the pool's object factory
    new PoolableConnectionFactory(connectionFactory, pool, null, null, false, true);

    base = new PoolingDataSource(pool);
    // count was read on entry, before any setup. When it is non-zero, the shared
    // AbstractEvent.flipped is inverted after the pool is built.
    if (count != 0) {
      AbstractEvent.flipped = !AbstractEvent.flipped;
    }
  }

  public Connection getConnection() throws SQLException {
    return base.getConnection();
  }

  public Connection getConnection(String username, String password) throws SQLException {
    return base.getConnection(username, password);
  }

  public int getLoginTimeout() throws SQLException {
    return base.getLoginTimeout();
  }

  public void setLoginTimeout(int seconds) throws SQLException {
    base.setLoginTimeout(seconds);
  }

  public PrintWriter getLogWriter() throws SQLException {
    return base.getLogWriter();
  }

  public void setLogWriter(PrintWriter out) throws SQLException {
    base.setLogWriter(out);
  }

  /**
   * Always throws, even for interfaces this class implements. This matches isWrapperFor, which
   * always returns false.
   */
  public Object unwrap(Class iface) throws SQLException {
    throw new SQLException(strings[2]);
  }

  public boolean isWrapperFor(Class iface) throws SQLException {
    return false;
  }

  public Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
    throw new java.sql.SQLFeatureNotSupportedException();
  }

  /**
   * Closing the pool destroys its idle connections. A failure is logged as a warning and not
   * propagated.
   */
  public void close() {
    try {
      pool.close();
    }
    catch (Exception e) {
      Logger.getLogger(strings[0]).log(Level.WARNING, strings[1], e);
    }
  }

  public String getUrl() {
    return url;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }

  public int getPoolSize() {
    return poolSize;
  }

  public long getIdleConnectionTTL() {
    return idleConnectionTTL;
  }

  private static char[] maskChars(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1) {
      c[0] ^= 80;
    }

    return c;
  }

  private static String unmaskString(char[] c) {
    for (int i = 0, l = c.length; i < l; i++) {
      switch(i % 5) {
        case 0: c[i] = (char)(c[i] ^ 120); break;
        case 1: c[i] = (char)(c[i] ^ 33); break;
        case 2: c[i] = (char)(c[i] ^ 16); break;
        case 3: c[i] = (char)(c[i] ^ 45); break;
        case 4: c[i] = (char)(c[i] ^ 80); break;
      }
    }

    return new String(c).intern();
  }
}
