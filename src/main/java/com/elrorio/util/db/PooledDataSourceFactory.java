/*
 * Creates a pooled javax.sql.DataSource from a stored URI and credentials using commons-dbcp and
 * commons-pool. create builds a GenericObjectPool, attaches a PoolableConnectionFactory that opens
 * connections through DriverManager, and wraps the pool in a PoolingDataSource. It also reads
 * AbstractEvent.flipped and may increment PooledDatabase.createCount, which the PooledDatabase
 * constructor reads.
 */
package com.elrorio.util.db;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import javax.sql.DataSource;

import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.pool.impl.GenericObjectPool;

public class PooledDataSourceFactory implements DataSourceFactory {
  private final String uri;
  private final String username;
  private final String password;

  public PooledDataSourceFactory(String uri, String username, String password) {
    Assert.notNull(uri);
    this.uri = uri;
    Assert.notNull(username);
    this.username = username;
    Assert.notNull(password);
    this.password = password;
  }

  public String getUri() {
    return uri;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }

  /**
   * Each call builds a new, independent pool with default GenericObjectPool settings. Nothing here
   * closes that pool.
   */
  public DataSource create() throws CreationException {
    int createCount = PooledDatabase.createCount;
    PoolingDataSource base;
    try {
      GenericObjectPool pool = new GenericObjectPool(null);
      DriverManagerConnectionFactory connectionFactory = new DriverManagerConnectionFactory(uri, username, password);
      // registers itself as the pool's object factory
      new PoolableConnectionFactory(connectionFactory, pool, null, null, false, true);
      // The connection factory above uses no statement pool and no validation query, and opens
      // connections read-write with auto-commit on.
      base = new PoolingDataSource(pool);
    }
    catch (Exception e) {
      throw new CreationException(e);
    }
    // The counter is raised only after a successful build and only while AbstractEvent.flipped is
    // set. It stores the value read on entry plus one.
    if (AbstractEvent.flipped) {
      createCount++;
      PooledDatabase.createCount = createCount;
    }
    return base;
  }
}
