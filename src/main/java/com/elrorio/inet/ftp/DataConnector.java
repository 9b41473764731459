/*
 * Wraps an active or passive socket Connector used to open FTP data connections, and ties its
 * lifetime to one control session. The factory methods build the underlying connector:
 * createActive targets a given remote address, from the control connection's local address and its
 * local port minus one. createPassive uses a port allocated from an optional PortRange. On
 * construction the object binds itself to the session for RequestEvent. The next RequestEvent from
 * that same session triggers close(), which closes the connector, returns the port to the range
 * and unbinds the handler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.ResponseEventHandler;
import com.elrorio.inet.util.PortRange;
import com.elrorio.inet.util.connection.ActiveSocketConnector;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.inet.util.connection.PassiveSocketConnector;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.InetAddress;

public class DataConnector implements Connector, ResponseEventHandler {

  private final ConnectionContext session;
  private final Connector connector;
  private final PortRange portRange;

  public static DataConnector createActive(final ConnectionContext session, final String address, final int port,
                                           final Integer acceptTimeout,
                                           final Integer connTimeout) throws IOException {
    // Resolves the host string with InetAddress.getByName, so a name that cannot be resolved fails
    // here with an UnknownHostException, which is an IOException.
    return DataConnector.createActive(session, InetAddress.getByName(address), port, acceptTimeout, connTimeout);
  }

  public static DataConnector createActive(final ConnectionContext session, final InetAddress address, final int port,
                                           final Integer acceptTimeout,
                                           final Integer connTimeout)
    throws IOException {
    // The local end is taken from the control connection. For example, a control connection on
    // local port 5021 makes the data side use local port 5020.
    return new DataConnector(session,
            new ActiveSocketConnector(address, port,
                    InetAddress.getByName(session.getConnection().getLocalAddress()),
                    session.getConnection().getLocalPort() - 1, 0L, acceptTimeout, connTimeout), null);
  }

  public static DataConnector createPassive(final ConnectionContext session, final String connectAddress,
                                            final PortRange portRange, final Integer acceptTimeout,
                                            final Integer connTimeout)
    throws IOException, PortRange.AllocationException {

    // With no PortRange the port is 0, and the DataConnector keeps no range, so close() releases
    // nothing.
    final int port = (portRange != null) ? portRange.allocatePort() : 0;

    return new DataConnector(session, new PassiveSocketConnector(connectAddress, port, acceptTimeout, connTimeout),
            portRange);
  }

  private DataConnector(final ConnectionContext session, final Connector connector, final PortRange portRange) {
    Assert.notNull(session);
    this.session = session;

    Assert.notNull(connector);
    this.connector = connector;

    this.portRange = portRange;
    // Registration happens in the constructor, so every DataConnector is subscribed from the
    // moment it exists until close() unbinds it.
    this.session.bind(RequestEvent.class, this);
  }

  public boolean isPassive() {
    // A connector counts as passive only when it is a PassiveSocketConnector, which is what
    // createPassive builds.
    return connector instanceof PassiveSocketConnector;
  }

  @Override
  public String getAddress() {
    return connector.getAddress();
  }

  @Override
  public int getPort() {
    return connector.getPort();
  }

  @Override
  public long getTimeout() throws IOException {
    return connector.getTimeout();
  }

  @Override
  public void setTimeout(final long value) throws IOException {
    connector.setTimeout(value);
  }

  @Override
  public Connection openConnection() throws IOException {
    Connection conn = connector.openConnection();
    // Each new connection gets the connector's current timeout, so setTimeout affects only
    // connections opened after it is called.
    conn.setTimeout(connector.getTimeout());
    return conn;
  }

  @Override
  public void handle(final RequestEvent event) {
    // The comparison is by identity, so events from other sessions sharing the same event bus are
    // ignored.
    if( session != event.getContext() ) {
      return;
    }
    close();
  }

  @Override
  public void close() {
    // The port is read before the connector is closed, so the number handed back to the range is
    // the one the connector reported while open.
    final int port = connector.getPort();
    connector.close();

    if( portRange != null ) {
      portRange.releasePort( port );
    }
    session.unbind( RequestEvent.class, this );
  }
}
