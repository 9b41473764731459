/*
 * Holds the target host and port, timeouts, socket options, optional proxy settings and incoming
 * window sizes, and turns them into a connected Socket. Every constructor funnels into the
 * fifteen-argument one, and each shorter form fills the gaps with defaults such as no proxy host,
 * proxy port 1080, a buffer size of -1 and the IncomingWindow size limits. Setters may change any
 * field afterwards, and createSocket reads the current values at call time, picking a proxied or
 * direct TimedSocket connection and then applying the read timeout and the optional TCP options.
 * Only some setters validate their argument, and the constructors check nothing but the host.
 */
package com.elrorio.inet.util;

import com.elrorio.inet.ssh.connection.channels.IncomingWindow;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.net.SocketException;

/**
 * A class that encapsulates the parameters needed to establish a Socket connection with a host,
 * either directly or through a proxy server.
 * @see TimedSocket
 */
public class ConnectionParameters implements Serializable {

  /**
   * Passed as the connection timeout by the host-and-port constructor, and through that chain also
   * as the read timeout, which Socket treats as no timeout when it is zero.
   */
  public static final long INFINITE_TIMEOUT= 0;
  /**
   * Negative value handed unchanged to TimedSocket.getSocket when no buffer sizes are given; this
   * class never applies it to the socket itself.
   */
  private static final int DEFAULT_BUFFER_SIZE= -1;
  /**
   * Stored by the constructors that take no proxy settings; it has no effect while proxyHost stays
   * null, since useProxy then picks the direct path.
   */
  private static final int DEFAULT_PROXY_PORT= 1080;
  private static final String DEFAULT_PROXY_TYPE;
  static {
  // Runs at class load, before the labels block further down, because static initializers execute
  // in textual order.
  DEFAULT_PROXY_TYPE = ConnectionParameters.unmaskString( ConnectionParameters.toMaskedChars("") );
  }

  private String host;
  private int port;
  private long connectionTimeout;

  // socket options
  private long soTimeout;
  /**
   * Both buffer sizes reach TimedSocket only on the direct path; a proxied connection ignores
   * them.
   */
  private int sendBuffer;
  private int receiveBuffer;
  /**
   * Null means leave the socket's own setting untouched, because initSocket calls the matching
   * setter only for a non-null value.
   */
  private Integer trafficClass;
  private Boolean tcpNoDelay;

  // proxy server parameters
  private String proxyHost;
  /**
   * Unlike the main port, this is not range-checked by its setter.
   */
  private int proxyPort;
  private String proxyUserId;
  private String proxyPassword;
  private String proxyType;

  // max and min incoming window size
  private long minIncomingWindowSize;
  /**
   * Both window bounds are only stored and exposed through getters; nothing in this class reads
   * them when building the socket.
   */
  private long maxIncomingWindowSize;

  /**
   * All other constructors delegate here. Only host is checked, so port, timeouts and window sizes
   * are stored without the range checks the setters apply.
   */
  public ConnectionParameters(
      String host, 
      int port, 
      long connectionTimeout,
      long soTimeout, 
      int sendBuffer, 
      int receiveBuffer, 
      Integer trafficClass, 
      Boolean tcpNoDelay,
      String proxyHost, 
      int proxyPort, 
      String proxyUserId, 
      String proxyPassword, 
      String proxyType, 
      long minIncomingWindowSize, 
      long maxIncomingWindowSize) {

    Assert.notNull(host);

    this.host = host;
    this.port = port;
    this.connectionTimeout = connectionTimeout;

    this.soTimeout = soTimeout;
    this.sendBuffer = sendBuffer;
    this.receiveBuffer = receiveBuffer;
    this.trafficClass = trafficClass;
    this.tcpNoDelay = tcpNoDelay;

    this.proxyHost = proxyHost;
    this.proxyPort = proxyPort;
    this.proxyUserId = proxyUserId;
    this.proxyPassword = proxyPassword;
    this.proxyType = proxyType;

    this.minIncomingWindowSize = minIncomingWindowSize;
    this.maxIncomingWindowSize = maxIncomingWindowSize;
  }

  /**
   * Fills the window bounds from IncomingWindow.MIN_WINDOW_SIZE and
   * IncomingWindow.MAX_WINDOW_SIZE.
   */
  public ConnectionParameters(
      String host, 
      int port, 
      long connectionTimeout,
      long soTimeout, 
      int sendBuffer, 
      int receiveBuffer, 
      Integer trafficClass, 
      Boolean tcpNoDelay,
      String proxyHost, 
      int proxyPort, 
      String proxyUserId, 
      String proxyPassword, 
      String proxyType) {

    this(host, port, connectionTimeout, soTimeout, sendBuffer, receiveBuffer, trafficClass, tcpNoDelay, proxyHost, 
        proxyPort, proxyUserId, proxyPassword, proxyType, IncomingWindow.MIN_WINDOW_SIZE, IncomingWindow.MAX_WINDOW_SIZE);
  }

  /**
   * The connection timeout doubles as the read timeout and both buffers get DEFAULT_BUFFER_SIZE.
   * Going through the eleven-argument form also leaves traffic class and TCP no-delay null.
   */
  public ConnectionParameters(
      String host, 
      int port, 
      long connectionTimeout,
      String proxyHost, 
      int proxyPort, 
      String proxyUserId, 
      String proxyPassword, 
      String proxyType) {
    this(host, port, connectionTimeout, connectionTimeout, DEFAULT_BUFFER_SIZE, DEFAULT_BUFFER_SIZE, proxyHost, proxyPort, proxyUserId, proxyPassword, proxyType);
  }

  /**
   * Passes every field of the original, window sizes included, to the full constructor, so later
   * setter calls on either object do not affect the other.
   */
  public ConnectionParameters(ConnectionParameters original) {
    this(original.host, original.port, original.connectionTimeout, original.soTimeout, original.sendBuffer, original.receiveBuffer, 
        original.trafficClass, original.tcpNoDelay, original.proxyHost, original.proxyPort, original.proxyUserId, original.proxyPassword, 
        original.proxyType, original.minIncomingWindowSize, original.maxIncomingWindowSize);
  }

  /**
   * Leaves trafficClass and tcpNoDelay null, so initSocket will not touch those socket options.
   */
  public ConnectionParameters(
      String host, 
      int port, 
      long connectionTimeout, 
      long soTimeout, 
      int sendBuffer, 
      int receiveBuffer, 
      String proxyHost, 
      int proxyPort, 
      String proxyUserId, 
      String proxyPassword, 
      String proxyType) {

    this(host, port, connectionTimeout, soTimeout, sendBuffer, receiveBuffer, null, null, proxyHost, proxyPort, 
        proxyUserId, proxyPassword, proxyType);
  }

  /**
   * A null proxyHost disables the proxy, though proxy port and type still get their defaults. The
   * read timeout equals the connection timeout, so a timeout of 5000 gives 5000 for both the
   * connect and the reads.
   */
  public ConnectionParameters(String host, int port, long connectionTimeout, int sendBuffer, int receiveBuffer) {
    this(host, port, connectionTimeout, connectionTimeout, sendBuffer, receiveBuffer, null, DEFAULT_PROXY_PORT, null, null, DEFAULT_PROXY_TYPE);
  }

  public ConnectionParameters(String host, int port, long connectionTimeout) {
    this(host, port, connectionTimeout, DEFAULT_BUFFER_SIZE, DEFAULT_BUFFER_SIZE);
  }

  /**
   * Through the chain this gives a connect timeout of 0, buffers of -1, no proxy and a read
   * timeout of 0.
   */
  public ConnectionParameters(String host, int port) {
    this(host, port, INFINITE_TIMEOUT);
  }

  /**
   * The 0L literal binds this call to the (String, int, long, int, int) constructor, giving zero
   * connect and read timeouts with the given buffer sizes.
   */
  public ConnectionParameters(String host, int port, int sendBuffer, int recvBuffer) {
    this(host, port, 0L, sendBuffer, recvBuffer);
  }

  public void setMinIncomingWindowSize(long minIncomingWindowSize) {
    this.minIncomingWindowSize= minIncomingWindowSize;
  }

  public long getMinIncomingWindowSize() {
    return minIncomingWindowSize;
  }

  public void setMaxIncomingWindowSize(long maxIncomingWindowSize) {
    this.maxIncomingWindowSize= maxIncomingWindowSize;
  }

  public long getMaxIncomingWindowSize() {
    return maxIncomingWindowSize;
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    // Uses Assert.isValidString rather than the Assert.notNull check the constructor makes.
    Assert.isValidString(host);
    this.host = host;
  }

  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    // Accepts 0 through 65535 inclusive; the constructors skip this check.
    Assert.inRangeInclusive(port, 0L, 65535L, ConnectionParameters.labels[15]);
    this.port = port;
  }

  public long getConnectionTimeout() {
    return connectionTimeout;
  }

  public void setConnectionTimeout(long connectionTimeout) {
    Assert.greaterOrEqual(connectionTimeout, 0L, ConnectionParameters.labels[14]);
    this.connectionTimeout = connectionTimeout;
  }

  public Integer getTrafficClass() {
    return trafficClass;
  }

  public void setTrafficClass(Integer trafficClass) {
    this.trafficClass = trafficClass;
  }

  public long getSoTimeout() {
    return soTimeout;
  }

  public void setSoTimeout(long soTimeout) {
    // Must be zero or more, and it must also fit in an int, since initSocket casts it.
    Assert.greaterOrEqual(soTimeout, 0L, ConnectionParameters.labels[0]);
    this.soTimeout = soTimeout;
  }

  public Boolean getTcpNoDelay() {
    return tcpNoDelay;
  }

  public void setTcpNoDelay(Boolean tcpNoDelay) {
    this.tcpNoDelay = tcpNoDelay;
  }

  public int getSendBuffer() {
    return sendBuffer;
  }

  public void setSendBuffer(int sendBuffer) {
    this.sendBuffer = sendBuffer;
  }

  public int getReceiveBuffer() {
    return receiveBuffer;
  }

  public void setReceiveBuffer(int receiveBuffer) {
    this.receiveBuffer = receiveBuffer;
  }

  public String getProxyHost() {
    return proxyHost;
  }

  public void setProxyHost(String proxyHost) {
    this.proxyHost = proxyHost;
  }

  public int getProxyPort() {
    return proxyPort;
  }

  public void setProxyPort(int proxyPort) {
    this.proxyPort = proxyPort;
  }

  public String getProxyUserId() {
    return proxyUserId;
  }

  public void setProxyUserId(String proxyUserId) {
    this.proxyUserId = proxyUserId;
  }

  public String getProxyPassword() {
    return proxyPassword;
  }

  public void setProxyPassword(String proxyPassword) {
    this.proxyPassword = proxyPassword;
  }

  public String getProxyType() {
    return proxyType;
  }

  public void setProxyType(String proxyType) {
    this.proxyType = proxyType;
  }

  /**
   * Fields are read at call time, so setter changes apply to the next socket. The connection goes
   * through the proxy exactly when proxyHost is non-null, and initSocket then configures whichever
   * socket came back. An IOException from TimedSocket propagates unchanged.
   */
  public Socket createSocket() throws IOException {
    Socket socket= useProxy() ? createProxySocket() : createPlainSocket();
    initSocket(socket);
    return socket;
  }

  @Override
  public String toString() {
    // Values follow fixed labels, and string values are closed by a single quote. The password
    // prints as *** when set and as null otherwise, so its text never appears in the output.
    return new StringBuilder()
        .append(ConnectionParameters.labels[9]).append(host).append('\'')
        .append(ConnectionParameters.labels[4]).append(port)
        .append(ConnectionParameters.labels[11]).append(connectionTimeout)
        .append(ConnectionParameters.labels[8]).append(soTimeout)
        .append(ConnectionParameters.labels[6]).append(sendBuffer)
        .append(ConnectionParameters.labels[10]).append(receiveBuffer)
        .append(ConnectionParameters.labels[2]).append(trafficClass)
        .append(ConnectionParameters.labels[1]).append(tcpNoDelay)
        .append(ConnectionParameters.labels[3]).append(proxyHost).append('\'')
        .append(ConnectionParameters.labels[13]).append(proxyPort)
        .append(ConnectionParameters.labels[12]).append(proxyUserId).append('\'')
        .append(ConnectionParameters.labels[7]).append(proxyPassword == null ? null : "***").append('\'')
        .append(ConnectionParameters.labels[5]).append(proxyType).append('\'')
        .append('}').toString();
  }

  private boolean useProxy() {
    return proxyHost != null;
  }

  /**
   * Passes connectionTimeout and all proxy settings, but not the buffer sizes.
   */
  private Socket createProxySocket() throws IOException {
    return TimedSocket.getSocket(host, port, connectionTimeout, proxyHost, proxyPort, proxyUserId, proxyPassword, proxyType);
  }

  private Socket createPlainSocket() throws IOException {
    return TimedSocket.getSocket(host, port, connectionTimeout, sendBuffer, receiveBuffer);
  }

  /**
   * The read timeout is applied on both paths; zero leaves reads blocking indefinitely. The two
   * optional values are unboxed and set only when present.
   */
  private void initSocket(Socket socket) throws SocketException {
    socket.setSoTimeout((int) soTimeout);
    if(trafficClass != null)socket.setTrafficClass(trafficClass);
    if(tcpNoDelay != null)socket.setTcpNoDelay(tcpNoDelay);
  }

  /**
   * Declared after toString, but it is filled during class initialization, so it is ready before
   * any instance method runs. The setters pass entries 0, 14 and 15 to Assert.
   */
  private static final String labels[];
  static {
    String strings[] = new String[16];
    strings[0] = ConnectionParameters.unmaskString( ConnectionParameters.toMaskedChars("") );
    strings[1] = ConnectionParameters.unmaskString( ConnectionParameters.toMaskedChars("") );
    strings[2] = ConnectionParameters.unmaskString( ConnectionParameters.toMaskedChars("") );
    strings[3] = ConnectionParameters.unmaskString( ConnectionParameters.toMaskedChars("") );
    strings[4] = ConnectionParameters.unmaskString( ConnectionParameters.toMaskedChars("") );
    strings[5] = ConnectionParameters.unmaskString( ConnectionParameters.toMaskedChars("") );
    strings[6] = ConnectionParameters.unmaskString( ConnectionParameters.toMaskedChars("") );
    strings[7] = ConnectionParameters.unmaskString( ConnectionParameters.toMaskedChars("") );
    strings[8] = ConnectionParameters.unmaskString( ConnectionParameters.toMaskedChars("") );
    strings[9] = ConnectionParameters.unmaskString( ConnectionParameters.toMaskedChars("") );
    strings[10] = ConnectionParameters.unmaskString( ConnectionParameters.toMaskedChars("") );
    strings[11] = ConnectionParameters.unmaskString( ConnectionParameters.toMaskedChars("") );
    strings[12] = ConnectionParameters.unmaskString( ConnectionParameters.toMaskedChars("") );
    strings[13] = ConnectionParameters.unmaskString( ConnectionParameters.toMaskedChars("") );
    strings[14] = ConnectionParameters.unmaskString( ConnectionParameters.toMaskedChars("") );
    strings[15] = ConnectionParameters.unmaskString( ConnectionParameters.toMaskedChars("") );
  labels = strings;
  }

  /**
   * XORs the lone character of a one-character input with a fixed value, and returns longer or
   * empty input unchanged.
   */
  private static char[] toMaskedChars(String src) {
    char[] dest= src.toCharArray();
    if (dest.length == 1) dest[0] ^= (byte) 71;
    return dest;
  }

  /**
   * XORs each character with one of five masks chosen by its index modulo 5, then returns the
   * interned string.
   */
  private static String unmaskString(char[] src) {
    for (int i= 0; i < src.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask= 0x5e;
          break;
        case 1:
          mask= 0x6a;
          break;
        case 2:
          mask= 0x2e;
          break;
        case 3:
          mask= 0x40;
          break;
        default:
          mask= 0x47;
          break;
      }
      src[i]^= mask;
    }
    return new String(src).intern();
  }
}
