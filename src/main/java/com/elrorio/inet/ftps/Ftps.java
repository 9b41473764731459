package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.AS400Parser;
import com.elrorio.inet.ftp.CRCComputer;
import com.elrorio.inet.ftp.FeatRequest;
import com.elrorio.inet.ftp.FtpChangeDirEvent;
import com.elrorio.inet.ftp.FtpCommandEvent;
import com.elrorio.inet.ftp.FtpConnectedEvent;
import com.elrorio.inet.ftp.FtpConnectionLostEvent;
import com.elrorio.inet.ftp.FtpCreateDirEvent;
import com.elrorio.inet.ftp.FtpDeleteDirEvent;
import com.elrorio.inet.ftp.FtpDeleteFileEvent;
import com.elrorio.inet.ftp.FtpDisconnectedEvent;
import com.elrorio.inet.ftp.FtpDownloadEvent;
import com.elrorio.inet.ftp.FtpEvent;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.inet.ftp.FtpFileParser;
import com.elrorio.inet.ftp.FtpListener;
import com.elrorio.inet.ftp.FtpListingEvent;
import com.elrorio.inet.ftp.FtpProgressEvent;
import com.elrorio.inet.ftp.FtpRenameFileEvent;
import com.elrorio.inet.ftp.FtpUploadEvent;
import com.elrorio.inet.ftp.MLSDParser;
import com.elrorio.inet.ftp.MLSTRequest;
import com.elrorio.inet.ftp.NTParser;
import com.elrorio.inet.ftp.UnixParser;
import com.elrorio.inet.ftp.VMSParser;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.DiskIterator;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.Logger;
import com.elrorio.util.Logger.Level;
import com.elrorio.util.StringTools;
import com.elrorio.util.LicenseValidator;
import com.elrorio.util.regex.JDKMatcherFactory;
import com.elrorio.util.regex.Matcher;
import com.elrorio.util.regex.MatcherFactory;
import com.elrorio.util.regex.PositiveMatcher;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.net.Socket;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

/**
 * An FTP/SSL (FTPS) implementation for retrieving files from, and
 * uploading files to an FTP/SSL server and performing various directory
 * maintenance activities on the server.
 */
public class Ftps {


  private static final MatcherFactory matcherFactory = new JDKMatcherFactory();

  protected ContextFactory  ctxFactory     = new ContextFactory();
  protected String          encodingDisk   = null;
  protected String          encodingWire   = null;
  protected String          portAddress    = null;

  /**
   * strategy used to connect to server
   */
  private ConnectionStrategy connectionStrategy = AUTH_TLS;

  /**
   * name of local directory
   */
  private File localDir = null;

  /**
   * object used to parse the directory listing
   */
  private FtpFileParser fileParser = null;

  /**
   * the actual connection to the ftp server.
   */
  private FtpsClient client = null;

  /**
   * list of registered event listeners
   */
  private LinkedList                 listeners           = new LinkedList();
  protected FtpsCertificateVerifier  certificateListener = null;
  private Logger                     logger              = new Logger(Level.OFF, System.out);
  private SSLContext                 sslContext          = null;

  /**
   * FTP session character encoding
   */
  private String characterEncoding = messages[35];

  /**
   * name of the FTP server
   */
  private String hostname = null;

  /**
   * password to authenticate with
   */
  private String password = null;

  /**
   * account username for account identification
   */
  private String account = null;

  /**
   * The current directory of the server.
   */
  private String currentDir;

  /**
   * username to authenticate with
   */
  private String username = null;

  /**
   * Mode used for transfers, binary by default.
   */
  private TransferMode transferMode = new BinaryMode();

  private String[] enabledCiphers;

  /**
   * {@link #interrupted()} flag
   */
  private volatile boolean interruptRequested = false;

  /**
   * Use passive ftp connections
   */
  private boolean passive = true;

  /**
   * whether or not to issue a CCC command before the QUIT command.
   */
  private boolean shutdownCCC = true;

  /**
   * number of bytes to be transferred in each block
   */
  private int blockTransferSize = 8192;

  /**
   * port number for data connections
   */
  private int dataPort = 0;

  /**
   * end of the port range for data connections
   */
  private int dataPortEnd = 0;

  /**
   * start of the port range for data connections
   */
  private int dataPortStart = 0;

  /**
   * amount of time to attempt to buffer output during closing.
   */
  private int linger = 0;

  /**
   * whether ascii or binary mode
   */
  private int mode;

  /**
   * port number to connect to
   */
  private int port = 21;

  /**
   * amount of time to block on socket read before timing out on read.
   */
  private int timeout = 30000;

  /**
   * whether or not a failure to get the file size before a download
   * aborts the download.
   */
  private boolean errorOnSizeCommand = false;

  /**
   * flag indicating whether or not the data streams should be compressed and
   * decompressed on upload and on download.
   */
  private boolean compression = false;

  /**
   * flag indicating whether or not the compression was activated.
   */
  private boolean dataProtected = false;

  /**
   * Stream used for compression.
   */
  private DeflaterOutputStream deflater = null;

  /**
   * Stream used for decompression.
   */
  private InflaterInputStream inflater = null;

  private static final int    DEFAULT_PROXY_PORT = 1080;
  private static final String defaultProxyType   = unscrambleString(scrambleChars(""));

  protected String proxyUsername = null;
  protected String proxyPassword = null;
  protected String proxyHostname = null;
  protected int    proxyPort     = DEFAULT_PROXY_PORT;
  protected String proxyType     = defaultProxyType;

  /**
   * send buffer size for data connection in bytes, -1 means use the default OS setting.
   */
  private int sendBufferSize = -1;

  /**
   * receive buffer size for data connection in bytes, -1 means use the default OS setting.
   */
  private int receiveBufferSize = -1;

  /**
   * List of features supported by server.
   */
  private Vector features = null;

  /**
   * flag indicating whether the feature command was successful.
   */
  private boolean featuresCommandSuccessful;

  /**
   * Use EPSV command for PASV connections.
   */
  private boolean useEPSV = false;

  /**
   * Use EPRT command for PORT connections.
   */
  private boolean useEPRT = false;

  /**
   * Detect for IPv6 connections.
   */
  private boolean autoDetectIpv6 = true;

  /**
   * Automatic Transfer Mode, chosen from the file type.
   *
   * @see com.elrorio.inet.ftps.Ftps#setAuto(boolean)
   */
  public static final int AUTO  = 0;

  /**
   * Ascii Transfer Mode.
   *
   * @see com.elrorio.inet.ftps.Ftps#setAscii()
   */
  public static final int ASCII = 1;

  /**
   * Binary Transfer Mode.
   *
   * @see com.elrorio.inet.ftps.Ftps#setBinary()
   */
  public static final int BINARY = 2;

  /**
   * Lists the files in the current directory.
   *
   * @see com.elrorio.inet.ftps.Ftps#getDirListing(String)
   * @see com.elrorio.inet.ftps.Ftps#getDirListingAsString(String)
   */
  public static final String CURRENT_DIR = "";

  /**
   * Lists the files in the parent directory to the current directory.
   *
   * @see com.elrorio.inet.ftps.Ftps#getDirListing(String)
   * @see com.elrorio.inet.ftps.Ftps#getDirListingAsString(String)
   */
  public static final String UP_DIR = unscrambleString(scrambleChars(""));

  /**
   * Use the "implicit" connection method, which means use SSL from the first packet sent.
   */
  public static final ConnectionStrategy IMPLICIT_SSL = new ImplicitSslStrategy();

  /**
   * Connection type which passes the AUTH to the server in an attempt to negotiate SSL/TLS encrpytion.
   */
  public static final ConnectionStrategy AUTH_TLS     = new AuthTlsStrategy();

  /**
   * Connection type which passes the AUTH to the server in an attempt to negotiate SSL encrpytion.
   */
  public static final ConnectionStrategy AUTH_SSL     = new AuthSslStrategy();

  /**
   * default buffer size in bytes.
   */
  private static final int DEFAULT_BUFFER_SIZE = 8192;

  private static final FtpFileParser mlsdParser = new MLSDParser();

  Vector      downloadItems = new Vector();
  private Vector                          uploadItems   = new Vector();

  /**
   * String literals
   */
  private static final String[] messages;

  static {
    String[] strings = new String[39];
    strings[0] = unscrambleString(scrambleChars(""));
    strings[1] = unscrambleString(scrambleChars(""));
    strings[2] = unscrambleString(scrambleChars(""));
    strings[3] = unscrambleString(scrambleChars(""));
    strings[4] = unscrambleString(scrambleChars(""));
    strings[5] = unscrambleString(scrambleChars(""));
    strings[6] = unscrambleString(scrambleChars(""));
    strings[7] = unscrambleString(scrambleChars(""));
    strings[8] = unscrambleString(scrambleChars(""));
    strings[9] = unscrambleString(scrambleChars(""));
    strings[10] = unscrambleString(scrambleChars(""));
    strings[11] = unscrambleString(scrambleChars(""));
    strings[12] = unscrambleString(scrambleChars(""));
    strings[13] = unscrambleString(scrambleChars(""));
    strings[14] = unscrambleString(scrambleChars(""));
    strings[15] = unscrambleString(scrambleChars(""));
    strings[16] = unscrambleString(scrambleChars(""));
    strings[17] = unscrambleString(scrambleChars(""));
    strings[18] = unscrambleString(scrambleChars(""));
    strings[19] = unscrambleString(scrambleChars(""));
    strings[20] = unscrambleString(scrambleChars(""));
    strings[21] = unscrambleString(scrambleChars(""));
    strings[22] = unscrambleString(scrambleChars(""));
    strings[23] = unscrambleString(scrambleChars(""));
    strings[24] = unscrambleString(scrambleChars(""));
    strings[25] = unscrambleString(scrambleChars(""));
    strings[26] = unscrambleString(scrambleChars(""));
    strings[27] = unscrambleString(scrambleChars(""));
    strings[28] = unscrambleString(scrambleChars(""));
    strings[29] = unscrambleString(scrambleChars(""));
    strings[30] = unscrambleString(scrambleChars(""));
    strings[31] = unscrambleString(scrambleChars(""));
    strings[32] = unscrambleString(scrambleChars(""));
    strings[33] = unscrambleString(scrambleChars(""));
    strings[34] = unscrambleString(scrambleChars(""));
    strings[35] = unscrambleString(scrambleChars(""));
    strings[36] = unscrambleString(scrambleChars(""));
    strings[37] = unscrambleString(scrambleChars(""));
    strings[38] = unscrambleString(scrambleChars(""));
    messages = strings;
  }

  /**
   * Default Constructor.
   * This constructor is useful for using the file transfer utilities as they do not
   * require login information.
   */
  public Ftps() {
    this("", "", "");
  }

  /**
   * Explicit Constructor.  Uses default port of 21, passive connections, and Binary mode.
   *
   * @param hostname Name of FTP server to connect to.
   * @param username Username to log in with.
   * @param password Password to log in with.
   */
  public Ftps(String hostname, String username, String password) {
    this(hostname, username, password, 21);
  }

  public Ftps(String hostname, String username, String password, String account) {
    this(hostname, username, password, 21);
    setAccount(account);
  }

  public Ftps(String hostname, String username, String password, int port) {
    this(hostname, port, username, password, new File(""));
  }

  /**
   * Explicit Constructor.  Uses default port of 21, and passive connections.
   * Also uses Binary Mode for file transfers.
   *
   * @param hostname Name of FTP server to connect to.
   * @param username Username to log in with.
   * @param password Password to log in with.
   * @param localDir Local Directory to use as the methods root.
   */
  public Ftps(String hostname, String username, String password, File localDir) {
    this(hostname, 21, username, password, localDir);
  }

  private Ftps(String hostname, int port, String username, String password, File localDir) {
    // see if license is valid
    LicenseValidator validator = new LicenseValidator();
    if (!validator.isValid()) {
      throw new RuntimeException(validator.getFailureReport());
    }

    // instance variables
    this.hostname = hostname;
    this.port = port;
    this.username = username;
    this.password = password;
    this.localDir = localDir;

    // initial logger configuration
    logger.setShowTimestamp(false);
    logger.setShowLevel(false);
  }

  /**
   * Sets the authentication information for a proxy server.
   *
   * @param proxyUsername the username for authenticating with the proxy server.
   * @param proxyPassword the password for authenticating with the proxy server.
   */
  public synchronized void setProxyAuthentication(String proxyUsername, String proxyPassword) {
    this.proxyUsername = proxyUsername;
    this.proxyPassword = proxyPassword;
  }

  /**
   * Sets whether or not IPv6 addresses should be supported when opening data connections.
   *
   * @param autoDetectIpv6 true if support is needed, false if not.
   */
  public synchronized void setAutoDetectIpv6(boolean autoDetectIpv6) {
    this.autoDetectIpv6 = autoDetectIpv6;
    if (client != null) {
      client.setAutoDetectIpv6(autoDetectIpv6);
    }
  }

  /**
   * Gets whether or not IPv6 addresses should be supported when opening data connections.
   *
   * @return true if support is needed, false if not.
   */
  public synchronized boolean getAutoDetectIpv6() {
    return autoDetectIpv6;
  }

  /**
   * Returns the authentication information for a proxy server.
   *
   * @return The username for authenticating with the proxy server.
   */
  public synchronized String getProxyUsername() {
    return proxyUsername;
  }

  /**
   * Returns the authentication information for a proxy server.
   *
   * @return The password for authenticating with the proxy server.
   */
  public synchronized String getProxyPassword() {
    return proxyPassword;
  }

  /**
   * Returns the hostname of a proxy server.
   *
   * @return The hostname of a proxy server.
   */
  public synchronized String getProxyHostname() {
    return proxyHostname;
  }

  /**
   * Returns the port of a proxy server.
   *
   * @return The port of a proxy server.
   */
  public synchronized int getProxyPort() {
    return proxyPort;
  }

  /**
   * Sets the host name and port number of the proxy server to be used for requests.
   * <p/>
   * If the <code>proxyHostname</code> is <code>null</code>,
   * a direct connection is used, ignoring any other proxy settings.
   *
   * @param proxyHostname the hostname of the proxy server, e.g. "proxy.example".
   * @param proxyPort     the proxy port number, e.g. 5150.
   */
  public synchronized void setProxyHost(String proxyHostname, int proxyPort) {
    this.proxyHostname = proxyHostname;
    this.proxyPort = proxyPort;
  }

  /**
   * Sets the type of proxy server to be used.
   *
   * @param proxyType specifies the type of proxy server to use.
   */
  public synchronized void setProxyType(String proxyType) {
    this.proxyType = proxyType;
  }

  /**
   * Retrieves the type of proxy server being used.
   *
   * @return The type of proxy server in use.
   */
  public synchronized String getProxyType() {
    return proxyType;
  }

  /**
   * Clears the proxy authentication, proxy host and also the proxy type. Used
   * to revert to direct connection.
   */
  public synchronized void clearProxySettings() {
    setProxyAuthentication(null, null);
    setProxyHost(null, DEFAULT_PROXY_PORT);
    setProxyType(defaultProxyType);
  }

  /**
   * Sets transfer mode to ASCII
   */
  public synchronized void setAscii() throws FtpException {
    applyRepresentationType(ASCII);
    transferMode = new TextMode();
  }

  /**
   * Sets transfer mode to auto determine what type of transfering
   * to use (ASCII or BINARY).  The mode is determined from the
   * MIME type of the file name.
   *
   * @param auto true to set mode to auto, false to set binary mode.
   */
  public synchronized void setAuto(boolean auto) throws FtpException {
    if (auto) {
      transferMode = new AutoMode();
    } else {
      setBinary();
    }
  }

  /**
   * Sets transfer mode to BINARY.
   */
  public synchronized void setBinary() throws FtpException {
    applyRepresentationType(BINARY);
    transferMode = new BinaryMode();
  }

  /**
   * Sets the number of bytes to be transferred over the data
   * channel before checking for an interrupt.
   * By default the value is 8192 bytes.
   *
   * @param blockTransferSize number of bytes to transfer over the data
   *                          channel before checking for an interrupt.
   */
  public synchronized void setBlockTransferSize(int blockTransferSize) {
    Assert.greater(blockTransferSize, 0L, messages[13] + blockTransferSize);
    this.blockTransferSize = blockTransferSize;
  }

  /**
   * Gets the number of bytes to be transferred over the data
   * channel before checking for an interrupt.
   *
   * @return block transfer size in bytes.
   * @see #setBlockTransferSize(int)
   */
  public synchronized int getBlockTransferSize() {
    return blockTransferSize;
  }

  /**
   * Sets the FTP session character encoding.
   *
   * @param characterEncoding the session character encoding.
   */
  public synchronized void setCharacterEncoding(String characterEncoding) {
    this.characterEncoding = characterEncoding;
  }

  /**
   * Returns the FTP session character encoding.
   *
   * @return the session character encoding.
   */
  public synchronized String getCharacterEncoding() {
    return characterEncoding;
  }

  /**
   * Sets the compression flag.
   * If the compression flag is set to true, the FTPS will attempt
   * to compress the input or output stream based on whether or not
   * it is doing a file download or upload.
   * The default is to not compress.
   *
   * @param compression true if compression should be performed,
   *                    false if not.
   * @see com.elrorio.inet.ftps.Ftps#getCompression
   */
  public synchronized void setCompression(boolean compression) {
    this.compression = compression;
  }

  /**
   * Gets the compression flag.
   *
   * @return flag indicating whether or not compression should be performed.
   * @see com.elrorio.inet.ftps.Ftps#setCompression(boolean)
   */
  public synchronized boolean getCompression() {
    return compression;
  }

  /**
   * Sets the key store that contains client's private key.
   *
   * @param keyStore key store that contains the client's private key.
   * @param password password for the key store.
   */
  public void setClientCertificates(KeyStore keyStore, String password) throws FtpException {
    ctxFactory.setKeys(keyStore, password);
    sslContext = null;
  }

  /**
   * Sets the key store that contains client's private key.
   *
   * @param keyStoreFilename path to the key store file.
   * @param password         password for the keystore.
   */
  public void setClientCertificates(String keyStoreFilename, String password)
      throws FtpException {
    ctxFactory.setKeys(keyStoreFilename, password);
    sslContext = null;
  }

  /**
   * Sets the key store that contains client's private key.
   *
   * @param keyStoreFilename path to the key store file.
   * @param password         password for the keystore.
   * @param storetype        type of key store.
   */
  public void setClientCertificates(String keyStoreFilename, String password, String storetype)
      throws FtpException {
    ctxFactory.setStoreType(storetype);
    setClientCertificates(keyStoreFilename, password);
  }

  /**
   * Sets whether or not the client connects before a command is sent.
   *
   * @param connectBeforeCommand true if a connect is to be done before a command, false otherwise.
   * @see com.elrorio.inet.ftps.Ftps#getConnectBeforeCommand()
   */
  public synchronized void setConnectBeforeCommand(boolean connectBeforeCommand) {
    client.setConnectBeforeCommand(connectBeforeCommand);
  }

  /**
   * Gets whether or not the client connects before a command is sent.
   *
   * @return true if a connect is to be done before a command.
   * @see com.elrorio.inet.ftps.Ftps#setConnectBeforeCommand(boolean)
   */
  public synchronized boolean getConnectBeforeCommand() {
    return client.getConnectBeforeCommand();
  }

  /**
   * Determines if the client is connected to the FTP server.
   * Connection can be broken for many reasons and this client does not know when that occurs without
   * time consuming communications.  Therefore, it is up to the user, if they suspect that the connection
   * may have been broken, to programmatically check to see if they are still connected with this method.
   * <p/>
   * This method sends a NOOP command to the server to
   * see if the connection is active and returns the result.
   *
   * @return true if connected, false if not.
   */
  public synchronized boolean isConnected() {
    boolean success = false;
    boolean connected = false;

    // see if client is opened
    if ((client != null) && !client.isClosed()) {
      connected = true;

      // send a noop to the client to see if it replies (this will catch a lost connection)
      try {
        noop();
        success = true;
      } catch (FtpException e) {
        if (e.getMessage().startsWith("")) {
          success = true;
        }
      }
    }

    if (connected && !success) {
      // alert listeners
      fireEvent(new FtpConnectionLostEvent(this, hostname));
    }

    return connected && success;
  }

  /**
   * Sets the strategy with which the client should attempt to connect to the server.
   *
   * @param connectionStrategy type of connection to make.
   */
  public synchronized void setConnectionType(ConnectionStrategy connectionStrategy) {
    Assert.notNull(connectionStrategy);

    this.connectionStrategy = connectionStrategy;
  }

  /**
   * Retrieves the connection strategy with which the client should attempt to connect to the server.
   *
   * @return type of connection to make.
   */
  public synchronized ConnectionStrategy getConnectionType() {
    return connectionStrategy;
  }

  public synchronized void setContext(SSLContext sslContext) {
    ensureDisconnected();
    this.sslContext = sslContext;
  }

  /**
   * Gets a list of the registered event listeners.
   *
   * @return a list of the registered event listeners.
   * @see com.elrorio.inet.ftps.Ftps#addFtpListener(com.elrorio.inet.ftp.FtpListener)
   */
  public synchronized LinkedList getListeners() {
    return listeners;
  }

  /**
   * Sets the list of event listeners.
   *
   * @param listeners a list of the registered event listeners.
   * @see com.elrorio.inet.ftps.Ftps#addFtpListener(com.elrorio.inet.ftp.FtpListener)
   * @see Ftps#getListeners()
   */
  public synchronized void setListeners(LinkedList listeners) {
    this.listeners = listeners;
  }

  public void setProtocol(String protocol) {
    ctxFactory.setProtocol(protocol);
  }

  /**
   * Sets the keystore provider if one is used. Not required in most cases.
   *
   * @param keyStoreProvider keystore provider name.
   */
  public synchronized void setContextKeystoreProvider(String keyStoreProvider) {
    ctxFactory.setKeystoreProvider(keyStoreProvider);
  }

  /**
   * Sets the protocol provider if one is used. Not required in most cases.
   *
   * @param protocolProvider protocol provider name
   */
  public synchronized void setContextProtocolProvider(String protocolProvider) {
    ctxFactory.setProtocolProvider(protocolProvider);
  }

  /**
   * Sets the algorithm provider if one is used.  Not required in most cases.
   *
   * @param algorithmProvider
   */
  public synchronized void setContextAlgorithmProvider(String algorithmProvider) {
    ctxFactory.setAlgorithmProvider(algorithmProvider);
  }

  /**
   * Gets the algorithm provider if one is used.  Not required in most cases.
   *
   * @return algorithmProvider
   */
  public synchronized String getContextAlgorithmProvider() {
    return ctxFactory.getAlgorithmProvider();
  }

  /**
   * Gets the keystore provider if one is used. Not required in most cases.
   *
   * @return keyStoreProvider keystore provider name.
   */
  public synchronized String getContextKeystoreProvider() {
    return ctxFactory.getKeystoreProvider();
  }

  /**
   * Gets the protocol provider if one is used. Not required in most cases.
   *
   * @return protocol provider name.
   */
  public synchronized String getContextProtocolProvider() {
    return ctxFactory.getProtocolProvider();
  }

  /**
   * Sets the algorithm used by the context factory.
   *
   * @param algorithm
   */
  public synchronized void setContextAlgorithm(String algorithm) {
    ctxFactory.setAlgorithm(algorithm);
  }

  /**
   * Gets the algorithm used by the context factory.
   */
  public synchronized String getContextAlgorithm() {
    return ctxFactory.getAlgorithm();
  }

  /**
   * Sets the protocol used by the context factory.
   *
   * @param protocol protocol name.
   */
  public synchronized void setContextProtocol(String protocol) {
    ctxFactory.setProtocol(protocol);
  }

  /**
   * Gets the protocol used by the context factory.
   *
   * @return protocol name.
   */
  public synchronized String getContextProtocol() {
    return ctxFactory.getProtocol();
  }

  public synchronized SSLContext getContext() {
    return sslContext;
  }

  /**
   * Sets the port number used for active data connections.
   *
   * @param dataPort port number
   * @see #getDataPort
   */
  public synchronized void setDataPort(int dataPort) {
    this.dataPort = dataPort;
    dataPortStart = dataPort;
    dataPortEnd = dataPort;
  }

  /**
   * Gets the port number used for active data connections.
   *
   * @return port used for active data connections.
   * @see #setDataPort
   */
  public synchronized int getDataPort() {
    return dataPort;
  }

  /**
   * Gets the end range of the ports that the FTP server should choose from
   * when sending data to this client.
   *
   * @return The end of the range of ports that the FTP server should choose
   * from when sending data to this client.
   */
  public synchronized int getDataPortEnd() {
    return dataPortEnd;
  }

  /**
   * Sets the range of ports that the FTP server should choose from when
   * sending data to this client.
   *
   * @param dataPortStart the beginning of the range of ports that the
   *                      FTP server should choose from when
   *                      sending data to this client.
   * @param dataPortEnd   the end of the range of ports that the
   *                      FTP server should choose from when
   *                      sending data to this client.
   * @see #getDataPortStart
   * @see #getDataPortEnd
   */
  public synchronized void setDataPortRange(int dataPortStart, int dataPortEnd) {
    setPortRangeEnd(dataPortEnd);
    setPortRangeStart(dataPortStart);
  }

  /**
   * Gets the beginning of the range of the ports that the FTP server
   * should choose from when sending data to this client.
   *
   * @return The beginning of the range of ports that the FTP server should
   * choose from when sending data to this client.
   */
  public synchronized int getDataPortStart() {
    return dataPortStart;
  }

  /**
   * Sets whether or not debug info is to be printed.
   *
   * @param debug if true debug info will be printed, false if no debug info should be printed.
   * @see com.elrorio.inet.ftps.Ftps#setDebugStream(java.io.PrintStream)
   */
  public synchronized void setDebug(boolean debug) {
    logger.setLevel(debug ? Level.FINE : Level.OFF);
  }

  /**
   * Gets whether or not debug info is to be printed.
   *
   * @return true if debug info will be printed, false if no debug info should be printed.
   * @see com.elrorio.inet.ftps.Ftps#setDebugStream(java.io.PrintStream)
   */
  public synchronized boolean getDebug() {
    return logger.getLevel() != Level.OFF;
  }

  /**
   * Sets the PrintStream object to send debug info to.
   * The default is System.out.
   *
   * @param out to which to print debug info.
   * @see com.elrorio.inet.ftps.Ftps#setDebug(boolean)
   */
  public synchronized void setDebugStream(PrintStream out) {
    Assert.notNull(out);

    // make sure there's no current connection
    ensureDisconnected();

    // create a new logger for the stream, keeping the level of the old logger
    Level level = logger.getLevel();
    logger = new Logger(level, out);
    logger.setShowLevel(false);
    logger.setShowTimestamp(false);
  }

  /**
   * Gets the PrintStream object that debug info is sent to.
   *
   * @return PrintStream object that debug info is sent to.
   * @see com.elrorio.inet.ftps.Ftps#setDebugStream(java.io.PrintStream)
   */
  public synchronized PrintStream getDebugStream() {
    return logger.getStream();
  }

  /**
   * Changes to a new working directory on the remote FTP server.
   *
   * @param dir Directory to change to.
   * @throws FtpException if the directory could not be changed.
   * @see com.elrorio.inet.ftps.Ftps#getDir
   * @see com.elrorio.inet.ftps.Ftps#getDirListing(String)
   * @see com.elrorio.inet.ftps.Ftps#getDirListingAsString(String)
   */
  public synchronized void setDir(String dir) throws FtpException {
    Assert.notNull(dir);
    ensureConnected();

    client.changeWorkingDirectory(dir);
    currentDir = getDir();

    // alert listeners
    fireEvent(new FtpChangeDirEvent(this, currentDir));
  }

  /**
   * Gets the current remote directory for the ftp server.
   *
   * @throws FtpException if the directory could not be determined.
   * @see com.elrorio.inet.ftps.Ftps#setDir
   * @see com.elrorio.inet.ftps.Ftps#getDirListing(String)
   * @see com.elrorio.inet.ftps.Ftps#getDirListingAsString(String)
   */
  public synchronized String getDir() throws FtpException {
    ensureConnected();

    // extract directory response. Being a little easy on the parser so we can get things to work.
    String reply = client.printWorkingDirectory();

    try {
      return reply.substring(reply.indexOf("") + 1, reply.lastIndexOf(""));
    } catch (Exception e) {
      throw new FtpException(messages[19], e);
    }
  }

  /**
   * Lists the contents of a user specified directory.
   *
   * @param dir Directory to view contents of.  If an empty string, "", is sent, the contents of the
   *            current directory is shown.
   * @throws FtpException if the listing could not be retrieved or parsed.
   * @see com.elrorio.inet.ftps.Ftps#getDir
   * @see com.elrorio.inet.ftps.Ftps#setDir
   * @see com.elrorio.inet.ftps.Ftps#getDirListingAsString(String)
   */
  public synchronized Enumeration getDirListing(String dir) throws FtpException {
    BufferedReader reader = new BufferedReader(new StringReader(getDirListingAsString(dir)));

    // parse the directory Strings and put them in a vector
    Vector elements = new Vector();
    try {
      Enumeration files = fileParser.parse(reader);
      while (files.hasMoreElements()) {
        elements.addElement(files.nextElement());
      }

      // alert listeners
      fireEvent(new FtpListingEvent(this, elements.elements()));

      return elements.elements();
    } catch (IOException e) {
      throw new FtpException(e.getMessage(), e);
    }
  }

  /**
   * Returns an Enumeration of the contents of the current directory.
   * Returns the same as <code>getDirListing("")</code>
   *
   * @return an enumeration of the contents of the current directory.
   * @throws FtpException if the listing could not be retrieved or parsed.
   * @see com.elrorio.inet.ftps.Ftps#getDirListingAsString(String)
   */
  public synchronized Enumeration getDirListing() throws FtpException {
    return getDirListing(CURRENT_DIR);
  }

  /**
   * Lists the contents of a user specified directory as a String.
   *
   * @param dir Directory to view contents of.
   * @return directory listing as a single String.
   * @throws FtpException if the listing could not be retrieved.
   * @see com.elrorio.inet.ftps.Ftps#getDir
   * @see com.elrorio.inet.ftps.Ftps#setDir
   * @see com.elrorio.inet.ftps.Ftps#getDirListing(String)
   */
  public synchronized String getDirListingAsString(String dir) throws FtpException {
    Assert.notNull(dir);
    ensureConnected();
    setupDataConnection();

    // obtain a Socket connection and read the reply from server
    Vector reply = readSocketLines(client.list(dir));

    StringBuffer bufDirList = new StringBuffer();
    for (int i = 0; i < reply.size(); i++) {
      bufDirList.append(reply.elementAt(i)).append(messages[38]);
    }

    // return directory list reply as a String
    return bufDirList.toString();
  }

  public synchronized Enumeration getDirListingRegex(String regex) throws FtpException {
    // compile the regular expression
    Matcher matcher = compileRegex(regex);

    // get directory listing and see if it matches
    Vector filenames = new Vector();
    Enumeration listing = getDirListing(CURRENT_DIR);
    while (listing.hasMoreElements()) {
      FtpFile entry = (FtpFile) listing.nextElement();
      if (matcher.matches(entry.getFilename())) {
        filenames.add(entry);
      }
    }

    return filenames.elements();
  }

  /**
   * Returns the contents of the current directory as a String.  Returns the same as <code>getDirListingAsString("")</code>.
   *
   * @return the contents of the current directory as a String.
   * @throws FtpException if the listing could not be retrieved.
   * @see com.elrorio.inet.ftps.Ftps#getDirListing()
   */
  public synchronized String getDirListingAsString() throws FtpException {
    return getDirListingAsString(CURRENT_DIR);
  }

  /**
   * Changes to the current directory's parent directory.
   *
   * @throws FtpException if the directory could not be changed.
   * @see com.elrorio.inet.ftps.Ftps#setDir(String)
   * @see com.elrorio.inet.ftps.Ftps#getDir()
   */
  public synchronized void setDirUp() throws FtpException {
    ensureConnected();

    client.changeToParentDirectory();
    currentDir = getDir();

    // alert listeners
    fireEvent(new FtpChangeDirEvent(this, currentDir));
  }

  /**
   * Sets the disk encoding. This is the encoding that the files are stored
   * on the disk in. By default this value is null, and therefore no disk encoding
   * is performed.
   *
   * @param encoding disk encoding.
   */
  public void setDiskEncoding(String encoding) {
    encodingDisk = encoding;
  }

  /**
   * Retrieves the disk encoding. This is the encoding that the files are stored
   * on the disk in. By default this value is null, and therefore no disk encoding
   * is performed.
   *
   * @return the disk encoding.
   */
  public String getDiskEncoding() {
    return encodingDisk;
  }

  public void setEnabledCiphers(String[] enabledCiphers) {
    this.enabledCiphers = enabledCiphers;
  }

  public String[] getEnabledCiphers() {
    return enabledCiphers;
  }

  /**
   * Sets whether or not a failure of {@link com.elrorio.inet.ftps.Ftps#getFilesize(String)}
   * before a download aborts the download.
   * By default, this is set to false and the download goes ahead without a known file size.
   *
   * @param errorOnSizeCommand true to abort the download when the file size cannot be determined.
   * @see com.elrorio.inet.ftps.Ftps#getErrorOnSizeCommand
   */
  public synchronized void setErrorOnSizeCommand(boolean errorOnSizeCommand) {
    this.errorOnSizeCommand = errorOnSizeCommand;
  }

  /**
   * Gets whether or not a failure to determine the file size before a download
   * aborts the download.
   *
   * @return true if the download is aborted when the file size cannot be determined.
   * @see com.elrorio.inet.ftps.Ftps#setErrorOnSizeCommand
   */
  public synchronized boolean getErrorOnSizeCommand() {
    return errorOnSizeCommand;
  }

  /**
   * Check to see if feature is supported.
   *
   * @param feature feature to check for.
   * @return true if feature is supported, false if not.
   */
  public boolean isFeatureSupported(String feature) {
    feature = feature.trim();
    for (int i = 0; i < features.size(); i++) {
      if (features.get(i).toString().trim().startsWith(feature)) {
        return true;
      }
    }

    // didn't find the feature
    return false;
  }

  /**
   * Returns the features supported by the server.
   *
   * @return the features supported by the server.
   */
  public java.util.Enumeration getFeatures() throws FtpException {
    // send the FEAT command
    FeatRequest request = new FeatRequest();
    request.execute(new FtpsProtocolInterpreter(client));

    return new Vector(Arrays.asList(request.getFeatures())).elements();
  }

  /**
   * Sets the date/time stamp of the server file.
   * Not all servers support this method, you can only modify files owned by the client.
   *
   * @param filename name of file (on the server) to modify timestamp on.
   * @param time     Time to set file to.
   * @see com.elrorio.inet.ftps.Ftps#setFileCreationTime(String,java.util.Date)
   * @see com.elrorio.inet.ftps.Ftps#getFileTimestamp(String)
   */
  public synchronized void setFileModificationTime(String filename, java.util.Date time) throws FtpException {
    issueCommandCheck(messages[27] + (new SimpleDateFormat(messages[15]).format(time)) + " " + filename);
  }

  /**
   * Sets the date/time when the file was created on the server.
   * Not widely supported by servers and you can only modify files owned by the client.
   *
   * @param filename name of file (on the server) to modify timestamp on.
   * @param time     creation time to set file to.
   * @see com.elrorio.inet.ftps.Ftps#setFileModificationTime(String,java.util.Date)
   * @see com.elrorio.inet.ftps.Ftps#setFileTimestamp(String,java.util.Date)
   * @see com.elrorio.inet.ftps.Ftps#getFileTimestamp(String)
   */
  public synchronized void setFileCreationTime(String filename, java.util.Date time) throws FtpException {
    issueCommandCheck(messages[37] + (new SimpleDateFormat(messages[15]).format(time)) + " " + filename);
  }

  /**
   * Sets the date/time stamp of the server file.
   * Not all servers support this method, you can only modify files owned by the client.
   *
   * @param filename name of file (on the server) to modify timestamp on.
   * @param time     Time to set file to.
   * @see com.elrorio.inet.ftps.Ftps#setFileModificationTime(String,java.util.Date)
   * @see com.elrorio.inet.ftps.Ftps#setFileCreationTime(String,java.util.Date)
   * @see com.elrorio.inet.ftps.Ftps#getFileTimestamp(String)
   */
  public synchronized void setFileTimestamp(String filename, java.util.Date time) throws FtpException {
    TimeZone zone = TimeZone.getTimeZone(messages[16]);
    SimpleDateFormat sdf = new SimpleDateFormat(messages[15]);
    sdf.setTimeZone(zone);
    issueCommandCheck(messages[14] + sdf.format(time) + " " + filename);
  }

  /**
   * Returns the date/time when the file was last modified.
   * Not all servers support this method.
   *
   * @param filename file to return the date from.
   * @return Time of file date.
   * @throws FtpException if the request fails or the reply cannot be parsed.
   * @see com.elrorio.inet.ftps.Ftps#setFileModificationTime(String,java.util.Date)
   * @see com.elrorio.inet.ftps.Ftps#setFileCreationTime(String,java.util.Date)
   * @see com.elrorio.inet.ftps.Ftps#setFileTimestamp(String,java.util.Date)
   * @see com.elrorio.inet.ftps.Ftps#getFilesize(String)
   */
  public synchronized java.util.Date getFileTimestamp(String filename) throws FtpException {
    Assert.notNull(filename);
    ensureConnected();

    // form the FTP command and transmit it
    String response = issueCommandCheck(messages[14] + filename);

    // extract time representation of file
    StringTokenizer tokens = new StringTokenizer(response);
    try {
      tokens.nextToken();   // skip the reply code
      SimpleDateFormat sdf = new SimpleDateFormat(messages[15]);
      sdf.setTimeZone(TimeZone.getTimeZone(messages[16]));
      return sdf.parse(tokens.nextToken());
    } catch (Exception e) {
      throw new FtpException(response);
    }
  }

  /**
   * Returns the number of bytes of a specified file.
   * Not all servers support this request.
   * You can only request the file size of files that the user can access.
   *
   * @param file Name of file to query the size of.
   * @return number of bytes of file.
   * @throws FtpException if the filesize could not be determined.  If the server does not support
   *                      the request, an FtpException will be thrown.
   *                      If the file does not have read permissions, an FtpException will
   *                      also be thrown.
   * @see com.elrorio.inet.ftps.Ftps#setFileModificationTime(String,java.util.Date)
   * @see com.elrorio.inet.ftps.Ftps#setFileCreationTime(String,java.util.Date)
   * @see com.elrorio.inet.ftps.Ftps#setFileTimestamp(String,java.util.Date)
   * @see com.elrorio.inet.ftps.Ftps#getFileTimestamp(String)
   */
  public synchronized long getFilesize(String file) throws FtpException {
    Assert.notNull(file);
    ensureConnected();

    // form the FTP command and transmit it
    String returnString = issueCommandCheck(messages[0] + file);

    // extract file size
    StringTokenizer tokens = new StringTokenizer(returnString);
    try {
      tokens.nextToken();   // skip the reply code
      return Long.parseLong(tokens.nextToken());
    } catch (Exception e) {
      throw new FtpException(returnString);
    }
  }

  /**
   * Sets the parser used to parse file entries returned from the directory listing method.
   *
   * @param fileParser object used for parsing file entities returned from the server.
   * @see com.elrorio.inet.ftps.Ftps#getFtpFileParser
   */
  public synchronized void setFtpFileParser(FtpFileParser fileParser) {
    Assert.notNull(fileParser);
    this.fileParser = fileParser;
  }

  /**
   * Gets the FTP file parser used to parse the directory entity names.
   * The file parser is used to parse the file entries returned from the
   * directory list request.
   * Note that if one is not manually set, one will be chosen at login from the system type of the server.
   *
   * @return parser used to parse through the directory listings.
   * @see com.elrorio.inet.ftps.Ftps#setFtpFileParser
   */
  public FtpFileParser getFtpFileParser() {
    return fileParser;
  }

  /**
   * Sets the FTP Server name.
   *
   * @param hostname FTP server name to connect to.
   * @see com.elrorio.inet.ftps.Ftps#getHostname
   */
  public synchronized void setHostname(String hostname) {
    Assert.notNull(hostname);
    ensureDisconnected();
    this.hostname = hostname;
  }

  /**
   * Sets the FTP Server name for the client.
   *
   * @param hostname   FTP server name to connect to.
   * @param checkState true to require that the client is not connected before setting the hostname.
   */
  public synchronized void setHostname(String hostname, boolean checkState) {
    Assert.notNull(hostname);

    if (checkState) {
      ensureDisconnected();
    }

    this.hostname = hostname;
  }

  /**
   * Gets the FTP Server that this client is connected to.
   * If no hostname has been set, null is returned.
   *
   * @return name of the FTP server that the client is to connect to.
   * @see com.elrorio.inet.ftps.Ftps#setHostname
   */
  public synchronized String getHostname() {
    return hostname;
  }

  /**
   * Retrieves the file denoted by #param path
   * and returns it as an InputStream.
   * It is up to the user to close the input stream.
   *
   * @param path file to be downloaded, includes full path
   * @param skip number of bytes to skip before starting the transfer.
   * @return InputStream
   */
  public synchronized InputStream getInputStream(String path, long skip) throws IOException {
    try {
      setupDataConnection();
      if (skip > 0) {
        client.restart(Long.toString(skip));
      }

      // extract data
      return new DataConnectionInputStream(this, client.retrieve(path));
    } catch (FtpException e) {
      throw new IOException(e.getMessage());
    }
  }

  /**
   * Sets the amount of time to attempt to buffer output during closing.
   * By default the value is zero.
   *
   * @param linger time for which the system attempts to buffer unsent data.
   */
  public synchronized void setLinger(int linger) {
    Assert.greaterOrEqual(linger, 0L, messages[5] + linger);
    ensureDisconnected();
    this.linger = linger;
  }

  /**
   * Gets the amount of time to attempt to buffer output during closing.
   *
   * @return linger time.
   * @see com.elrorio.inet.ftps.Ftps#setLinger
   */
  public synchronized int getLinger() {
    return linger;
  }

  /**
   * Sets the Local directory that any files that are created are to be
   * stored in when downloading files.
   * <p>
   * By default, the local root directory is the current directory where the ftp process was started from.
   *
   * @throws IllegalArgumentException if the File is null or is not a directory.
   * @see #getLocalDir
   */
  public synchronized void setLocalDir(File path) {
    Assert.notNull(path);
    Assert.isTrue(path.exists(), messages[2] + path);
    Assert.isTrue(path.isDirectory(), messages[2] + path);

    localDir = path;
  }

  /**
   * Gets the Local directory that any files that are created are to be
   * stored in when downloading files.
   * By default, the local root directory is the current directory where the ftp process was started from.
   *
   * @see #setLocalDir
   */
  public synchronized File getLocalDir() {
    if (localDir == null) {
      resetLocalDir();
    }
    return localDir;
  }

  /**
   * Lists the contents of the local directory.
   * The listing consists of both file and directory types.
   *
   * @see #setLocalDir
   */
  public synchronized Enumeration getLocalDirListing() {
    return new DiskIterator(getLocalDir().toString(), "", false, true, false);
  }

  /**
   * Returns directory listing on remote location that matches the given regular expression.
   * Path may be null if directory listing is requested for current directory. If path is not
   * valid then no entries are returned. If regular expression is null/empty then
   * plain directory listing is performed.
   *
   * @param path Directory to list.
   * @param reg  to filter retrieved file list.
   * @return Enumeration of files that match the directory
   * @throws com.elrorio.inet.ftp.FtpException if getting the listing fails.
   */
  public Enumeration getMachineDirListing(String path, String reg)
      throws FtpException {
    Socket socket = null;
    BufferedReader reader = null;


    Matcher matcher = compileRegex(reg);
    ensureConnected();
    setupDataConnection();

    try {
      // open socket, get listing and fill up buffer
      socket = client.mlsd(path);
      reader = new BufferedReader(createReader(openDataStream(socket)));

      // parse the directory Strings and put them in a vector
      Vector entries = new Vector();
      Enumeration files = mlsdParser.parse(reader);

      // additional filter, if files match regexp add them to Vector
      while (files.hasMoreElements()) {
        FtpFile entry = (FtpFile) files.nextElement();
        if (matcher.matches(entry.getFilename())) {
          entries.addElement(entry);
        }
      }

      // notify listeners
      fireEvent(new FtpListingEvent(this, entries.elements()));
      return entries.elements();
    } catch (Exception e) {
      throw new FtpException(e.getMessage(), e);
    } finally {
      // if auto-decompression, close the inflater
      if (isCompressing() && (inflater != null)) {
        closeInflater();
      }

      // close reader
      IOTools.close(reader);

      // close socket
      IOTools.close(socket);

      readPendingResponse();
    }
  }

  /**
   * Returns directory listing on remote location.
   * Path may be null if directory listing is requested for current directory.
   * If path is not valid then no entries are returned.
   *
   * @param path Directory to list.
   * @throws com.elrorio.inet.ftp.FtpException if getting the listing fails.
   * @see com.elrorio.inet.ftps.Ftps#getMachineDirListing(String, String)
   */
  public Enumeration getMachineDirListing(String path) throws FtpException {
    return getMachineDirListing(path, null);
  }

  /**
   * Returns information about specified file or directory.
   * On success only one entry is returned.If requested file or directory doesn't exist then
   * FtpException is thrown.
   *
   * @param path to the file or directory which information should be listed.
   * @throws com.elrorio.inet.ftp.FtpException if listing fails.
   */
  public FtpFile getMachineFileListing(String path) throws FtpException {
    MLSTRequest request = new MLSTRequest();
    request.setFilename(path);
    request.execute(new FtpsProtocolInterpreter(client));

    return request.getFile();
  }

  /**
   * Gets the transfer mode of the FTPS client.
   *
   * @return 0 is mode is Automatic, 1 if ASCII, and 2 if Binary transfers.
   */
  public synchronized int getMode() {
    return transferMode.getCode();
  }

  /**
   * Returns an enumeration of the names in a specified directory.
   *
   * @param path Directory to show name listing of.
   * @return enumeration of name listings.
   * @throws FtpException if the listing could not be retrieved.
   * @see com.elrorio.inet.ftps.Ftps#getDirListing(String)
   */
  public synchronized Enumeration getNameListing(String path) throws FtpException {
    Assert.notNull(path);
    ensureConnected();
    setupDataConnection();

    // return the enumeration object
    return readSocketLines(client.nameList(path)).elements();
  }

  /**
   * Returns an enumeration of the names of the current directory.
   * This method is the same as
   * {@link com.elrorio.inet.ftps.Ftps#getNameListing(String)},
   * passing in the current directory.
   *
   * @return enumeration of current directory name listing.
   * @throws FtpException if the listing could not be retrieved.
   * @see com.elrorio.inet.ftps.Ftps#getNameListing(String)
   */
  public synchronized Enumeration getNameListing() throws FtpException {
    return getNameListing(CURRENT_DIR);
  }

  /**
   * Retrieves an output stream to attached to a remote file for uploading
   * the file.
   * It is up to the user to close the output stream.
   *
   * @param path   file to be uploaded, includes full path
   * @param skip   not used.
   * @param append flag indicating whether to append to an existing file or not, true to append, false not to append.
   * @return OutputStream
   */
  public synchronized OutputStream getOutputStream(String path, long skip, boolean append) throws IOException {
    try {
      setupDataConnection();

      Socket s;
      if (append) {
        s = client.append(path);
      } else {
        s = client.store(path);
      }

      return new DataConnectionOutputStream(this, s);
    } catch (FtpException e) {
      throw new IOException(e.getMessage());
    }
  }

  /**
   * Sets the NAT IP address for passive connections.
   * This address will automatically be used when determining the IP and port
   * to send the client to make passive FTP connections. This is useful when
   * a firewall is on the server's side and private or nonroutable IP addresses
   * are assigned to the hosts behind the firewall.
   * <p>
   * The client must be connected before this is called.
   *
   * @param nat_address NAT IP address.
   */
  public void setNATAddress(String nat_address) throws FtpException {
    if (client == null) {
      throw new FtpException(messages[3]);
    }
    client.setNATAddress(nat_address);
  }

  /**
   * Retrieves the NAT IP address for passive connections.
   * See {@link #setNATAddress(String)} for more information.
   */
  public String getNATAddress() throws FtpException {
    if (client == null) {
      throw new FtpException(messages[3]);
    }
    return client.getNATAddress();
  }

  /**
   * Sets whether or not PASV mode is used.
   * When using passive connections, the data connection is opened to the port returned by the FTP server.
   * When using active connections (passive = false), the data port range set with
   * {@link com.elrorio.inet.ftps.Ftps#setDataPortRange(int, int)} is used.
   * The default is to use passive connections.
   *
   * @param passive whether client is passively established.
   * @see com.elrorio.inet.ftps.Ftps#getPassive()
   */
  public synchronized void setPassive(boolean passive) {
    this.passive = passive;
  }

  /**
   * Gets whether PASV mode is used.
   *
   * @return true if passive transmission, false if not.
   * @see com.elrorio.inet.ftps.Ftps#setPassive
   */
  public synchronized boolean getPassive() {
    return passive;
  }

  /**
   * Sets the password for the FTP Server.
   * The password is set as a String.
   *
   * @param password password to authenticate with on the FTP server.
   * @see com.elrorio.inet.ftps.Ftps#getPassword
   */
  public synchronized void setPassword(String password) {
    Assert.notNull(password);
    ensureDisconnected();
    this.password = password;
  }

  /**
   * Gets the password of the FTP Server.
   * This is the password which will be sent to the ftp server.
   *
   * @see com.elrorio.inet.ftps.Ftps#setPassword
   */
  public synchronized String getPassword() {
    return password;
  }

  /**
   * Sets the Port that this FTPS client should connect to for FTP sessions.
   * By default, this port is 21.  Should be changed to be the known port for the particular
   * FTP server that this client is to connect to.
   *
   * @param port port that the client is to connect to.
   * @see com.elrorio.inet.ftps.Ftps#getPort
   */
  public synchronized void setPort(int port) {
    ensureDisconnected();
    this.port = port;
  }

  /**
   * Gets the port that this FTPS client is connected to for FTP sessions.
   * By default, this port is 21.
   *
   * @return port that the client is connected to.
   * @see com.elrorio.inet.ftps.Ftps#setPort
   */
  public synchronized int getPort() {
    return port;
  }

  /**
   * Sets the address that will be sent in the PORT or EPRT command when doing
   * an active FTP command.  If this value is null then the default behavior
   * is to use the IP address of this FTP client.
   *
   * @param portAddress IP address that is sent to the FTP server when doing active connections.
   * @see #getPortAddress
   * @see #setUseEPRT
   */
  public void setPortAddress(String portAddress) {
    this.portAddress = portAddress;
    if (client != null) {
      client.setPortAddress(portAddress);
    }
  }

  /**
   * Gets the address that will be sent in the PORT or EPRT command when doing
   * an active FTP command.
   *
   * @see #setPortAddress
   * @see #setUseEPRT
   */
  public String getPortAddress() {
    return portAddress;
  }

  /**
   * Sets the protection level for file transfers.<br>
   * level is one of <br>
   * <i>C </i>Clear, <br>
   * <i> S</i> Safe, <br>
   * <i>E </i>Confidential, <br>
   * <i>P </i>Private.
   */
  public void setProtectionLevel(char level) throws FtpException {
    client.protectionLevel(level);
  }

  /**
   * Gets the FTP Server response code of the last response.
   *
   * @return the last response code, or -1 if it cannot be determined.
   */
  public synchronized int getResponseCode() {
    try {
      return client.getLastResponse().getCode();
    } catch (Exception e) {
      return -1;
    }
  }

  /**
   * Sets the send buffer size for the data socket in bytes.
   * Specifying a buffer size of -1 implying using the OS's default send/receive buffer size.
   *
   * @param size send buffer size in bytes. Specify -1 to use the OS default.
   */
  public synchronized void setSendBufferSize(int size) {
    sendBufferSize = size;
    if (client != null) client.setSendBufferSize(size);
  }

  /**
   * Sets the receive buffer size for the data socket in bytes.
   * Specifying a buffer size of -1 implying using the OS's default
   * default send/receive buffer size.
   *
   * @param size receive buffer size in bytes. Specify -1 to use the OS default.
   */
  public synchronized void setReceiveBufferSize(int size) {
    receiveBufferSize = size;
    if (client != null) client.setReceiveBufferSize(size);
  }

  public void setServerCertificates(KeyStore trustStore)
      throws FtpException {
    ctxFactory.setCertificates(trustStore);
    sslContext = null;
  }

  public void setServerCertificates(String trustStoreFilename, String password)
      throws FtpException {
    ctxFactory.setCertificates(trustStoreFilename, password);
    sslContext = null;
  }

  public void setServerCertificates(String trustStoreFilename, String password, String storetype)
      throws FtpException {
    ctxFactory.setStoreType(storetype);
    setServerCertificates(trustStoreFilename, password);
  }

  /**
   * Sets the whether or not the FTPS client sends a CCC command before executing a QUIT.
   *
   * @param shutdownCCC true to send the CCC before a QUIT, false otherwise.
   */
  public void setShutdownCCC(boolean shutdownCCC) {
    this.shutdownCCC = shutdownCCC;
    if (client != null) {
      client.setShutdownCCC(shutdownCCC);
    }
  }

  /**
   * Gets the flag indicating whether the client should send a CCC before issuing a QUIT command.
   *
   * @return true if CCC is to be sent before the QUIT command is executed, false if it is not sent.
   * @see #setShutdownCCC
   */
  public boolean getShutdownCCC() {
    return shutdownCCC;
  }

  /**
   * Gets the System type that the FTP server is running.
   * {@link java.util.StringTokenizer} should be used to
   * parse out the 1st token in this string to determine the system type.
   *
   * @return String denoting the system type.
   * @throws FtpException if a Socket error or the server sends a bad response code.
   *                      In all cases, the server has failed to get the System type.
   */
  public synchronized String getSystemType() throws FtpException {
    ensureConnected();
    return client.system();
  }

  /**
   * Sets the connection timeout used for the connection to the server.
   * The default is 30000.
   *
   * @param timeout timeout value.
   * @see com.elrorio.inet.ftps.Ftps#getTimeout
   */
  public synchronized void setTimeout(int timeout) {
    Assert.greaterOrEqual(timeout, 0L, messages[12] + timeout);
    ensureDisconnected();
    this.timeout = timeout;
  }

  /**
   * Gets the connection timeout used for the connection to the server.
   *
   * @return timeout value.
   * @see com.elrorio.inet.ftps.Ftps#setTimeout
   */
  public synchronized int getTimeout() {
    return timeout;
  }

  /**
   * Sets the Username of the FTP Server.
   *
   * @param username Username to log into the ftp server with.
   * @see com.elrorio.inet.ftps.Ftps#getUsername
   */
  public synchronized void setUsername(String username) {
    Assert.notNull(username);
    ensureDisconnected();
    this.username = username;
  }

  /**
   * Gets the FTP Server username.
   * This is the username which will be sent to the ftp server.
   *
   * @return username to log into ftp server with.
   * @see com.elrorio.inet.ftps.Ftps#setUsername
   */
  public synchronized String getUsername() {
    return username;
  }

  /**
   * Sets whether or not EPSV is used for PASV connections.
   *
   * @param useEPSV true to use EPSV, false if PASV is to be used instead.
   * @see #getUseEPSV
   */
  public synchronized void setUseEPSV(boolean useEPSV) {
    this.useEPSV = useEPSV;
    if (client != null) client.setUseEPSV(useEPSV);
  }

  /**
   * Gets whether or not EPSV is used for PASV connections.
   *
   * @return true to use EPSV, false if PASV is to be used instead.
   * @see #setUseEPSV
   */
  public synchronized boolean getUseEPSV() {
    return useEPSV;
  }

  /**
   * Sets whether or not EPRT is used for PORT connections.
   *
   * @param useEPRT true to use EPRT, false if PORT is to be used instead.
   * @see #getUseEPRT
   */
  public synchronized void setUseEPRT(boolean useEPRT) {
    this.useEPRT = useEPRT;
    if (client != null) client.setUseEPRT(useEPRT);
  }

  /**
   * Gets whether or not EPRT is used for PORT connections.
   *
   * @return true to use EPRT, false if PORT is to be used instead.
   * @see #setUseEPRT
   */
  public synchronized boolean getUseEPRT() {
    return useEPRT;
  }

  /**
   * Sets the Wire Encoding. This is the encoding that data
   * sent over the wire between this client and the FTP server
   * are translated to and from. By default, there is no
   * wire encoding.
   *
   * @param encoding wire encoding.
   */
  public void setWireEncoding(String encoding) {
    encodingWire = encoding;
  }

  /**
   * Retrieves the Wire Encoding. This is the encoding that data
   * sent over the wire between this client and the FTP server
   * are translated to and from. By default, there is no
   * wire encoding.
   *
   * @return the wire encoding.
   */
  public String getWireEncoding() {
    return encodingWire;
  }

  /**
   * Sets the certificate verifier of the client.
   * Same as {@link #setFtpsCertificateVerifier(FtpsCertificateVerifier)}.
   *
   * @param verifier callback class.
   */
  public void addFtpsCertificateVerifier(FtpsCertificateVerifier verifier) {
    setFtpsCertificateVerifier(verifier);
  }

  /**
   * Sets the verifier class that is registered to receive the events.
   *
   * @param verifier callback class.
   */
  public void setFtpsCertificateVerifier(FtpsCertificateVerifier verifier) {
    Assert.notNull(verifier);
    certificateListener = verifier;
  }

  /**
   * Returns verifier listener.
   *
   * @return verifier listener
   */
  public FtpsCertificateVerifier getFtpsCertificateVerifier() {
    return certificateListener;
  }

  /**
   * Adds an event listener to the client.
   *
   * @param listener class that is registered to receive the events.
   * @throws IllegalArgumentException if the listener is null.
   * @see #removeFtpListener(FtpListener)
   */
  public void addFtpListener(FtpListener listener) {
    Assert.notNull(listener);
    LinkedList copy = (LinkedList) listeners.clone();
    copy.add(listener);
    synchronized (this) {
      listeners = copy;
    }
  }

  /**
   * Changes your password.
   *
   * @param oldPassword old password.
   * @param newPassword new password to change to.
   */
  public synchronized void changePassword(String oldPassword, String newPassword) throws FtpException {
    issueCommandCheck(messages[31] + oldPassword + messages[30] + "" + newPassword + "");
  }

  /**
   * Allows you to compare a local file with a remote file -
   * to see if they are equal or not. This is done through the
   * file checksum, which is computed the same way on the client
   * and the server for the comparison.
   *
   * @param localfile  local file to compare.
   * @param remotefile file compare remote file with.
   * @return true if the files are equal, false if otherwise.
   * @throws com.elrorio.inet.ftp.FtpException if it could not perform the checksum on the remote file.
   */
  public synchronized boolean checksum(File localfile, String remotefile) throws FtpException {
    FileInputStream file = null;
    try {
      // open up a stream to the local file and
      // perform the checksum comparison
      file = new FileInputStream(localfile);
      return verifyChecksum(file, remotefile);
    } catch (IOException e) {
      throw new FtpException(e.getMessage(), e);
    } finally {
      // close stream to local file
      IOTools.close(file);
    }
  }

  /**
   * Allows you to compare a byte array with a remote file-
   * to see if they are equal or not. This is done through the
   * file checksum, which is computed the same way on the client
   * and the server for the comparison.
   *
   * @param bytes      byte array to compare remote file with.
   * @param remotefile file compare remote file with.
   * @return true if the files are equal, false if otherwise.
   * @throws com.elrorio.inet.ftp.FtpException if it could not perform the checksum on the remote file.
   */
  public synchronized boolean checksum(byte[] bytes, String remotefile) throws FtpException {
    return verifyChecksum(new ByteArrayInputStream(bytes), remotefile);
  }

  /**
   * Tells FTP site to clear the command channel.
   *
   * @throws FtpException if failed to clear command channel.
   */
  public void clearCommandChannel() throws FtpException {
    ensureConnected();
    client.clear();
  }

  /**
   * Issues the connect command to the FTPS server.
   * If a connect has already been done, it is first disconnected from then
   * the new connect is executed.
   * <p/>
   * Once the connect is complete (i.e. return from method), the login() has been executed.
   *
   * @throws FtpException if one was generated.
   * @see com.elrorio.inet.ftps.Ftps#connect(boolean)
   * @see com.elrorio.inet.ftps.Ftps#disconnect()
   */
  public synchronized void connect() throws FtpException {
    connect(true);
  }

  /**
   * Issues the connect command to the FTPS server.
   * If a connect has already been done, it is first disconnected from then
   * the new connect is executed.
   *
   * @param execute if true, {@link #login()} is executed after the connection is made.
   * @throws FtpException if it cannot setup any streams to the FTPS server.
   * @see com.elrorio.inet.ftps.Ftps#connect()
   * @see com.elrorio.inet.ftps.Ftps#disconnect
   */
  public synchronized void connect(boolean execute) throws FtpException {

    // if anything is currently open, close the connection.
    if (isConnected()) {
      disconnect();
    }

    // create client which will make the connection
    ConnectionParameters params = null;

    if (proxyHostname == null) {
      params = new ConnectionParameters(hostname, port, timeout);
    } else {
      params = new ConnectionParameters(hostname, port, timeout, proxyHostname, proxyPort,
          proxyUsername, proxyPassword, proxyType);
    }

    // data port info isn't set up on client. it is done in setupDataConnection()

    logger.fine(messages[34] + hostname + messages[33] + port);

    SSLContext sslCtx = sslContext != null ? sslContext : ctxFactory.getContext();

    client = connectionStrategy.createClient(this, params, sslCtx, enabledCiphers, logger);
    client.serverHost = null;
    // a new session starts in the server's default type, so the last one's is forgotten
    mode = AUTO;

    // set miscellaneous information
    client.setSendBufferSize(sendBufferSize);
    client.setReceiveBufferSize(receiveBufferSize);
    client.setUseEPSV(getUseEPSV());
    client.setUseEPRT(getUseEPRT());
    client.setAutoDetectIpv6(getAutoDetectIpv6());

    if (portAddress != null) {
      client.setPortAddress(portAddress);
    }

    // alert listeners
    fireEvent(new FtpConnectedEvent(this, hostname));

    if (execute) login();

    loadFeatures();

    try {
      currentDir = getDir();
    } catch (Exception e) {
      // do nothing
    }

    if (compression) {
      enableDataProtection();
    } else {
      dataProtected = false;
    }
  }

  private void loadFeatures() {
    // get the server features
    try {
      features = new Vector();
      java.util.Enumeration e = getFeatures();
      while (e.hasMoreElements()) {
        features.add(e.nextElement().toString());
      }

      featuresCommandSuccessful = true;
    } catch (FtpException e) {
      featuresCommandSuccessful = false;
    }
  }

  /**
   * Return true if the command to retrieve features is successful.
   *
   * @return true if the command to retrieve features is successful.
   */
  public boolean getServerFeaturesCommandSuccessful() {
    return featuresCommandSuccessful;
  }

  /**
   * Deletes a directory indicated on the FTP server.
   * Unless deleting recursively, this method will fail if the directory is not empty.
   *
   * @param dir       Name of the directory to delete from the FTP server.
   * @param recursive flag indicating whether or not the delete operation should
   *                  be performed recursively.
   * @throws FtpException if the directory could not be deleted.
   * @see com.elrorio.inet.ftps.Ftps#deleteDir(String)
   */
  public synchronized void deleteDir(String dir, boolean recursive) throws FtpException {
    Assert.notNull(dir);
    ensureConnected();

    if (recursive) {
      deleteRecursive(dir);
    } else {
      client.removeDirectory(dir);
      fireEvent(new FtpDeleteDirEvent(this, dir, currentDir));
    }
  }

  /**
   * Deletes a directory indicated on the FTP server.
   * This method will fail if the directory is not empty.
   *
   * @param dir Name of the directory to delete from the FTP server.
   * @throws FtpException if the directory could not be deleted.
   * @see com.elrorio.inet.ftps.Ftps#deleteDir(String,boolean)
   */
  public synchronized void deleteDir(String dir) throws FtpException {
    deleteDir(dir, false);
  }

  /**
   * Deletes a file indicated on the FTP server.
   *
   * @param file Name of the file to delete from the FTP server.
   * @throws com.elrorio.inet.ftp.FtpException if the file could not be deleted.
   */
  public synchronized void deleteFile(String file) throws FtpException {
    Assert.notNull(file);
    ensureConnected();

    client.delete(file);
    fireEvent(new FtpDeleteFileEvent(this, file, currentDir));
  }

  /**
   * Closes the FTPS client connection.
   */
  public synchronized void disconnect() {
    // if client is still connected, quit and close client
    if ((client != null) && !client.isClosed()) {
      quitQuietly();
      client.close();
      fireEvent(new FtpDisconnectedEvent(this, hostname));
    }
  }

  /**
   * Downloads a file from the FTP server and puts it in a provided OutputStream.
   * All of the lines of the remote file are put into that stream until everything has been transfered.
   * The OutputStream is not closed!
   *
   * @param filename File to download.  The file will be written to the stream.
   * @param output   OutputStream to put the downloaded file in.
   * @throws FtpException if the download fails.
   * @see com.elrorio.inet.ftps.Ftps#download(String)
   * @see com.elrorio.inet.ftps.Ftps#download(String,String)
   */
  public synchronized void download(OutputStream output, String filename) throws FtpException {
    retrieveFile(output, filename, 0);
  }

  /**
   * Downloads a file from the FTP server into a file of the local directory.
   * If the download fails and the local file is empty, the local file is deleted.
   *
   * @param localfile  output file to write data to.
   * @param remotefile File to download.
   * @throws FtpException if the download fails.
   * @see com.elrorio.inet.ftps.Ftps#download(String)
   * @see com.elrorio.inet.ftps.Ftps#download(OutputStream,String)
   */
  public synchronized File download(String localfile, String remotefile) throws FtpException {
    if (leavesDirectory(localfile)) {
      throw new FtpException("Local file is outside the local directory: " + localfile);
    }
    File file = new File(getLocalDir(), localfile);
    OutputStream output = openOutputStream(file);
    try {
      download(output, remotefile);
    } catch (FtpException e) {
      if (file.length() == 0) {
        file.delete();
      }
      throw e;
    } finally {
      // close the local file output stream
      IOTools.close(output);
    }
    return file;
  }

  /**
   * Downloads a file from the FTP server into the local directory, using the same name.
   *
   * @param file file to download to local directory - use the same name
   * @throws FtpException if the download fails.
   * @see com.elrorio.inet.ftps.Ftps#download(String,String)
   * @see com.elrorio.inet.ftps.Ftps#download(OutputStream,String)
   */
  public synchronized File download(String file) throws FtpException {
    return download(file, file);
  }

  /**
   * Downloads a single directory given it's path and creates an identical directory
   * structure on the local machine.  If the local target directory already exists,
   * the method will still run but silently use the existing structure.
   * <p/>
   * <p>ie. downloadDir("/my_dir") would create and download the remote directory
   * to the local directory "my_dir".</p>
   *
   * @param remoteDir the directory to be downloaded.
   * @throws FtpException if there is a serious error
   *                      the calling method might want to handle and report
   *                      to the user.
   */
  public synchronized void downloadDir(String remoteDir) throws FtpException {
    Assert.notNull(remoteDir);
    ensureConnected();

    String currRemoteDir = currentDir;
    setDir(remoteDir);
    File currLocalDir = getLocalDir();
    String downDirName = "";

    Enumeration dirListing;
    FtpFile entry;
    try {
      downDirName = extractBaseName(remoteDir);

      if (!downDirName.equals(UP_DIR)) {
        File fDownDirName = makeLocalDir(downDirName);
        setLocalDir(fDownDirName);
      }
      dirListing = getDirListing();

      while (dirListing.hasMoreElements() && !interrupted()) {
        entry = (FtpFile) dirListing.nextElement();
        // download files, recurse into directories other than the dot directories
        if (!entry.isDirectory()) {
          download(entry.getFilename());
        } else {
          if (!isDotDirectory(entry)) {
            downloadDir(entry.getFilename());
          }
        }
      }
    } finally {
      setDir(currRemoteDir);
      setLocalDir(currLocalDir);
    }
  }

  /**
   * Downloads a single directory given it's path and creates an identical directory
   * structure on the local machine.  If the local target directory already exists,
   * the method will still run but silently use the existing structure.
   * <p/>
   * <p>ie. downloadDir("/my_dir") would create and download the remote directory
   * to the local directory "my_dir".</p>
   *
   * @param remoteDir       the directory to be downloaded.
   * @param retries         the number of times to attempt the directory download upon failure
   * @param verifyChecksums flag indicating whether or not checksums should be verified for each file download.
   * @throws FtpException if there is a serious error the calling method might want to handle and report
   *                      to the user.
   * @see #downloadDir(String)
   * @see #downloadDir(String,int,int,boolean)
   */
  public synchronized void downloadDir(String remoteDir, int retries, boolean verifyChecksums)
      throws FtpException {
    downloadDir(remoteDir, retries, 0, verifyChecksums);
  }

  /**
   * Downloads a single directory given it's path and creates an identical directory
   * structure on the local machine.  If the local target directory already exists,
   * the method will still run but silently use the existing structure.
   * <p/>
   * <p>ie. downloadDir("/my_dir") would create and download the remote directory
   * to the local directory "my_dir".</p>
   *
   * @param remoteDir       the directory to be downloaded.
   * @param retries         the number of times to attempt the directory download upon failure
   * @param delay           the number of seconds between retries if the transfer fails.
   * @param verifyChecksums flag indicating whether or not checksums should be verified
   *                        for each file download.
   * @throws FtpException if there is a serious error
   *                      the calling method might want to handle and report
   *                      to the user.
   * @see #downloadDir(String,int,boolean)
   * @see #downloadDir(String)
   */
  public synchronized void downloadDir(String remoteDir, int retries, int delay, boolean verifyChecksums)
      throws FtpException {
    Assert.notNull(remoteDir);
    ensureConnected();

    String currRemoteDir = currentDir;
    setDir(remoteDir);
    File currLocalDir = getLocalDir();
    int count = 0;
    boolean success = false;

    // extract the base name, and create the same directory locally
    String downDirName = extractBaseName(remoteDir);
    if (!downDirName.equals(UP_DIR)) {
      File fDownDirName = makeLocalDir(downDirName);
      setLocalDir(fDownDirName);
    }

    // store files that need to be downloaded into a vector
    Vector vFiles = getRemoteFileList(remoteDir);

    // create the empty sub directories locally
    Vector astrDirs = collectRemoteFiles(remoteDir);
    createLocalDirs(astrDirs, new File(remoteDir));

    String directory = currentDir;
    File local = getLocalDir();
    // continue until the file has been downloaded or the retry limit has been reached
    while ((count <= retries) && !interrupted()) {
      try {
        // try to download entire directory
        downloadFiles(directory, local, verifyChecksums, vFiles);
        success = true;
      } catch (Exception e) {
        if (count >= retries) {
          throw new FtpException(e.getMessage());
        } else if (count < retries) {
          try {
            Thread.sleep(delay * 1000);
          } catch (InterruptedException ex) {
            // ignore exceptions
          }
        }
        disconnect();
        connect();
        count++;
      }

      if (success) {
        setDir(currRemoteDir);
        setLocalDir(currLocalDir);
        break;
      }
    }
  }

  /*
   * Downloads the specified files, removing each from the list once it is downloaded.
   *
   * @param remoteDir the directory to be downloaded.
   * @param localDir the local directory to download to.
   * @param verifyChecksums flag indicating whether or not checksums should be verified
   *                        for each file download.
   * @param files list of files to download.
   * @throws FtpException if there is a serious error
   *                      the calling method might want to handle and report
   *                      to the user.
   */
  private void downloadFiles(String remoteDir, File localDir, boolean verifyChecksums, Vector files)
      throws IOException, FtpException {

    File rootDir = new File(remoteDir);

    while ((files.size() > 0) && !interrupted()) {
      setDir(remoteDir);
      setLocalDir(localDir);
      String file = (String) files.elementAt(0);
      File remoteFile = new File(file);

      // relative path for new directory name
      String newDirName = FileTools.getRelativePath(rootDir, remoteFile);

      if ((newDirName != null) && !newDirName.equals(CURRENT_DIR)) {
        setDir(newDirName);
        setLocalDir(makeLocalDir(newDirName));
      }

      // download the file
      download(remoteFile.getName());

      // if there's a corrupt transfer, the check fails prompting the user to re-run
      // the download operation
      File localFile = new File(getLocalDir() + "" + remoteFile.getName());
      if ((localFile.length() > 0) && verifyChecksums &&
          isFeatureSupported(messages[11])) {
        String remotebase = currentDir;
        if (!remotebase.endsWith("") && !remotebase.endsWith("")) {
          remotebase += "";
        }

        if (!checksum(localFile, remotebase + remoteFile.getName())) {
          throw new FtpException(messages[10]);
        }
      }
      files.remove(0);
    }
  }

  /**
   * Downloads a single directory given it's path and creates an identical directory
   * structure on the local machine, using several concurrent download threads.
   * If the local target directory already exists,
   * the method will still run but silently use the existing structure.
   * <p/>
   * <p>ie. downloadDir("/my_dir") would create and download the remote directory
   * to the local directory "my_dir".</p>
   *
   * @param remoteDir       the directory to be downloaded.
   * @param retries         the number of times to attempt the directory download upon failure
   * @param verifyChecksums flag indicating whether or not the transfer should be verified
   *                        for corruption.
   * @param threadCount     the number of concurrent download threads to use.
   * @throws FtpException occurs when a error downloading the files.
   */
  public void downloadDir(String remoteDir, int retries, boolean verifyChecksums, int threadCount)
      throws FtpException {
    downloadDir(remoteDir, retries, 0, verifyChecksums, threadCount);

  }

  /**
   * Downloads a single directory given it's path and creates an identical directory
   * structure on the local machine, using several concurrent download threads.
   * If the local target directory already exists,
   * the method will still run but silently use the existing structure.
   * <p/>
   * <p>ie. downloadDir("/my_dir") would create and download the remote directory
   * to the local directory "my_dir".</p>
   *
   * @param remoteDir       the directory to be downloaded.
   * @param retries         the number of times to attempt the directory download upon failure
   * @param delay           the number of seconds to wait before retrying a download.
   * @param verifyChecksums flag indicating whether or not the transfer should be verified
   *                        for corruption.
   * @param threadCount     the number of concurrent download threads to use.
   * @throws FtpException occurs when a error downloading the files.
   */
  public synchronized void downloadDir(String remoteDir, int retries, int delay,
                                       boolean verifyChecksums, int threadCount)
      throws FtpException {

    // Validate parameters
    if ((threadCount == 0) || (threadCount == 1)) {
      downloadDir(remoteDir, retries, delay, verifyChecksums);
      return;
    }
    if (threadCount < 0) {
      throw new FtpException(messages[9] + threadCount + messages[6]);
    }

    String currRemoteDir = getDir();
    setDir(remoteDir);
    File currLocalDir = getLocalDir();
    int count = 0;
    boolean success = false;

    // extract the base name, and create the same directory locally
    String downDirName = extractBaseName(remoteDir);
    if (!downDirName.equals(UP_DIR)) {
      File fDownDirName = makeLocalDir(downDirName);
      setLocalDir(fDownDirName);
    }

    // store files that need to be downloaded into a vector
    Vector vFiles = getRemoteFileList(remoteDir);

    // create the empty sub directories locally
    Vector astrDirs = collectRemoteFiles(remoteDir);
    createLocalDirs(astrDirs, new File(remoteDir));

    String directory = getDir();
    File local = getLocalDir();
    // continue until the file has been downloaded or the retry limit has been reached
    while ((count <= retries) && !interrupted()) {
      try {
        // try to download entire directory
        downloadParallel(directory, local, verifyChecksums, vFiles, threadCount);
        success = true;
      } catch (Exception e) {
        abortDownloadThreads();
        if (count >= retries) {
          throw new FtpException(e.getMessage());
        } else if (count < retries) {
          try {
            Thread.sleep(delay * 1000);
          } catch (InterruptedException ex) {
            // ignore exceptions
          }
        }
        disconnect();
        connect();
        count++;
      }

      if (success) {
        setDir(currRemoteDir);
        setLocalDir(currLocalDir);
        break;
      }
    }
  }

  /**
   * Downloads the specified file collection to the current directory and
   * local directory given the specified number of concurrent download threads.
   *
   * @param remoteDir       current directory on the remote server.
   * @param localDir        current local directory.
   * @param verifyChecksums whether or not the transfer should be verified
   *                        for corruption.
   * @param files           files to download from the remote server
   * @param threadCount     number of concurrent download threads to use.
   * @throws FtpException occurs when a error downloading the files.
   */
  private void downloadParallel(String remoteDir, File localDir, boolean verifyChecksums,
                                Vector files, int threadCount)
      throws IOException, FtpException {

    downloadItems.clear();  // clear from any earlier download attempt

    int numFiles = files.size();

    // Allocate array of vectors used for delegating files to each download thread
    Vector[] delegates = new Vector[threadCount];
    for (int i = 0; i < threadCount; i++) {
      delegates[i] = new Vector();
    }

    // Fill array
    int delegateCount = 0;
    for (int i = 0; i < numFiles; i++) {
      if (delegateCount >= delegates.length) {
        delegateCount = 0;
      }
      Vector currentDelegate = delegates[delegateCount];
      currentDelegate.add(files.get(i));
      delegates[delegateCount++] = currentDelegate;
    }

    // for each delegate, create a FtpsDownloadItem and keep it a vector of Download Items
    for (int i = 0; i < delegates.length; i++) {
      Vector currentDelegate = delegates[i];
      if (currentDelegate.size() == 0) {
        continue;    // Skip empty delegates
      }
      downloadItems.add(new FtpsDownloadItem(this, currentDelegate, verifyChecksums, remoteDir, this.localDir));
    }

    // start each DownloadItem
    for (int i = 0; i < downloadItems.size(); i++) {
      FtpsDownloadItem downloadItem = (FtpsDownloadItem) downloadItems.get(i);
      downloadItem.start();
    }

    // wait for each thread to complete before continuing
    for (int i = 0; i < downloadItems.size(); i++) {
      FtpsDownloadItem downloadItem = (FtpsDownloadItem) downloadItems.get(i);

      if (interrupted()) {
        downloadItem.cancelTransfer();
      }

      if (downloadItem.getConnected()) {
        try {
          Thread.sleep(100);
        } catch (Exception e) {
          // just continue
        }
        i--;
      }
    }
  }

  public void abortDownloadThreads() {
    for (int i = 0; i < downloadItems.size(); i++) {
      FtpsDownloadItem downloadItem = (FtpsDownloadItem) downloadItems.get(i);
      downloadItem.cancelTransfer();
    }
  }

  /**
   * Sets a flag indicating that the current operation should be aborted.
   *
   * @see #interrupted
   */
  public void interrupt() {
    interruptRequested = true;
  }

  /**
   * Returns whether or not the {@link #interrupt} method was called.
   *
   * @return true if {@link #interrupt} was called, false if not.
   */
  public boolean interrupted() {
    return interruptRequested;
  }

  /**
   * Issues a raw FTP command to the FTPS server and notifies the listeners of the command.
   *
   * @param command command to send to the FTPS server.
   * @return response from server.
   * @throws FtpException if the command fails.
   * @see #issueCommandCheck(String)
   */
  public synchronized String issueCommand(String command) throws FtpException {
    Assert.notNull(command);
    ensureConnected();
    fireEvent(new FtpCommandEvent(this, command));

    return issueCommandCheck(command);
  }

  /**
   * Issues a raw FTP command to the FTPS server.
   * If there is a problem with the FTP command, an exception is thrown.
   *
   * @param command command to send to FTPS server.
   * @return response from server.
   * @see #issueCommand(String)
   */
  public synchronized String issueCommandCheck(String command) throws FtpException {
    Assert.notNull(command);
    ensureConnected();

    // execute the command
    return client.sendRequest(command).toString();
  }

  /**
   * Authenticates you with the server using your username, password and account (if it was set).
   * <p/>
   * This function should not be executed explicitly, unless the {@link #connect(boolean)}
   * function is executed with the flag being set to false.
   * If the connect() method without parameters is used, this method is executed, and is not
   * required.
   *
   * @throws FtpException if it cannot login.
   * @see com.elrorio.inet.ftps.Ftps#connect
   * @see com.elrorio.inet.ftps.Ftps#connect(boolean)
   * @see com.elrorio.inet.ftps.Ftps#setAccount
   */
  public void login() throws FtpException {
    // log in to server using the authentication method
    connectionStrategy.authenticate(client, username, password, account);

    // detect the FTP file parser
    detectParser();

    // switch to binary mode
    setBinary();
  }

  /**
   * Makes a directory on the FTPS server.
   *
   * @param dir Directory to make.
   * @throws FtpException if the directory could not be made.
   * @see com.elrorio.inet.ftps.Ftps#setDir(String)
   */
  public synchronized void makeDir(String dir) throws FtpException {
    Assert.notNull(dir);
    ensureConnected();

    client.makeDirectory(dir);
    fireEvent(new FtpCreateDirEvent(this, dir, currentDir));
  }

  /**
   * Makes a directory and all of it's subdirectories on the FTPS server.
   *
   * @param dir directory to make. This can be either a full or partial path.
   * @throws FtpException if a directory could not be made.
   */
  public synchronized void makeDirRecursive(String dir) throws FtpException {
    // make sure the directory does not contain the current directory
    String initDir = currentDir;
    if (dir.indexOf(initDir) == 0) {
      dir = dir.substring(initDir.length());
    }

    // create the directories if necessary
    StringTokenizer thePath = new StringTokenizer(dir, "");
    while (thePath.hasMoreElements()) {
      String cn = (String) thePath.nextElement();
      try {
        setDir(cn);
      } catch (FtpException e) {
        makeDir(cn);
        setDir(cn);
      }
    }

    setDir(initDir);
  }

  /**
   * Makes local directory, and returns a file object created from that directory name.
   * If the directory exists, the existing directory name object is returned.
   *
   * @param localPath directory to make relative to the local directory.
   */
  public synchronized File makeLocalDir(String localPath) {
    Assert.notNull(localPath);
    Assert.isTrue(!leavesDirectory(localPath), "Local directory is outside the local directory: " + localPath);

    File downDir = new File(getLocalDir(), localPath);
    if (!downDir.exists()) {
      downDir.mkdirs();
    }
    return downDir;
  }

  /**
   * Deletes all files and directories that match an regular expression.
   *
   * @param regexp regular expression to specify which files or directories to delete from the server.
   * @throws FtpException if there is a serious error.
   * @see #mdownload(String)
   */
  public synchronized void mdelete(String regexp) throws FtpException {
    Matcher matcher = compileRegex(regexp);
    Enumeration listing = getDirListing();

    // delete all files or directories that match the pattern
    while (listing.hasMoreElements() && !interrupted()) {
      FtpFile entry = (FtpFile) listing.nextElement();

      // delete if it matches
      String filename = entry.getFilename();
      if (matcher.matches(filename)) {
        if (entry.isDirectory()) {
          deleteDir(filename);
        } else {
          deleteFile(filename);
        }
      }
    }
  }

  /**
   * Downloads files from an enumeration list.
   * Each object in the enumeration is converted to a String, and they are passed one by one as the filename
   * to {@link #download(String)}.
   * <p>
   * Note, that the objects in the enumerator don't have to be Strings, as long as the toString() method of the objects
   * are overloaded to properly return the name of the file.
   *
   * @param index enumeration of files to download from the current directory on the FTPS server.
   * @throws FtpException if there is an exception.
   */
  public synchronized void mdownload(Enumeration index) throws FtpException {
    // download each file in the list
    while (index.hasMoreElements() && !interrupted()) {
      String entry = index.nextElement().toString();
      if (entry != null) {
        download(entry);
      }
    }
  }

  /**
   * Downloads all files that match an regular expression.
   *
   * @param regexp regular expression to specify which files to download from the server.
   * @throws FtpException if there is a serious error.
   * @see #mdelete(String)
   */
  public synchronized void mdownload(String regexp) throws FtpException {
    Matcher matcher = compileRegex(regexp);
    Enumeration listing = getDirListing();

    // download all files that match the pattern
    while (listing.hasMoreElements() && !interrupted()) {
      FtpFile entry = (FtpFile) listing.nextElement();

      // download if it matches
      String filename = entry.getFilename();
      if (!entry.isDirectory()) {
        if (matcher.matches(filename)) {
          download(filename);
        }
      }
    }
  }

  /**
   * Uploads files from an enumeration list.
   * Each object in the enumeration must be a String, and they are passed one by one as the file
   * to {@link #upload(String)}.
   *
   * @param files enumeration of files to upload from the local directory.
   * @throws FtpException if there is a serious error.
   * @see #mupload(String)
   */
  public synchronized void mupload(Enumeration files) throws FtpException {
    // upload each file in the list
    while (files.hasMoreElements() && !interrupted()) {
      String file = (String) files.nextElement();
      if (file != null) {
        upload(file);
      }
    }
  }

  /**
   * Uploads all files and directories that match an regular expression.
   *
   * @param regexp regular expression specifying which files or directories in the local directory to send to the FTPS server.
   * @throws FtpException if there is a serious error.
   * @see #mupload(java.util.Enumeration)
   */
  public synchronized void mupload(String regexp) throws FtpException {
    Matcher matcher = compileRegex(regexp);
    File[] localList = getLocalDir().listFiles();

    // upload all files and directories that match the pattern
    for (int i = 0; (i < localList.length) && !interrupted(); i++) {
      // upload if it matches
      if (matcher.matches(localList[i].getName())) {
        upload(localList[i]);
      }
    }
  }

  /**
   * Issues a NOOP command on the FTPS server, resetting any
   * idle timeout settings (if they exist).
   *
   * @return response from the server.
   * @throws FtpException if the command fails.
   */
  public synchronized String noop() throws FtpException {
    ensureConnected();
    return client.noop().toString();
  }

  /**
   * Reads an FTP Response from the server.
   * This method blocks until an FTP response is received.
   *
   * @return the response the FTP Server sends.
   * @throws FtpException if the response could not be read.
   */
  public String readResponse() throws FtpException {
    return client.readResponse().toString();
  }

  /**
   * Removes an event listener from the client.
   *
   * @param listener class that no longer want to receive events.
   * @see #addFtpListener(FtpListener)
   */
  public void removeFtpListener(FtpListener listener) {
    LinkedList copy = (LinkedList) listeners.clone();
    copy.remove(listener);
    synchronized (this) {
      listeners = copy;
    }
  }

  /**
   * Renames a file on the FTP server.
   *
   * @param from File to change the name from.
   * @param to   File to change the name to.
   * @throws FtpException if the file could not be renamed.
   */
  public synchronized void renameFile(String from, String to) throws FtpException {
    Assert.notNull(from);
    Assert.notNull(to);
    ensureConnected();

    client.rename(from, to);
    fireEvent(new FtpRenameFileEvent(this, from, to, currentDir));
  }

  /**
   * Clears the interrupt flag.
   */
  public void reset() {
    interruptRequested = false;
  }

  /**
   * Resume a download of a file.
   *
   * @param remotefile Name of the remote file to download
   * @param skip       number of bytes already downloaded
   * @return the local file.
   * @throws FtpException if the download fails.
   * @see com.elrorio.inet.ftps.Ftps#resumeDownload(String,String,long)
   */
  public synchronized File resumeDownload(String remotefile, long skip) throws FtpException {
    return resumeDownload(remotefile, remotefile, skip);
  }

  /**
   * Resume a download of a file, where the local file is a different name than
   * the remote file.
   * The rest of the remote file is first downloaded to a temporary file, which is then
   * written into the local file starting at the skip offset.
   *
   * @param localfile  Name of the local file
   * @param remotefile Name of the remote file to download
   * @param skip       number of bytes already downloaded
   * @return the local file.
   * @throws FtpException if the download fails.
   * @see com.elrorio.inet.ftps.Ftps#resumeDownload(String,long)
   */
  public synchronized File resumeDownload(String localfile, String remotefile, long skip)
      throws FtpException {
    // test for valid skip count
    if (skip == 0) {
      return download(localfile, remotefile);
    }

    // resolve local and remote file then perform the download
    if (leavesDirectory(localfile)) {
      throw new FtpException("Local file is outside the local directory: " + localfile);
    }
    File realLocalFile = new File(getLocalDir(), localfile);
    File file = new File(System.currentTimeMillis() + messages[18]);

    OutputStream output = null;
    RandomAccessFile realLocalFileOutputStream = null;
    InputStream input = null;
    try {
      output = new FileOutputStream(file);
      retrieveFile(output, remotefile, skip);
      realLocalFileOutputStream = new RandomAccessFile(realLocalFile, messages[17]);
      realLocalFileOutputStream.seek(skip);
      // create streams to the local files to append the data to the local file.
      input = new BufferedInputStream(new FileInputStream(file));

      // initialize file copy routine
      byte[] buffer = new byte[blockTransferSize];    // allocate buffer for data

      // write remote file into local file
      int bytesRead = input.read(buffer);

      while (bytesRead != -1) {
        realLocalFileOutputStream.write(buffer, 0, bytesRead);

        // retrieve next block
        bytesRead = input.read(buffer);
      }
    } catch (IOException e) {
      throw new FtpException(e.getMessage(), e);
    } finally {
      // Close the output stream
      IOTools.close(output);

      // Close the input stream
      IOTools.close(input);

      // close the appending file
      closeQuietly(realLocalFileOutputStream);

      // delete the temporary file
      file.delete();
    }
    return realLocalFile;
  }

  /**
   * Resume a upload of a file.
   *
   * @param file specifies the local file
   * @param skip bytes to skip
   * @throws FtpException if the upload fails.
   * @see com.elrorio.inet.ftps.Ftps#resumeUpload(File,String,long)
   */
  public synchronized void resumeUpload(File file, long skip) throws FtpException {
    resumeUpload(file, file.getName(), skip);
  }

  /**
   * Resume a upload of a file.
   *
   * @param file     specifies the local file
   * @param filename the name to give the file on the remote server.
   * @param skip     bytes to skip
   * @throws FtpException if the upload fails.
   * @see com.elrorio.inet.ftps.Ftps#resumeUpload(String,long)
   */
  public synchronized void resumeUpload(File file, String filename, long skip) throws FtpException {
    Assert.notNull(file);
    ensureConnected();

    File localfile = file;

    // determine left to send
    long bytesLeftToSend = localfile.length() - skip;

    // open local file input stream and skip bytes
    InputStream localInput = openInputStream(localfile);
    Socket socket = null;
    OutputStream output = null;
    try {
      localInput.skip(skip);

      setupDataConnection();
      client.restart(Long.toString(skip));

      // open data channel to write to the file
      socket = client.store(filename);
      output = socket.getOutputStream();

      // submit the file
      transferUpload(localInput, output, filename, bytesLeftToSend, skip);
    } catch (IOException e) {
      throw new FtpException(e.getMessage(), e);
    } finally {
      // Close the input stream
      IOTools.close(localInput);

      // Close the output stream
      IOTools.close(output);

      // close data socket
      IOTools.close(socket);

      readPendingResponse();
    }
  }

  /**
   * Resume a upload of a file.
   *
   * @param filename specifies the relative pathname of the local file
   * @param skip     bytes to skip
   * @throws FtpException if the upload fails.
   * @see com.elrorio.inet.ftps.Ftps#resumeUpload(String,String,long)
   */
  public synchronized void resumeUpload(String filename, long skip) throws FtpException {
    resumeUpload(filename, filename, skip);
  }

  /**
   * Resume a upload of a file.
   *
   * @param localfile  specifies the relative pathname of the local file
   * @param remotefile the relative pathname where the file will be copied to on the server.
   * @param skip       bytes to skip
   * @throws FtpException if the upload fails.
   * @see com.elrorio.inet.ftps.Ftps#resumeUpload(String,long)
   */
  public synchronized void resumeUpload(String localfile, String remotefile, long skip) throws FtpException {
    // resolve local file and perform the upload
    File abslocalfile = new File(getLocalDir(), localfile);

    // resume the upload
    resumeUpload(abslocalfile, remotefile, skip);
  }

  /**
   * Uploads a file to the FTP server using the file passed in.  The file is assumed to
   * be a valid file with permissions making it readable to this process.
   * If the file is a directory, the directory is uploaded instead.
   *
   * @param file       the local file to upload.
   * @param remotefile filename to give to remote file.
   * @param append     true to append to the remote file, false to overwrite it.
   * @throws FtpException if the upload fails.
   * @see com.elrorio.inet.ftps.Ftps#upload(File,boolean)
   * @see com.elrorio.inet.ftps.Ftps#upload(File)
   * @see com.elrorio.inet.ftps.Ftps#upload(File,String)
   * @see com.elrorio.inet.ftps.Ftps#upload(String)
   * @see com.elrorio.inet.ftps.Ftps#upload(String,String)
   */
  public synchronized void upload(File file, String remotefile, boolean append) throws FtpException {
    if (!file.isFile()) {
      uploadDir(file);
    } else {
      InputStream input = openInputStream(file);
      try {
        uploadStream(input, remotefile, append, file.length(), 0, false);
      } finally {
        // Close the input stream
        IOTools.close(input);
      }
    }
  }

  /**
   * Uploads a file to the FTP server using the file passed in, keeping its name.
   *
   * @param file   the local file to upload.
   * @param append true to append to the remote file, false to overwrite it.
   * @throws FtpException if the upload fails.
   * @see com.elrorio.inet.ftps.Ftps#upload(File,String,boolean)
   * @see com.elrorio.inet.ftps.Ftps#upload(File)
   * @see com.elrorio.inet.ftps.Ftps#upload(File,String)
   */
  public synchronized void upload(File file, boolean append) throws FtpException {
    upload(file, file.getName(), append);
  }

  /**
   * Uploads a file to the FTP server using the file passed in.
   *
   * @param file       the local file to upload.
   * @param remotefile filename to give to remote file.
   * @throws FtpException if the upload fails.
   * @see com.elrorio.inet.ftps.Ftps#upload(File,String,boolean)
   * @see com.elrorio.inet.ftps.Ftps#upload(File)
   * @see com.elrorio.inet.ftps.Ftps#upload(File,boolean)
   * @see com.elrorio.inet.ftps.Ftps#upload(String,File)
   * @see com.elrorio.inet.ftps.Ftps#upload(String,String,boolean)
   */
  public synchronized void upload(File file, String remotefile) throws FtpException {
    upload(file, remotefile, false);
  }

  /**
   * Uploads a file to the FTP server using the file passed in, keeping its name
   * and overwriting any existing remote file.
   *
   * @param file the local file to upload.
   * @throws FtpException if the upload fails.
   * @see com.elrorio.inet.ftps.Ftps#upload(File,String,boolean)
   * @see com.elrorio.inet.ftps.Ftps#upload(File,String)
   * @see com.elrorio.inet.ftps.Ftps#upload(File,boolean)
   */
  public synchronized void upload(File file) throws FtpException {
    upload(file, false);
  }

  /**
   * Uploads a file under a temporary name made from its name and the given suffix,
   * then replaces the remote file of the original name with it. If the suffix is
   * null or blank, the file is uploaded directly.
   *
   * @param suffix suffix for the temporary remote name.
   * @param file   the local file to upload.
   * @throws FtpException if the upload fails.
   */
  public synchronized void upload(String suffix, File file) throws FtpException {
    if (StringTools.isValidString(suffix)) {
      String tempName;
      if (suffix.startsWith("")) {
        tempName = file.getName() + suffix;
      } else {
        tempName = file.getName() + "" + suffix;
      }
      upload(file, tempName);
      if (!interruptRequested) {
        String name = file.getName();
        try {
          deleteFile(name);
        } catch (FtpException e) {
        }
        try {
          renameFile(tempName, name);
        } catch (FtpException e) {
        }
      }
    } else {
      upload(file, false);
    }
  }

  /**
   * Uploads a file of the local directory to the FTP server.
   *
   * @param localfile  name of the file in the local directory.
   * @param remotefile filename to give to remote file.
   * @param append     true to append to the remote file, false to overwrite it.
   * @throws FtpException if the upload fails.
   */
  public synchronized void upload(String localfile, String remotefile, boolean append) throws FtpException {
    upload(new File(getLocalDir(), localfile), remotefile, append);
  }

  /**
   * Uploads a file of the local directory to the FTP server.
   *
   * @param localfile  name of the file in the local directory.
   * @param remotefile filename to give to remote file.
   * @throws FtpException if the upload fails.
   */
  public synchronized void upload(String localfile, String remotefile) throws FtpException {
    upload(localfile, remotefile, false);
  }

  /**
   * Uploads a file of the local directory to the FTP server, keeping its name.
   *
   * @param localfile name of the file in the local directory.
   * @param append    true to append to the remote file, false to overwrite it.
   * @throws FtpException if the upload fails.
   */
  public synchronized void upload(String localfile, boolean append) throws FtpException {
    upload(localfile, localfile, append);
  }

  /**
   * Uploads a file of the local directory to the FTP server, keeping its name.
   *
   * @param localfile name of the file in the local directory.
   * @throws FtpException if the upload fails.
   */
  public synchronized void upload(String localfile) throws FtpException {
    upload(localfile, false);
  }

  /**
   * Uploads a file with a unique name to the FTP server.
   *
   * @param localfile path of the local file to upload.
   * @return the unique name reported by the server.
   * @throws FtpException if the upload fails.
   * @see com.elrorio.inet.ftps.Ftps#uploadUnique(File,boolean)
   * @see com.elrorio.inet.ftps.Ftps#uploadUnique(File)
   */
  public synchronized String uploadUnique(String localfile) throws FtpException {
    return uploadUnique(new File(localfile));
  }

  /**
   * Uploads a file with a unique name to the FTP server.
   *
   * @param localfile       path of the local file to upload.
   * @param useRemoteSuffix true to pass the name of the local file to the server.
   * @return the unique name reported by the server.
   * @throws FtpException if the upload fails.
   * @see com.elrorio.inet.ftps.Ftps#uploadUnique(File,boolean)
   * @see com.elrorio.inet.ftps.Ftps#uploadUnique(File)
   * @see com.elrorio.inet.ftps.Ftps#uploadUnique(String)
   */
  public synchronized String uploadUnique(String localfile, boolean useRemoteSuffix) throws FtpException {
    return uploadUnique(new File(localfile), useRemoteSuffix);
  }

  /**
   * Uploads a file with a unique name to the FTP server, passing the name of the
   * local file to the server.
   *
   * @param localfile the local file to upload.
   * @return the unique name reported by the server.
   * @throws FtpException if the upload fails.
   * @see com.elrorio.inet.ftps.Ftps#uploadUnique(String)
   * @see com.elrorio.inet.ftps.Ftps#uploadUnique(File,boolean)
   */
  public synchronized String uploadUnique(File localfile) throws FtpException {
    return uploadUnique(localfile, true);
  }

  /**
   * Uploads a file with a unique name to the FTP server.
   *
   * @param localfile       the local file to upload.
   * @param useRemoteSuffix true to pass the name of the local file to the server.
   * @return the unique name reported by the server.
   * @throws FtpException if the upload fails.
   * @see com.elrorio.inet.ftps.Ftps#uploadUnique(String)
   * @see com.elrorio.inet.ftps.Ftps#uploadUnique(File)
   */
  public synchronized String uploadUnique(File localfile, boolean useRemoteSuffix) throws FtpException {
    InputStream input = openInputStream(localfile);
    try {
      if (useRemoteSuffix) {
        return uploadUnique(input, localfile.getName());
      }
      return uploadUnique(input, null);
    } finally {
      IOTools.close(input);
    }
  }

  /**
   * Uploads the data of an input stream to a file with a unique name on the FTP server.
   *
   * @param input      input stream to read data from into the remote file.
   * @param remotefile name passed to the server, may be null.
   * @return the unique name reported by the server.
   * @throws FtpException if the upload fails.
   * @see com.elrorio.inet.ftps.Ftps#uploadUnique(File,boolean)
   * @see com.elrorio.inet.ftps.Ftps#uploadUnique(File)
   * @see com.elrorio.inet.ftps.Ftps#uploadUnique(String)
   */
  public synchronized String uploadUnique(InputStream input, String remotefile) throws FtpException {
    return uploadStream(input, remotefile, false, 0, 0, true);
  }

  /**
   * Uploads a file to the FTP server using the bytes passed in as the file data to put on the remote server.
   *
   * @param bytes      Bytes to put in the remote file.
   * @param remotefile filename to give to remote file.
   * @param append     true to append to the remote file, false to overwrite it.
   * @throws FtpException if the upload fails.
   * @see com.elrorio.inet.ftps.Ftps#upload(byte[],String)
   */
  public synchronized void upload(byte[] bytes, String remotefile, boolean append) throws FtpException {
    uploadStream(new ByteArrayInputStream(bytes), remotefile, append, bytes.length, 0, false);
  }

  /**
   * Uploads a file to the FTP server using the bytes passed in as the file data to put on the remote server.
   *
   * @param bytes      Bytes to put in the remote file.
   * @param remotefile filename to give to remote file.
   * @throws FtpException if the upload fails.
   * @see com.elrorio.inet.ftps.Ftps#upload(byte[],String,boolean)
   */
  public synchronized void upload(byte[] bytes, String remotefile) throws FtpException {
    upload(bytes, remotefile, false);
  }

  /**
   * Uploads a file to the FTP server using the InputStream.
   *
   * @param input      InputStream object to use for the data to upload to the FTP server.
   * @param remotefile filename to give to remote file.
   * @param append     true to append to the remote file, false to overwrite it.
   * @throws FtpException if the upload fails.
   */
  public synchronized void upload(InputStream input, String remotefile, boolean append)
      throws FtpException {
    long length;
    try {
      length = input.available();
    } catch (IOException e) {
      length = -1;
    }
    uploadStream(input, remotefile, append, length, 0, false);
  }

  /**
   * Uploads a file to the FTP server using the InputStream.
   *
   * @param input      InputStream object to use for the data to upload to the FTP server.
   * @param remotefile filename to give to remote file.
   * @throws FtpException if the upload fails.
   */
  public synchronized void upload(InputStream input, String remotefile) throws FtpException {
    upload(input, remotefile, false);
  }

  /**
   * Uploads a directory and all of it's subdirectories to the FTP server.
   * The current remote and local directories are restored afterwards.
   *
   * @param localDir name of local directory to upload remotely.  Its contents will be uploaded to a directory name of
   *                 the same name as localDir on the server.
   * @throws FtpException if the upload fails.
   * @see com.elrorio.inet.ftps.Ftps#uploadDir(File,String )
   */
  public synchronized void uploadDir(File localDir) throws FtpException {
    uploadDir(localDir, null);
  }

  /**
   * Uploads a directory and all of it's subdirectories to the FTP server.
   * The current remote and local directories are restored afterwards.
   *
   * @param localDir    name of local directory to upload remotely.  Its contents will be uploaded to a directory name of
   *                    the same name as localDir on the server.
   * @param directoryId suffix for the temporary remote names of the files, see {@link #upload(String, File)}.
   *                    If null or blank, the files are uploaded directly.
   * @throws FtpException if the upload fails.
   * @see com.elrorio.inet.ftps.Ftps#uploadDir(File)
   */
  public synchronized void uploadDir(File localDir, String directoryId) throws FtpException {
    Assert.notNull(localDir);
    Assert.isTrue(localDir.isDirectory(), messages[2] + localDir);
    Assert.isTrue(localDir.exists(), messages[2] + localDir);

    // create the directory
    try {
      makeDir(localDir.getName());
    } catch (FtpException e) {
    }

    String currRemoteDir = currentDir;
    setDir(localDir.getName());

    File currLocalDir = getLocalDir();
    setLocalDir(localDir);

    // create and upload the directory
    try {
      File subDir;
      Enumeration listing = getLocalDirListing();
      while (listing.hasMoreElements() && !interrupted()) {
        subDir = (File) listing.nextElement();
        if (subDir.isFile()) {
          upload(directoryId, subDir);
        } else {
          if (!isDotDirectory(subDir)) {  // make sure not '.' or '..' was there
            uploadDir(subDir, directoryId);
          }
        }
      }
    } finally {
      setDir(currRemoteDir);
      setLocalDir(currLocalDir);
    }
  }

  /**
   * Uploads a directory to the FTP server.
   * The current remote and local directories are restored afterwards.
   *
   * @param localDir        name of local directory to upload remotely.  Its contents will be uploaded to a directory name of
   *                        the same name as localDir on the server.
   * @param retries         number of times to retry uploading localDir to the server upon failure
   * @param verifyChecksums flag indicating whether or not checksums should be verified for each file upload.
   * @throws FtpException if the upload fails.
   * @see #uploadDir(File,int,boolean,String)
   * @see #uploadDir(File)
   */
  public synchronized void uploadDir(File localDir, int retries, boolean verifyChecksums)
      throws FtpException {
    uploadDir(localDir, retries, verifyChecksums, null);
  }

  /**
   * Uploads a directory to the FTP server.
   * The current remote and local directories are restored afterwards.
   *
   * @param localDir        name of local directory to upload remotely.  Its contents will be uploaded to a directory name of
   *                        the same name as localDir on the server.
   * @param retries         number of times to retry uploading localDir to the server upon failure
   * @param verifyChecksums flag indicating whether or not checksums should be verified for each file upload.
   * @param directoryId     suffix for the temporary remote names of the files, see {@link #upload(String, File)}.
   * @throws FtpException if the upload fails.
   * @see #uploadDir(File,int,int,boolean,String)
   * @see #uploadDir(File)
   */
  public synchronized void uploadDir(File localDir, int retries, boolean verifyChecksums, String directoryId)
      throws FtpException {
    uploadDir(localDir, retries, 0, verifyChecksums, directoryId);
  }

  /**
   * Uploads a directory and all of it's subdirectories to the FTP server, using several
   * concurrent upload threads.
   *
   * @param localDir        name of local directory to upload remotely.  Its contents will be uploaded to a directory name of
   *                        the same name as localDir on the server.
   * @param retries         number of times to retry uploading localDir to the server upon failure
   * @param verifyChecksums flag indicating whether or not checksums should be verified for each file upload.
   * @param directoryId     suffix for the temporary remote names of the files, see {@link #upload(String, File)}.
   * @param threadCount     number of concurrent upload threads to use.
   * @throws FtpException if the upload fails.
   * @see #uploadDir(File,int,int,boolean,String,int)
   * @see #uploadDir(File)
   */
  public synchronized void uploadDir(File localDir, int retries, boolean verifyChecksums, String directoryId, int threadCount)
      throws FtpException {
    uploadDir(localDir, retries, 0, verifyChecksums, directoryId, threadCount);
  }

  // creates remote directories relative to the current remote directory for the directories in the list.
  private void createRemoteDirsFromList(Vector astrDirs, File rootDir) throws FtpException {
    Enumeration dirsEnum;

    try {
      dirsEnum = astrDirs.elements();

      String baseRemoteDir = getDir();
      if (!baseRemoteDir.endsWith("") && !baseRemoteDir.endsWith("")) {
        baseRemoteDir += "";
      }

      while (dirsEnum.hasMoreElements()) {
        String currDir = (String) dirsEnum.nextElement();
        String newRemoteDir = FileTools.getRelativePath(rootDir, new File(currDir), false);
        makeRemoteDirs(newRemoteDir);
        setDir(baseRemoteDir);
      }
    } catch (IOException e) {
      throw new FtpException(e.getMessage());
    }
  }

  /**
   * Uploads a directory and all of it's subdirectories to the FTP server, using several
   * concurrent upload threads.
   *
   * @param localDir        name of local directory to upload remotely.  Its contents will be uploaded to a directory name of
   *                        the same name as localDir on the server.
   * @param retries         number of times to retry uploading localDir to the server upon failure
   * @param delay           number of seconds to wait between retries.
   * @param verifyChecksums flag indicating whether or not checksums should be verified for each file upload.
   * @param directoryId     suffix for the temporary remote names of the files, see {@link #upload(String, File)}.
   * @param threadCount     number of concurrent upload threads to use.
   * @throws FtpException if the upload fails.
   * @see #uploadDir(File,int,int,boolean,String)
   * @see #uploadDir(File)
   */
  public synchronized void uploadDir(File localDir, int retries, int delay, boolean verifyChecksums,
                                     String directoryId, int threadCount)
      throws FtpException {

    if ((threadCount == 0) || (threadCount == 1)) {
      uploadDir(localDir, retries, delay, verifyChecksums, directoryId);
      return;
    }
    if (threadCount < 0) {
      throw new FtpException(messages[9] + threadCount + messages[6]);
    }

    String currRemoteDir = getDir();

    // verify that the local directory exists
    if (!localDir.exists()) {
      throw new FtpException(messages[7] + localDir.getAbsolutePath() + messages[8]);
    }

    int count = 0;
    boolean success = false;

    // create the base directory
    try {
      makeDir(localDir.getName());
    } catch (FtpException e) {
    }

    // change directory as necessary and store the local direcotry
    setDir(localDir.getName());
    File currLocalDir = getLocalDir();
    setLocalDir(localDir);

    // store files that need to be uploaded into a vector
    Vector vFiles = FileTools.listFiles(localDir);

    // create the empty sub directories on the server
    Vector astrDirs = FileTools.getEmptyDirList(localDir);
    String baseRemoteDir = getDir();
    createRemoteDirsFromList(astrDirs, localDir);

    // continue to attempt to upload the files until a fatal error occurs or the file
    // is uploaded corectly
    while ((count <= retries) && !interrupted()) {
      try {
        uploadParallel(baseRemoteDir, verifyChecksums, directoryId, vFiles, localDir, threadCount);
        success = true;
      } catch (Exception e) {
        abortUploadThreads();
        if (count >= retries) {
          throw new FtpException(e.getMessage());
        } else if (count < retries) {
          try {
            Thread.sleep(delay * 1000);
          } catch (InterruptedException ex) {
            // ignore
          }
        }
        disconnect();
        connect();
        count++;
      }

      // change the directories back to the proper settings on succesful transfer
      if (success) {
        setDir(currRemoteDir);
        setLocalDir(currLocalDir);
        break;
      }
    }
  }

  /**
   * Uploads the specified file collection to the current directory and
   * local directory given the specified number of concurrent upload threads.
   *
   * @param currRemoteDir   current directory on the remote server.
   * @param verifyChecksums whether or not the transfer should be verified
   *                        for corruption.
   * @param directoryId     suffix for the temporary remote names of the files.
   * @param files           files to upload to the remote server
   * @param localDir        current local directory.
   * @param threadCount     number of concurrent upload threads to use.
   * @throws FtpException occurs when a error uploading the files.
   */
  private void uploadParallel(String currRemoteDir, boolean verifyChecksums, String directoryId,
                              Vector files, File localDir, int threadCount)
      throws FtpException, IOException {
    uploadItems.clear();  // clear from any earlier upload attempt

    int vectorSize = files.size();

    // Allocate array of vectors used for delegating files to each upload thread
    Vector[] delegates = new Vector[threadCount];
    for (int i = 0; i < threadCount; i++) {
      delegates[i] = new Vector();
    }

    // Fill in vector
    int delegateCount = 0;
    for (int i = 0; i < vectorSize; i++) {
      if (delegateCount >= delegates.length) {
        delegateCount = 0;
      }
      Vector currentDelegate = delegates[delegateCount];
      currentDelegate.add(files.get(i));
      delegates[delegateCount++] = currentDelegate;
    }

    // for each delegate, create a FtpsUploadItem and keep it a vector of Upload Items
    for (int i = 0; i < delegates.length; i++) {
      Vector currentDelegate = delegates[i];
      if (currentDelegate.size() == 0) {
        continue;   // Skip empty delegates
      }
      uploadItems.add(new FtpsUploadItem(this, directoryId,
          currentDelegate, currRemoteDir, localDir, verifyChecksums));
    }

    // start each UploadItem
    for (int i = 0; i < uploadItems.size(); i++) {
      FtpsUploadItem uploadItem = (FtpsUploadItem) uploadItems.get(i);
      uploadItem.start();
    }

    // wait for each thread to complete before continuing
    for (int i = 0; i < uploadItems.size(); i++) {
      FtpsUploadItem uploadItem = (FtpsUploadItem) uploadItems.get(i);

      if (interrupted()) {
        uploadItem.cancelTransfer();
      }

      if (uploadItem.getConnected()) {
        try {
          Thread.sleep(100);
        } catch (Exception e) {
          // just continue
        }
        i--;
      }
    }
  }

  public void abortUploadThreads() {
    for (int i = 0; i < uploadItems.size(); i++) {
      FtpsUploadItem uploadItem = (FtpsUploadItem) uploadItems.get(i);
      uploadItem.cancelTransfer();
    }
  }

  /**
   * Returns the number of files in a remote directory
   * and its subdirectories.
   *
   * @param directory remote directory to count the files of.
   * @return number of files in the remote directory.
   */
  public synchronized int getRecursiveDirectoryFileCount(String directory) {
    int fileCount = 0;
    try {
      // store current remote directory
      String currRemoteDir = getDir();

      // go to the target remote directory
      setDir(directory);

      // collect the remote files
      fileCount = getRemoteFileList("").size();

      // return to previous remote directory
      setDir(currRemoteDir);
    } catch (FtpException e) {
      // do nothing
    }
    return fileCount;
  }

  /**
   * Returns the size, in bytes, of a remote directory
   * and its subdirectories.
   *
   * @param directory remote directory to measure.
   * @return size of files in the remote directory.
   */
  public synchronized long getRecursiveDirectorySize(String directory) {
    long dirSize = 0;
    try {
      // store current remote directory
      String currRemoteDir = getDir();

      // go to the target remote directory
      setDir(directory);

      // collect the remote files
      Vector vFiles = getRemoteFileList("");

      for (int i = 0; i < vFiles.size(); i++) {
        String strFile = vFiles.elementAt(i).toString();
        long fileSize = getFilesize(strFile);
        dirSize += fileSize;
      }

      // return to previous remote directory
      setDir(currRemoteDir);
    } catch (FtpException e) {
      // do nothing
    }
    return dirSize;
  }

  /**
   * Uploads a directory and all of it's subdirectories to the FTP server.
   * The current remote and local directories are restored afterwards.
   *
   * @param localDir        name of local directory to upload remotely.  Its contents will be uploaded to a directory name of
   *                        the same name as localDir on the server.
   * @param retries         number of times to retry uploading localDir to the server upon failure.
   * @param delay           number of seconds to wait between retries.
   * @param verifyChecksums flag indicating whether or not checksums should be verified for each file upload.
   * @param directoryId     suffix for the temporary remote names of the files, see {@link #upload(String, File)}.
   * @throws FtpException if the upload fails.
   * @see #uploadDir(File,int,boolean)
   * @see #uploadDir(File)
   */
  public synchronized void uploadDir(File localDir, int retries, int delay, boolean verifyChecksums, String directoryId)
      throws FtpException {
    // make sure local directories still exist
    Assert.notNull(localDir);
    Assert.isTrue(localDir.isDirectory(), messages[2] + localDir);
    Assert.isTrue(localDir.exists(), messages[2] + localDir);

    String currRemoteDir = currentDir;
    int count = 0;
    boolean success = false;

    // create the base directory
    try {
      makeDir(localDir.getName());
    } catch (FtpException e) {
    }

    // change directory as necessary and store the local direcotry
    setDir(localDir.getName());
    File currLocalDir = getLocalDir();
    setLocalDir(localDir);

    // store files that need to be uploaded into a vector
    Vector vFiles = FileTools.listFiles(localDir);

    // create the empty sub directories on the server
    Vector astrDirs = FileTools.getEmptyDirList(localDir);
    String baseRemoteDir = currentDir;
    createRemoteDirsUnder(astrDirs, localDir, baseRemoteDir);

    String currentRemoteWorkingDir = currentDir;
    // continue to attempt to upload the files until a fatal error occurs or the file
    // is uploaded corectly
    while ((count <= retries) && !interrupted()) {
      try {
        uploadFiles(currentRemoteWorkingDir, verifyChecksums, directoryId, vFiles, localDir);
        success = true;
      } catch (Exception e) {
        if (count >= retries) {
          throw new FtpException(e.getMessage());
        }

        try {
          Thread.sleep(delay * 1000);
        } catch (InterruptedException ex) {
          // ignore
        }
        disconnect();
        connect();
        count++;
      }

      // change the directories back to the proper settings on succesful transfer
      if (success) {
        setDir(currRemoteDir);
        setLocalDir(currLocalDir);
        break;
      }
    }
  }

  // uploads all of the files in the vector, removing each from the vector once it is uploaded
  private void uploadFiles(String currentRemoteWorkingDir, boolean verifyChecksums, String directoryId,
                           Vector files, File rootDir)
      throws FtpException, IOException {
    while ((files.size() > 0) && !interrupted()) {
      String localFilename = (String) files.elementAt(0);
      File file = new File(localFilename);

      // relative path for new directory name
      String newDirName = FileTools.getRelativePath(rootDir, file);

      String newDir = joinPath(currentRemoteWorkingDir, newDirName);

      if ((newDirName != null) && !newDirName.equals(CURRENT_DIR)) {
        try {
          setDir(newDir);
        } catch (Exception e) {
          // the target directory may not exist on the server,
          // so make the directory hierarchy on the server.
          setDir(currentRemoteWorkingDir);
          makeRemoteDirs(newDirName);
        }
      } else {
        newDir = currentRemoteWorkingDir;
      }

      // upload the file if it is a valid file
      if (file.isFile()) {
        // upload the file
        upload(directoryId, file);
        // if there's a corrupt transfer, the check fails prompting the user to re-run
        // the upload operation
        if ((file.length() > 0) && verifyChecksums &&
            isFeatureSupported(messages[11])) {
          String remoteFullFileName = currentDir;
          if (!remoteFullFileName.endsWith("") && !remoteFullFileName.endsWith("")) {
            remoteFullFileName += "";
          }

          if (!checksum(file, remoteFullFileName + file.getName())) {
            throw new FtpException(messages[10]);
          }
        }
      }
      files.remove(localFilename);
    }
  }


  /*
   * Utility method for paths. Concatenates root dir with new dir.
   */
  private String joinPath(String rootdir, String newDir) {
    if (rootdir.endsWith("")) {
      return rootdir + newDir;
    } else {
      return rootdir + "" + newDir;
    }
  }

  /*
   * Utility method for paths. Checks if the path matches.
   */
  private boolean matchesPath(String path1, String path2) {
    // this algorithm assume path names are consistent (i.e. the path delimiters are).

    // simple case, paths are the same
    if (path1.equals(path2)) {
      return true;
    } else if (path1.endsWith("") && !path2.endsWith("")) {
      // the first path ends with the delimiter; if removing it
      // the first path matches the second path, then a match is found
      int index = path1.lastIndexOf("");
      String leftover = path1.substring(0, index);
      if (leftover.equals(path2)) {
        return true;
      }
    } else if (path2.endsWith("") && !path1.endsWith("")) {
      // same as above, except it's swapping path1 and path2
      int index = path2.lastIndexOf("");
      String leftover = path2.substring(0, index);
      if (leftover.equals(path1)) {
        return true;
      }
    } else {
      // nothing more to compare
      return false;
    }

    // didn't find match
    return false;
  }

  /**
   * Fires the event to all registered listeners.
   *
   * @param event event to fire to all listeners.
   */
  protected void fireEvent(FtpEvent event) {
    ListIterator i = listeners.listIterator();
    while (i.hasNext()) {
      FtpListener listener = (FtpListener) i.next();
      event.accept(listener);
    }
  }

  /**
   * Determines if any listeners are registered to listen
   * to events.
   *
   * @return true if there are any listeners in the list, false if not.
   */
  protected synchronized boolean hasListeners() {
    return listeners.size() > 0;
  }

  /**
   * Determines if a directory is a dot directory (includes
   * CURRENT_DIR and UP_DIR).
   *
   * @param dir directory to determine if it is a dotted directory or not.
   * @return true if this is a dotted directory, false if not.
   */
  private static boolean isDotDirectory(File dir) {
    return isDotDirectory(dir.getName());
  }

  /**
   * Determines if a directory is a dot directory (includes
   * CURRENT_DIR and UP_DIR).
   *
   * @param dir directory to determine if it is a dotted directory or not.
   * @return true if this is a dotted directory, false if not.
   */
  private static boolean isDotDirectory(FtpFile dir) {
    return isDotDirectory(dir.getFilename());
  }

  /**
   * Determines if a directory is a dot directory (includes
   * CURRENT_DIR and UP_DIR).
   *
   * @param name name of directory to determine if it is a dotted directory or not.
   * @return true if this is a dotted directory, false if not.
   */
  private static boolean isDotDirectory(String name) {
    return (name.equals(CURRENT_DIR) || name.equals(UP_DIR));
  }

  /**
   * Extracts the base name from a directory path. This method is valid for both
   * full and relative paths. As an example, if the path is /one/two/subdir, it
   * returns subdir. If the path is /serv/mydir/, it returns mydir.
   *
   * @param path directory path to extract base name from.
   * @return base name of the directory, or if it cannot be determined, the same string is returned.
   */
  private static String extractBaseName(String path) {
    // remove white space and starting path characters as necessary to make the remaining
    // path as a relative path
    String remoteDirName = path.trim();
    if (remoteDirName.startsWith("")) {
      int last = remoteDirName.lastIndexOf("");
      remoteDirName = remoteDirName.substring(1, last);
    }

    if (remoteDirName.equals("") || remoteDirName.equals("")) {
      return remoteDirName;
    }

    // remove the trailing delimiter (if it exists) and determine the name of the downloaded directory
    // this will allow the directory extracted from a full or relative path
    if (remoteDirName.endsWith("") || remoteDirName.endsWith("")) {
      remoteDirName = remoteDirName.substring(0, remoteDirName.length() - 1);
    }

    // extract the name of the downloaded directory name
    String downDirName;
    if (remoteDirName.indexOf("") != -1) {
      int index = remoteDirName.lastIndexOf("");
      downDirName = remoteDirName.substring(index + 1);
    } else if (remoteDirName.indexOf("") != -1) {
      int index = remoteDirName.lastIndexOf("");
      downDirName = remoteDirName.substring(index + 1);
    } else {
      downDirName = remoteDirName;
    }
    return downDirName;
  }

  /**
   * Creates the input stream for the file on the file system,
   * and throws an FtpException if the file could not be found.
   *
   * @param file file to open an input stream to.
   * @return InputStream for the file.
   * @throws com.elrorio.inet.ftp.FtpException if the file could not be opened.
   */
  private static InputStream openInputStream(File file) throws FtpException {
    try {
      return new FileInputStream(file);
    } catch (FileNotFoundException e) {
      throw new FtpException(e.getMessage(), e);
    }
  }

  /**
   * Creates the output stream for the file on the file system,
   * and throws an FtpException if the file could not be opened.
   *
   * @param file file to open an output stream to.
   * @return OutputStream for the file.
   * @throws com.elrorio.inet.ftp.FtpException if the file could not be opened.
   */
  private static OutputStream openOutputStream(File file) throws FtpException {
    try {
      return new FileOutputStream(file);
    } catch (Exception e) {
      throw new FtpException(e.getMessage(), e);
    }
  }

  /*
   * Determines if a remote directory is actually an empty directory (no subdirectories or files)
   *
   * @param remoteEntry remote entry to check status for.
   * @return true if directory is empty, false if not.
   */
  private boolean isEmptyDirectory(FtpFile remoteEntry) throws FtpException {
    boolean isEmpty = true;
    // store current remote directory
    String currRemoteDir = currentDir;

    // go to the target remote directory
    setDir(remoteEntry.getFilename());

    Enumeration remoteDirListing = getDirListing();
    while (remoteDirListing.hasMoreElements()) {
      // has directory entries beyond the dot directories, break
      if (!isDotDirectory((FtpFile) remoteDirListing.nextElement())) {
        isEmpty = false;
        break;
      }
    }

    // return to previous remote directory
    setDir(currRemoteDir);

    return isEmpty;
  }

  /**
   * Computes a CRC checksum value for the data in the input stream.
   *
   * @param instream The input stream to compute the checksum of.
   * @return the checksum as a hexadecimal string
   */
  private String computeChecksum(InputStream instream) throws FtpException {
    try {
      // create the checksum computer interface and compute its checksum value
      CRCComputer checksumComp = new CRCComputer();
      long hash = checksumComp.compute(instream, instream.available());

      // return the string representation of the checksum
      return Long.toHexString(hash);
    } catch (Exception e) {
      throw new FtpException(e.getMessage(), e);
    }
  }

  /**
   * Utility function for computing the local checksum value.
   *
   * @return a String representation of the file checksum.
   * @throws com.elrorio.inet.ftp.FtpException if it could not perform the complete the task.
   */
  public String getLocalChecksum(File localFile) throws FtpException {
    FileInputStream inputStream = null;
    try {
      inputStream = new FileInputStream(localFile);
      return computeChecksum(inputStream);
    } catch (IOException e) {
      throw new FtpException(e.getMessage(), e);
    } finally {
      IOTools.close(inputStream);
    }
  }

  /*
   * Collects the empty remote directories below the current remote directory.
   *
   * @return vector of the paths of the empty remote directories
   */
  private Vector collectRemoteFiles(String parentDir) throws FtpException {
    Vector vectorDirectoryStructure = new Vector();
    // List the remote contents of the current remote directory
    Enumeration currRemoteFilesList = getDirListing();

    if (!parentDir.endsWith("") && !parentDir.endsWith("")) {
      parentDir += "";
    }

    FtpFile remoteEntry;
    String baseDir;
    while (currRemoteFilesList.hasMoreElements()) {
      remoteEntry = (FtpFile) currRemoteFilesList.nextElement();

      // filter out dot directories
      if (remoteEntry.isDirectory() && !isDotDirectory(remoteEntry)) {
        // check if directory is empty
        if (isEmptyDirectory(remoteEntry)) {
          baseDir = parentDir + remoteEntry.getFilename();
          vectorDirectoryStructure.add(baseDir);
        }
        // remote directory is not empty, recursively collect the sub dirs
        else {
          // store current remote directory
          String currRemoteDir = currentDir;

          // go to the target remote directory
          setDir(remoteEntry.getFilename());

          Vector v2 = collectRemoteFiles(parentDir + remoteEntry.getFilename());
          vectorDirectoryStructure.addAll(v2);

          setDir(currRemoteDir);
        }
      }
    }
    return vectorDirectoryStructure;
  }

  /**
   * Computes the server checksum of a remote file, if the server supports it.
   * Can be used for the purpose of comparing remote files to local files to
   * be sure the binaries are not corrupt.
   *
   * @param remotefile Name of remote file
   * @return the checksum reported by the server
   * @throws com.elrorio.inet.ftp.FtpException if it could not perform the checksum on the remote file.
   */
  public String getRemoteFileChecksum(String remotefile) throws FtpException {
    // make sure the feature is supported before issuing the command
    if (isFeatureSupported(messages[11])) {
      String command = messages[24] + remotefile;
      String reply = "";
      // form the command to send to the server
      try {
        reply = issueCommandCheck(command);
      } catch (FtpException e) {
        // if the file name contains a space, retry with the file name enclosed
        int index = command.indexOf(" ");
        String remainder = command.substring(index + 1, command.length());
        if (remainder.indexOf(" ") == -1) {
          throw e;
        }

        String newCommand = command.substring(0, index + 1) + "" + command.substring(index + 1, command.length()) + "";
        reply = issueCommandCheck(newCommand);
      }

      // extract the checksum value from the reply
      StringTokenizer thetoks = new StringTokenizer(reply);
      thetoks.nextToken();               // skip to 1st token
      return thetoks.nextToken();        // extract checksum token
    } else {
      // the ftp server does not support the checksum
      throw new FtpException(messages[23]);
    }
  }

  /**
   * Creates a vector of remote files for the current remote directory.
   * The method recurses for all subdirectories.
   *
   * @param remoteDir not used; the current remote directory is listed.
   * @return Vector of filenames.
   * @throws com.elrorio.inet.ftp.FtpException if a problem occurs.
   */
  public synchronized Vector getRemoteFileList(String remoteDir) throws FtpException {
    Enumeration entries = getDirListing();
    Vector vRemoteFileList = new Vector();

    String basedir = currentDir;
    if (!basedir.endsWith("") && !basedir.endsWith("")) {
      basedir += "";
    }

    FtpFile entry;
    while (entries.hasMoreElements()) {
      entry = (FtpFile) entries.nextElement();
      // recurse into directories, add files
      if (entry.isDirectory()) {
        if (!isDotDirectory(entry)) {
          String currDir = currentDir;
          setDir(entry.getFilename());
          vRemoteFileList.addAll(getRemoteFileList(basedir));
          setDir(currDir);
        }
      } else {
        vRemoteFileList.add(basedir + entry.getFilename());
      }
    }

    return vRemoteFileList;
  }

  /**
   * Opens an InputStream to a socket for data.  If auto-compression is
   * enabled, then the socket's InputStream is wrapped as an InflaterInputStream.
   *
   * @param s socket to extract InputStream from
   * @return InputStream from socket, or if auto-compression was enabled, InflaterInputStream is returned.
   * @throws IOException if InputStream could not be opened.
   */
  private InputStream openDataStream(Socket s) throws IOException {
    // check to see if automatic de-compression should be done
    if (!isCompressing()) {
      return s.getInputStream();
    } else {
      // automatically decompress files
      inflater = new InflaterInputStream(s.getInputStream());
      return inflater;
    }
  }

  /**
   * Sets the FTPS client to the specified mode, Binary or ASCII.
   * Use this only after connecting to the server, otherwise
   * it will not work.
   *
   * @param mode should be AUTO, ASCII or BINARY
   */
  private synchronized void applyRepresentationType(int mode) throws FtpException {
    String transferModeType;
    switch (mode) {
      case ASCII:
        // only set if not already in ASCII mode
        if (this.mode != ASCII) {
          transferModeType = "";
          client.representationType(transferModeType);
        } else {
          // Do nothing, we are already in proper mode
        }
        break;
      case BINARY:
        // only set if not already in BINARY mode
        if (this.mode != BINARY) {
          transferModeType = "";
          client.representationType(transferModeType);
        } else {
          // Do nothing, we are already in proper mode
        }
        break;
      case AUTO:

        // the mode is chosen per file
        break;
      default:

        // unknown mode
        throw new FtpException(messages[4] + mode);
    }
    this.mode = mode;
  }

  /**
   * Compares the checksum of the data with the server checksum of the remote file.
   *
   * @return true if the checksums match, false otherwise.
   */
  private boolean verifyChecksum(InputStream inputStream, String remotefile)
      throws FtpException {
    try {
      // return the localChecksum and remoteChecksum comparison
      return (computeChecksum(inputStream).equalsIgnoreCase(getRemoteFileChecksum(remotefile)));
    } catch (Exception e) {
      throw new FtpException(e.getMessage(), e);
    }
  }

  /**
   * Completes the compression process and closes the deflator.
   */
  private void finishCompression() {
    try {
      deflater.finish();
      deflater.close();
    } catch (Exception e) {
    }
    deflater = null;
  }

  /**
   * Closes the inflator.
   */
  private void closeInflater() {
    try {
      inflater.close();
    } catch (Exception e) {
    }
    inflater = null;
  }

  /**
   * Deletes a directory on the FTP server together with all of its contents.
   *
   * @param dir Name of the directory to delete recursively from the FTP server.
   * @throws FtpException if the directory or its contents could not be deleted.
   * @see com.elrorio.inet.ftps.Ftps#deleteDir(String)
   */
  private void deleteRecursive(String dir) throws FtpException {
    String origDir = currentDir;
    setDir(dir);

    try {
      Enumeration listing = getDirListing("");
      FtpFile entry;
      while (listing.hasMoreElements()) {
        entry = (FtpFile) listing.nextElement();

        // delete directories and files
        String name = entry.getFilename();
        if (!entry.isDirectory()) {
          deleteFile(name);
        } else {
          if (!isDotDirectory(entry)) {
            deleteDir(name, true);
          }
        }
      }
    } finally {
      setDir(origDir);
    }

    // now delete the directory if it is not a dot directory
    if (!isDotDirectory(dir)) {
      deleteDir(dir);
    }
  }

  private void retrieveFile(OutputStream output, String filename, long skip) throws FtpException {
    ensureConnected();

    long filesize = 0;

    // set the transfer mode depending upon the contents of the file
    if (transferMode instanceof AutoMode) {
      setModeForFile(filename);
    }

    // get size of the file
    try {
      filesize = getFilesize(filename);
    } catch (FtpException e) {
      if (errorOnSizeCommand) {
        throw e;
      }
    }

    InputStream input;
    Socket socket;
    setupDataConnection();

    if (skip > 0) {
      client.restart(Long.toString(skip));
    }

    // obtain FTPS data connection
    socket = client.retrieve(filename);

    try {
      // extract data
      input = openDataStream(socket);

      long start = System.currentTimeMillis();
      // 1 marks the download direction
      long bytesTransfered = transferMode.transmit(input, output, filename,
          1, filesize, skip);
      long elapsed = System.currentTimeMillis() - start;

      // alert listeners
      fireEvent(new FtpDownloadEvent(this, filename, currentDir, "",
          bytesTransfered, elapsed));
    } catch (IOException e) {
      throw new FtpException(e.getMessage(), e);
    } finally {
      // if auto-decompression, close the inflater
      if (isCompressing() && (inflater != null)) {
        closeInflater();
      }

      // close the connection
      IOTools.close(socket);

      readPendingResponse();
    }
  }

  /**
   * Checks to see if the client is connected and throws an IllegalStateException if it is not.
   */
  private void ensureConnected() {
    if ((client == null) || client.isClosed()) {
      throw new IllegalStateException(messages[1]);
    }
  }

  /**
   * Checks to see that the client is not connected and throws an IllegalStateException if it is connected.
   */
  private void ensureDisconnected() {
    if (isConnected()) {
      throw new IllegalStateException(messages[25]);
    }
  }

  /**
   * Sets the local directory to the current working directory of the application.
   */
  private void resetLocalDir() {
    String userDir = "";

    try {
      userDir = new File("").getCanonicalPath().replace('\\', '/');
    } catch (IOException e) {
      // keep the empty path
    }

    localDir = new File(userDir);
  }

  /*
   * Creates remote directories starting from the parent directory passed in.
   *
   * @param astrDirs - vector containing full path to directories that are to be created on the remote server.
   * @param rootDir - the local directory to which astrDirs is relative to.
   * @result no exception is thrown when a directory cannot be created
   */
  private void createRemoteDirsUnder(Vector astrDirs, File rootDir, String baseRemoteDir)
      throws FtpException {
    Enumeration dirsEnum;

    try {
      dirsEnum = astrDirs.elements();
      if (!baseRemoteDir.endsWith("") && !baseRemoteDir.endsWith("")) {
        baseRemoteDir += "";
      }

      while (dirsEnum.hasMoreElements()) {
        String currDir = (String) dirsEnum.nextElement();
        String newRemoteDir = FileTools.getRelativePath(rootDir, new File(currDir), false);
        makeRemoteDirs(newRemoteDir);
        setDir(baseRemoteDir);
      }
    } catch (IOException e) {
      throw new FtpException(e.getMessage());
    }
  }

  /*
   * Creates local directories that are needed for files to be downloaded.
   *
   * @param dirs
   */
  private void createLocalDirs(Vector dirs, File rootDir)
      throws FtpException {
    Enumeration dirsEnum;
    dirsEnum = dirs.elements();

    while (dirsEnum.hasMoreElements()) {
      String currDir = (String) dirsEnum.nextElement();
      File currFile = new File(currDir);
      File newDir;
      String dir = "";
      // relative path for new directory name
      try {
        dir = FileTools.getRelativePath(rootDir, currFile, false);
      } catch (IOException e) {
        throw new FtpException(e.getMessage());
      }

      if ((dir != null) && !dir.equals(CURRENT_DIR)) {
        newDir = makeLocalDir(dir);
      }
    }
  }

  /**
   * Creates directories remotely starting from current directory
   * and changes into the last of them.
   *
   * @param _sDir path relative to current dir.
   * @throws FtpException if a directory could not be entered.
   */
  private void makeRemoteDirs(String _sDir) throws FtpException {
    File _fDir = new File(_sDir);
    if (_fDir.getParent() != null) {
      makeRemoteDirs(_fDir.getParent());
    }
    String _parent = _fDir.getName();

    // ignore makeDir exceptions (the directory may already exist)
    try {
      if (_parent != null && !_parent.equals("")) {
        makeDir(_parent);
      }
    } catch (FtpException fe) {
    }

    setDir(_parent);
  }

  /**
   * Determines if a relative path contains a parent directory reference.
   *
   * @param path path to examine.
   * @return true if any element of the path refers to a parent directory.
   */
  private static boolean leavesDirectory(String path) {
    StringTokenizer tokens = new StringTokenizer(path, "/\\");
    while (tokens.hasMoreTokens()) {
      if (tokens.nextToken().trim().equals("..")) {
        return true;
      }
    }
    return false;
  }

  /**
   * Utility method that closes a Random Access file without generating any errors.
   *
   * @param randomAccessFile random access file to close.
   */
  private static void closeQuietly(RandomAccessFile randomAccessFile) {
    try {
      randomAccessFile.close();
    } catch (Exception e) {
      // ignore any possible exceptions
    }
  }

  /**
   * Switches the representation type for the file based upon the MIME type of its name.
   *
   * @param file file used for determining the mimetype of the file.
   */
  private synchronized void setModeForFile(String file) throws FtpException {
    // find type for file
    MimetypesFileTypeMap mimeTypeMap = new MimetypesFileTypeMap();
    String contentType = mimeTypeMap.getContentType(file);
    try {
      MimeType mimeType = new MimeType(contentType);
      boolean isText = mimeType.getPrimaryType().equals(messages[28]);

      if (isText && (mode == BINARY)) {
        applyRepresentationType(ASCII);
      } else if (!isText && mode != BINARY) {
        applyRepresentationType(BINARY);
      }
    } catch (Exception e) {
      throw new FtpException(messages[29], e);
    }
  }

  /**
   * Sends the quit command, ignoring any error, so that
   * disconnecting does not fail.
   */
  private void quitQuietly() {
    try {
      client.quit();
    } catch (Exception e) {
    }
  }

  /**
   * Sets the ending port number for the data connections to pick a number from.
   *
   * @param dataPortEnd end of the range to use for selecting data port.
   * @throws IllegalArgumentException if the end port is less than the beginning port.
   */
  private synchronized void setPortRangeEnd(int dataPortEnd) {
    if (dataPortEnd < this.dataPortStart) {
      throw new IllegalArgumentException(messages[26]);
    }
    this.dataPortEnd = dataPortEnd;
  }

  /**
   * Sets the beginning port number for the data connections to pick a number from.
   *
   * @param dataPortStart first port in the range to open a data connection between.
   * @throws IllegalArgumentException if the beginning port is greater than the ending port.
   */
  private synchronized void setPortRangeStart(int dataPortStart) {
    if (dataPortStart > this.dataPortEnd) {
      throw new IllegalArgumentException(messages[36]);
    }
    this.dataPortStart = dataPortStart;
  }

  private boolean isCompressing() {
    return compression && dataProtected;
  }

  /**
   * Determines if the connection goes through a proxy: either a proxy host
   * is set or the username carries the proxy marker.
   *
   * @return flag indicating whether the FTPS connection goes through a proxy.
   */
  private boolean isBehindProxy() {
    return (proxyHostname != null) || ((username != null) && (username.indexOf("") != -1));
  }

  private InputStreamReader createReader(InputStream in)
      throws FtpException {
    InputStreamReader reader;
    try {
      if ((encodingWire != null) && (encodingWire.length() > 0)) {
        reader = new InputStreamReader(in, encodingWire);
      } else {
        reader = new InputStreamReader(in);
      }
    } catch (Exception e) {
      throw new FtpException(e.getMessage(), e);
    }
    return reader;
  }

  /**
   * Sets up the data port connection before issuing a command that triggers a file connection.
   *
   * @throws FtpException if it cannot setup the data connection.
   */
  private void setupDataConnection() throws FtpException {
    if (passive) {
      client.passive(isBehindProxy());
    } else {
      client.dataPort(dataPortStart, dataPortEnd);
    }
  }

  private Vector readSocketLines(Socket socket) throws FtpException {
    // read lines from current socket and return them as a vector
    BufferedReader reader = null;
    try {
      // open up the input stream and read the lines.
      InputStream input = openDataStream(socket);
      reader = new BufferedReader(createReader(input));

      Vector listing = new Vector();
      String line = reader.readLine();
      while (line != null) {
        listing.addElement(line);
        line = reader.readLine();
      }

      return listing;
    } catch (IOException e) {
      if (e instanceof SSLHandshakeException) {
        return new Vector();
      }

      throw new FtpException(e.getMessage(), e);
    } finally {
      // if auto-decompression, close the inflater
      if (isCompressing() && (inflater != null)) {
        closeInflater();
      }

      // close the reader
      IOTools.close(reader);

      // close the socket
      IOTools.close(socket);

      readPendingResponse();
    }

  }

  /**
   * Reads the pending response of the client if the last response was preliminary.
   */
  private void readPendingResponse() {
    if (client.getLastResponse().getCode() < 200) {
      try {
        client.readResponse();
      } catch (FtpException e) {
      }
    }
  }

  /**
   * Returns a filename from a full path name.
   * If no path is specified, the filename itself is returned.
   *
   * @param filename File to parse.
   * @return filename from a full path name.
   */
  private synchronized String fileNameOf(String filename) {
    int start = 0;

    // iterate backwards to find a filename from a given path name
    for (start = filename.length() - 1; (start > 0) && (filename.charAt(start - 1) != '/'); start--) {
    }

    return filename.substring(start, filename.length());
  }

  /**
   * Finds the token of a server response that contains the name of a file.
   * If no token contains it, or no file name is given, the last token of the
   * response is used.
   *
   * @param format         the server response to search.
   * @param receivedString the file name to look for, may be null.
   * @return the matching token, or an empty string if the response is null.
   */
  private synchronized String findMatchingToken(String format, String receivedString) {
    String match = "";

    String comparison;
    if ((format != null) && (receivedString != null)) {
      comparison = fileNameOf(receivedString);

      // extract match string
      StringTokenizer formats = new StringTokenizer(format);
      while (formats.hasMoreElements()) {
        String currentMatch = (String) formats.nextElement();

        int offset = currentMatch.indexOf(comparison);
        if (offset != -1) {
          match = currentMatch;
          break;
        }
      }

      // couldn't find match, just return the last non white space item from the response
      if ("".equals(match)) {
        StringTokenizer newTokenizer = new StringTokenizer(format);
        while (newTokenizer.hasMoreElements()) {
          match = (String) newTokenizer.nextElement();
        }
      }
    }
    // find last non white space string
    else if ((receivedString == null) && (format != null)) {
      StringTokenizer newTokenizer = new StringTokenizer(format);
      while (newTokenizer.hasMoreElements()) {
        match = (String) newTokenizer.nextElement();
      }
    }

    if (match.endsWith("")) {
      match = match.substring(0, match.length() - 1);
    }
    return match;
  }

  /**
   * Turns on compressed transfers if the server reports support for it.
   *
   * @throws com.elrorio.inet.ftp.FtpException thrown if the command fails.
   */
  private void enableDataProtection() throws FtpException {
    if (isFeatureSupported(messages[32])) {
      client.sendCommand(messages[32]);
      readResponse();
      dataProtected = true;
    }
  }

  /**
   * Issues the system command and determines what parser to use
   * for parsing the directory entities.
   */
  private void detectParser() {
    // keep a parser that was set explicitly
    if (fileParser != null) {
      return;
    }

    // detect the type of host and setup a file parser for it (use Unix as default)
    try {
      String type = getSystemType();
      String firstToken = new StringTokenizer(type).nextToken();

      // determine system type based on the first token in the string
      if (firstToken.equalsIgnoreCase(messages[20])) {
        setFtpFileParser(new NTParser());
      } else if (firstToken.equalsIgnoreCase(messages[21])) {
        setFtpFileParser(new VMSParser());
      } else if (firstToken.equalsIgnoreCase(messages[22])) {
        setFtpFileParser(new AS400Parser());
      } else {
        setFtpFileParser(new UnixParser());
      }
    } catch (Exception e) {
      setFtpFileParser(new UnixParser());
    }
  }

  /**
   * Converts a character from one encoding to another. Will return the
   * same character if the encodings are the same.
   *
   * @param ch           The character to convert.
   * @param fromEncoding The encoding to convert from.
   * @param toEncoding   The encoding to convert to.
   * @return The converted character.
   */
  private static int convertCharacter(int ch, String fromEncoding,
                                      String toEncoding) throws IOException {
    if ((fromEncoding == null) || (toEncoding == null)) {
      return ch;
    }

    if ((fromEncoding.length() == 0) || (toEncoding.length() == 0)) {
      return ch;
    }

    if (fromEncoding.equalsIgnoreCase(toEncoding)) {
      return ch;
    }

    byte[] chBytes = {(byte) ch};
    return new String(chBytes, fromEncoding).getBytes(toEncoding)[0];
  }

  private String uploadStream(InputStream input, String filename, boolean append,
                              long blocks, long skip, boolean unique)
      throws FtpException {
    OutputStream output;
    Socket socket = null;

    // set the transfer mode depending upon the contents of the file
    if (transferMode instanceof AutoMode) {
      setModeForFile(filename);
    }

    try {
      // open the data channel to write the file and store the reply
      setupDataConnection();
      if (unique) {
        socket = client.storeUnique(filename);
      } else if (append) {
        socket = client.append(filename);
      } else {
        socket = client.store(filename);
      }
      output = socket.getOutputStream();

      if (unique) {
        String truncToken = findMatchingToken(client.getLastResponse().toString(), filename);
        transferUpload(input, output, truncToken, blocks, skip);

        // the unique name is taken from the last response
        truncToken = findMatchingToken(client.getLastResponse().toString(), filename);
        return truncToken;
      } else {
        transferUpload(input, output, filename, blocks, skip);
        return client.getLastResponse().toString();
      }
    } catch (IOException e) {
      throw new FtpException(e.getMessage(), e);
    } finally {
      // check for compression - finish compression if it was requested
      if (isCompressing() && (deflater != null)) {
        finishCompression();
      }

      // close the connection
      IOTools.close(socket);

      readPendingResponse();
    }
  }

  /*
   * Utility method for doing the upload data transfer.
   */
  private void transferUpload(InputStream input, OutputStream sendOutput, String remotefile,
                              long fileSize, long skip) throws FtpException {
    long bytesTransfered;

    // check if the stream should be compressed; 0 marks the upload direction
    if (isCompressing()) {
      deflater = new DeflaterOutputStream(sendOutput);
      long start = System.currentTimeMillis();
      bytesTransfered = transferMode.transmit(input, deflater, remotefile,
          0, fileSize, skip);
      long elapsed = System.currentTimeMillis() - start;

      // alert listeners
      fireEvent(new FtpUploadEvent(this, remotefile, currentDir, "", bytesTransfered, elapsed));
    } else {
      long start = System.currentTimeMillis();
      bytesTransfered = transferMode.transmit(input, sendOutput, remotefile,
          0, fileSize, skip);
      long elapsed = System.currentTimeMillis() - start;

      // alert listeners
      fireEvent(new FtpUploadEvent(this, remotefile, currentDir, "", bytesTransfered, elapsed));
    }
  }

  /**
   * Determines the account username to be used for account identification on the FTP Server.
   * Note that this is the username which will be sent to the ftp server.
   *
   * @return account username to log into ftp server with.
   * @see #setAccount(String)
   */
  public synchronized String getAccount() {
    return account;
  }

  /**
   * Sets the account username for account identification.
   *
   * @param account username for an FTP Server.
   * @see #getAccount()
   */
  public void setAccount(String account) {
    this.account = account;
  }

  private Matcher compileRegex(String regex) throws FtpException {
    try {
      return StringTools.isValidString(regex) ? matcherFactory.create(regex) : new PositiveMatcher();
    } catch (Exception e) {
      throw new FtpException(e);
    }
  }

  private class FtpsDownloadItem extends Thread {
    private Ftps    ftps           = null;
    private Ftps    transferClient = null;
    private Vector  files          = null;
    private boolean verifyChecksums = false;
    private String  remoteDir      = null;
    private File    localDir       = null;
    private boolean connected      = true;

    private static final String[] messages = {
      unscrambleString(scrambleChars("")),
      unscrambleString(scrambleChars(""))
    };

    public FtpsDownloadItem(final Ftps ftps, final Vector files,
                            final boolean verifyChecksums, final String remoteDir, final File localDir) {
      this.ftps = ftps;
      this.files = files;
      this.verifyChecksums = verifyChecksums;
      this.remoteDir = remoteDir;
      this.localDir = localDir;
      this.transferClient = new Ftps(ftps.getHostname(), ftps.getUsername(),
        ftps.getPassword());

      // copy the settings of the parent client
      transferClient.setConnectionType(ftps.getConnectionType());
      transferClient.setPassive(ftps.getPassive());
      transferClient.setPort(ftps.getPort());
      transferClient.setBlockTransferSize(ftps.getBlockTransferSize());
      transferClient.setCompression(ftps.getCompression());
      transferClient.setDataPortRange(ftps.getDataPortStart(), ftps.getDataPortEnd());
      transferClient.setErrorOnSizeCommand(ftps.getErrorOnSizeCommand());
      transferClient.setFtpFileParser(ftps.getFtpFileParser());
      transferClient.setLocalDir(ftps.getLocalDir());
      transferClient.setLinger(ftps.getLinger());
      transferClient.setPortAddress(ftps.getPortAddress());
      transferClient.setProxyAuthentication(ftps.getProxyUsername(), ftps.getProxyPassword());
      transferClient.setProxyHost(ftps.getProxyHostname(), ftps.getProxyPort());
      transferClient.setProxyType(ftps.getProxyType());
      transferClient.setTimeout(ftps.getTimeout());
      transferClient.setListeners(ftps.getListeners());
    }

    public synchronized boolean getConnected() {
      return connected;
    }

    public synchronized void cancelTransfer() {
      try {
        transferClient.interrupt();
        transferClient.disconnect();
      } catch (Exception e) {
      } finally {
        connected = false;
      }
    }

    public void run() {
      try {
        transferClient.connect();
        if (transferClient.getMode() == ASCII) {
          transferClient.setAscii();
        } else if (transferClient.getMode() == BINARY) {
          transferClient.setBinary();
        } else if (transferClient.getMode() == AUTO) {
          transferClient.setAuto(true);
        }
        connected = true;

        Enumeration filenames = files.elements();
        while (filenames.hasMoreElements() && !transferClient.interrupted()) {
          transferClient.setDir(remoteDir);
          transferClient.setLocalDir(localDir);
          String file = (String) filenames.nextElement();
          File remoteFile = new File(file);

          String newDirName = FileTools.getRelativePath(new File(remoteDir), remoteFile);

          if ((newDirName != null) && !newDirName.equals(CURRENT_DIR)) {
            transferClient.setDir(newDirName);
            transferClient.setLocalDir(transferClient.makeLocalDir(newDirName));
          }

          // download the file
          transferClient.download(remoteFile.getName());

          // verify the checksum of non-empty files if the server supports it
          File localFile = new File(transferClient.getLocalDir() + "" + remoteFile.getName());
          if ((localFile.length() > 0) && verifyChecksums
              && ftps.isFeatureSupported(messages[1])) {
            String remotebase = transferClient.getDir();
            if (!remotebase.endsWith("") && !remotebase.endsWith("")) {
              remotebase += "";
            }

            if (!transferClient.checksum(localFile, remotebase + remoteFile.getName())) {
              throw new FtpException(messages[0]);
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        cancelTransfer();
      }
    }

    private static char[] scrambleChars(String str) {
      char[] chars = str.toCharArray();

      if (chars.length == 1) {
        chars[0] ^= 0x2d;
      }

      return chars;
    }

    private static String unscrambleString(final char[] text) {
      char[] chars = text;
      for (int i = 0, len = chars.length; i < len; i++) {
        chars[i] ^= (i % 5 == 0) ? 0x50 : ((i % 5 == 1) ? 0x01 : ((i % 5 == 2) ? 0x04 : ((i % 5 == 3) ? 0x51 : 0x2d)));
      }

      return new String(chars).intern();
    }
  }

  private class FtpsUploadItem extends Thread {
    private Ftps    ftps           = null;
    private Ftps    transferClient = null;
    private String  uniqueId       = null;
    private Vector  files          = null;
    private String  remoteDir      = null;
    private boolean connected      = true;
    private File    currentFile    = null;
    private File    localRoot      = null;
    private boolean verifyChecksums = false;

    private static final String[] messages = {
      unscrambleString(scrambleChars("")),
      unscrambleString(scrambleChars(""))
    };

    public FtpsUploadItem(final Ftps ftps, final String uniqueId,
                          final Vector files, final String remoteDir, final File localRoot, final boolean verifyChecksums) {
      this.ftps = ftps;
      this.uniqueId = uniqueId;
      this.files = files;
      this.remoteDir = remoteDir;
      this.localRoot = localRoot;
      this.verifyChecksums = verifyChecksums;
      this.transferClient = new Ftps(ftps.getHostname(), ftps.getUsername(),
        ftps.getPassword());

      // copy the settings of the parent client
      transferClient.setPassive(ftps.getPassive());
      transferClient.setPort(ftps.getPort());
      transferClient.setBlockTransferSize(ftps.getBlockTransferSize());
      transferClient.setCompression(ftps.getCompression());
      transferClient.setConnectionType(ftps.getConnectionType());
      transferClient.setDataPortRange(ftps.getDataPortStart(), ftps.getDataPortEnd());
      transferClient.setErrorOnSizeCommand(ftps.getErrorOnSizeCommand());
      transferClient.setFtpFileParser(ftps.getFtpFileParser());
      transferClient.setLocalDir(ftps.getLocalDir());
      transferClient.setLinger(ftps.getLinger());
      transferClient.setPortAddress(ftps.getPortAddress());
      transferClient.setProxyAuthentication(ftps.getProxyUsername(), ftps.getProxyPassword());
      transferClient.setProxyHost(ftps.getProxyHostname(), ftps.getProxyPort());
      transferClient.setProxyType(ftps.getProxyType());
      transferClient.setTimeout(ftps.getTimeout());
      transferClient.setListeners(ftps.getListeners());
    }

    public synchronized boolean getConnected() {
      return connected;
    }

    public synchronized void cancelTransfer() {
      try {
        transferClient.interrupt();
        transferClient.disconnect();
      } catch (Exception e) {
      } finally {
        connected = false;
      }
    }

    public void run() {
      try {
        transferClient.connect();
        if (transferClient.getMode() == ASCII) {
          transferClient.setAscii();
        } else if (transferClient.getMode() == BINARY) {
          transferClient.setBinary();
        } else if (transferClient.getMode() == AUTO) {
          transferClient.setAuto(true);
        }
        connected = true;

        Enumeration filenames = files.elements();
        while (filenames.hasMoreElements() && !transferClient.interrupted()) {
          transferClient.setDir(remoteDir);
          String file = (String) filenames.nextElement();
          currentFile = new File(file);

          // relative path for new directory name
          String newDirName = "";
          newDirName = FileTools.getRelativePath(localRoot, currentFile);
          if ((newDirName != null) && !newDirName.equals(CURRENT_DIR)) {
            transferClient.makeRemoteDirs(newDirName);
          } else {
            newDirName = remoteDir;
          }

          // upload the file if it is a valid file
          if (currentFile.isFile()) {
            // upload the file
            transferClient.upload(uniqueId, currentFile);

            // verify the checksum of non-empty files if the server supports it
            if ((currentFile.length() > 0) && verifyChecksums
                && ftps.isFeatureSupported(messages[1])) {
              String remoteFullFileName = transferClient.getDir();
              if (!remoteFullFileName.endsWith("") && !remoteFullFileName.endsWith("")) {
                remoteFullFileName += "";
              }

              if (!transferClient.checksum(currentFile, remoteFullFileName + currentFile.getName())) {
                throw new FtpException(messages[0]);
              }
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        cancelTransfer();
      }
    }

    private static char[] scrambleChars(String str) {
      char[] chars = str.toCharArray();

      if (chars.length == 1) {
        chars[0] ^= 0x5e;
      }

      return chars;
    }

    private static String unscrambleString(final char[] text) {
      char[] chars = text;
      for (int i = 0, len = chars.length; i < len; i++) {
        chars[i] ^= (i % 5 == 0) ? 0x53 : ((i % 5 == 1) ? 0x64 : ((i % 5 == 2) ? 0x6e : ((i % 5 == 3) ? 0x5b : 0x5e)));
      }

      return new String(chars).intern();
    }
  }

  public static interface ConnectionStrategy {
    public FtpsClient createClient(Ftps ftps, ConnectionParameters params, SSLContext context,
                                   String[] enabledCiphers, Logger logger)
        throws FtpException;

    public void authenticate(FtpsClient client, String username, String password, String account)
        throws FtpException;
  }

  private static class AuthTlsStrategy extends DefaultStrategy {
    private static final String[] messages = {
      unscrambleString(scrambleChars("")),
      unscrambleString(scrambleChars(""))
    };

    public void authenticate(FtpsClient client, String username, String password, String account)
        throws FtpException {
      client.authorize(messages[0]);
      boolean certAuthorized = true;

      if ((client.getFtpsCertificateVerifier() != null) && !client.getFtpsCertificateVerifier().authorized()) {
        certAuthorized = false;
      }

      if (certAuthorized) {
        super.authenticate(client, username, password, account);
        client.bufferSize();

        // not all servers support the private protection level, so fall back to clear
        try {
          client.protectionLevel('P');
        } catch (FtpException e) {
          client.protectionLevel('C');
        }
      } else {
        throw new FtpException(messages[1]);
      }
    }

    private static char[] scrambleChars(String str) {
      char[] chars = str.toCharArray();

      if (chars.length == 1) {
        chars[0] ^= 0x6c;
      }

      return chars;
    }

    private static String unscrambleString(final char[] text) {
      char[] chars = text;
      for (int i = 0, len = chars.length; i < len; i++) {
        chars[i] ^= (i % 5 == 0) ? 0x7e : ((i % 5 == 1) ? 0x58 : ((i % 5 == 2) ? 0x53 : ((i % 5 == 3) ? 0x24 : 0x6c)));
      }

      return new String(chars).intern();
    }
  }

  private class TextMode extends TransferMode {
    private static final String[] values = {
      unscrambleString(scrambleChars("")),
      unscrambleString(scrambleChars(""))
    };

    public TextMode() {
      super(ASCII);
    }

    public long transmit(InputStream input, OutputStream sendOutput,
                         String filename, int type, long blocks, long skip)
        throws FtpException {
      try {
        String userSeparator = System.getProperties().getProperty(values[1]);

        long byteCounter = 0;

        // the separator to look for and the one written in its place (0 = upload)
        byte[] separatorToFind;
        byte[] separatorReplace;
        if (type == 0) {
          separatorToFind = userSeparator.getBytes();
          separatorReplace = values[0].getBytes();
        } else {
          separatorToFind = values[0].getBytes();
          separatorReplace = userSeparator.getBytes();
        }

        int matched = 0;
        long previousByteCounter = byteCounter + blockTransferSize;
        ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
        int numRead;
        while ((numRead = input.read()) != -1 && !interruptRequested) {
          if (numRead == separatorToFind[matched]) {
            matched++;
            if (matched == separatorToFind.length) {
              outBuffer.write(separatorReplace);
              byteCounter += separatorReplace.length;
              matched = 0;
            }
          } else {
            if (matched > 0) {
              // a partial separator match: write the bytes matched so far
              outBuffer.write(separatorToFind, 0, matched);
              byteCounter += matched;
              matched = 0;
            } else if (type == 0) {
              numRead = convertCharacter(numRead, getDiskEncoding(), getWireEncoding());
            } else {
              numRead = convertCharacter(numRead, getWireEncoding(), getDiskEncoding());
            }
            outBuffer.write(numRead);
            byteCounter += 1;
          }

          if (byteCounter >= previousByteCounter) {
            byte[] sendBuffer = outBuffer.toByteArray();
            sendOutput.write(outBuffer.toByteArray());
            sendOutput.flush();
            outBuffer.reset();
            if (hasListeners()) {
              fireEvent(new FtpProgressEvent(this, filename, currentDir, type,
                byteCounter + skip, sendBuffer.length, blocks));
            }
            previousByteCounter = byteCounter + blockTransferSize;
          }
        }

        // write out any stragglers
        byte[] sendBuffer = outBuffer.toByteArray();
        if ((sendBuffer != null) && (sendBuffer.length > 0)) {
          sendOutput.write(sendBuffer);
          outBuffer.reset();
        }
        sendOutput.flush();
        fireEvent(new FtpProgressEvent(this, filename, filename, type,
          byteCounter + skip, sendBuffer.length, blocks));
        return byteCounter;
      } catch (IOException e) {
        if (e instanceof SSLHandshakeException) {
          return 0;
        }

        throw new FtpException(e.getMessage(), e);
      }
    }

    private static char[] scrambleChars(String str) {
      char[] chars = str.toCharArray();

      if (chars.length == 1) {
        chars[0] ^= 0x46;
      }

      return chars;
    }

    private static String unscrambleString(final char[] text) {
      char[] chars = text;
      for (int i = 0, len = chars.length; i < len; i++) {
        chars[i] ^= (i % 5 == 0) ? 0x08 : ((i % 5 == 1) ? 0x17 : ((i % 5 == 2) ? 0x24 : ((i % 5 == 3) ? 0x70 : 0x46)));
      }

      return new String(chars).intern();
    }
  }

  private class AutoMode extends TransferMode {
    private static final String asciiPrimaryType = unscrambleString(scrambleChars(""));

    public AutoMode() {
      super(AUTO);
    }

    public long transmit(InputStream input, OutputStream output, String remotefile,
                         int type, long blocks, long skip)
        throws FtpException {
      return modeFor(remotefile).transmit(input, output, remotefile, type, blocks, skip);
    }

    // chooses the transfer mode from the MIME type of the file name
    private TransferMode modeFor(String filename) {
      return isAsciiType(filename) ? new TextMode() : new BinaryMode();
    }

    private boolean isAsciiType(String filename) {
      String contentType = new MimetypesFileTypeMap().getContentType(filename);
      try {
        return new MimeType(contentType).getPrimaryType().equals(asciiPrimaryType);
      } catch (MimeTypeParseException e) {
        return false;
      }
    }

    private static char[] scrambleChars(String str) {
      char[] chars = str.toCharArray();

      if (chars.length == 1) {
        chars[0] ^= 0x2b;
      }

      return chars;
    }

    private static String unscrambleString(final char[] text) {
      char[] chars = text;
      for (int i = 0, len = chars.length; i < len; i++) {
        chars[i] ^= (i % 5 == 0) ? 0x2f : ((i % 5 == 1) ? 0x48 : ((i % 5 == 2) ? 0x68 : ((i % 5 == 3) ? 0x11 : 0x2b)));
      }

      return new String(chars).intern();
    }
  }

  private static class AuthSslStrategy extends DefaultStrategy {
    private static final String[] messages = {
      unscrambleString(scrambleChars("")),
      unscrambleString(scrambleChars(""))
    };

    public void authenticate(FtpsClient client, String username, String password, String account)
        throws FtpException {
      client.authorize(messages[1]);
      boolean certAuthorized = true;

      if ((client.getFtpsCertificateVerifier() != null) && !client.getFtpsCertificateVerifier().authorized()) {
        certAuthorized = false;
      }

      if (certAuthorized) {
        super.authenticate(client, username, password, account);
        client.bufferSize();

        // not all servers support the private protection level, so fall back to clear
        try {
          client.protectionLevel('P');
        } catch (FtpException e) {
          client.protectionLevel('C');
        }
      } else {
        throw new FtpException(messages[0]);
      }
    }

    private static char[] scrambleChars(String str) {
      char[] chars = str.toCharArray();

      if (chars.length == 1) {
        chars[0] ^= 0x24;
      }

      return chars;
    }

    private static String unscrambleString(final char[] text) {
      char[] chars = text;
      for (int i = 0, len = chars.length; i < len; i++) {
        chars[i] ^= (i % 5 == 0) ? 0x7b : ((i % 5 == 1) ? 0x2b : ((i % 5 == 2) ? 0x7e : ((i % 5 == 3) ? 0x29 : 0x24)));
      }

      return new String(chars).intern();
    }
  }

  private class BinaryMode extends TransferMode {
    public BinaryMode() {
      super(BINARY);
    }

    public long transmit(InputStream input, OutputStream output, String remotefile,
                         int type, long blocks, long skip)
        throws FtpException {
      byte[] buffer = new byte[blockTransferSize];
      int numRead;
      long byteCounter = 0;

      try {
        // read from input and write to output
        numRead = input.read(buffer);
        while ((numRead != -1) && !interrupted()) {
          output.write(buffer, 0, numRead);
          output.flush();
          byteCounter = byteCounter + numRead;

          // fire event with progress info
          fireEvent(new FtpProgressEvent(Ftps.this, remotefile, currentDir, type,
              byteCounter + skip, numRead, blocks));

          // read in next block
          numRead = input.read(buffer);
        }
      } catch (IOException e) {
        if (e instanceof SSLHandshakeException) {
          return 0;
        }

        throw new FtpException(e.getMessage(), e);
      }

      return byteCounter;
    }
  }

  /**
   * Copies data between streams for one transfer mode.
   */
  private abstract class TransferMode {
    private final int code;

    protected TransferMode(final int code) {
      this.code = code;
    }

    public int getCode() {
      return code;
    }

    public abstract long transmit(InputStream input, OutputStream output, String remotefile,
                                  int type, long blocks, long skip)
        throws FtpException;
  }

  private static class ImplicitSslStrategy extends DefaultStrategy {
    private static final String message = unscrambleString(scrambleChars(""));

    public void authenticate(FtpsClient client, String username, String password, String account)
        throws FtpException {
      boolean certAuthorized = true;

      if ((client.getFtpsCertificateVerifier() != null) && !client.getFtpsCertificateVerifier().authorized()) {
        certAuthorized = false;
      }

      if (certAuthorized) {
        super.authenticate(client, username, password, account);

        // not all servers support the buffer size and protection level commands, so ignore errors
        try {
          client.bufferSize();
          client.protectionLevel('P');
        } catch (FtpException e) {
          // ignore the exception.
        }
      } else {
        throw new FtpException(message);
      }
    }

    public FtpsClient createClient(Ftps ftps, ConnectionParameters params, SSLContext context,
                                   String[] enabledCiphers, Logger logger)
        throws FtpException {
      FtpsClient client = FtpsClient.createProtected(ftps, params, context, enabledCiphers, logger);
      client.setShutdownCCC(ftps.getShutdownCCC());
      return client;
    }

    private static char[] scrambleChars(String str) {
      char[] chars = str.toCharArray();

      if (chars.length == 1) {
        chars[0] ^= 0x5e;
      }

      return chars;
    }

    private static String unscrambleString(final char[] text) {
      char[] chars = text;
      for (int i = 0, len = chars.length; i < len; i++) {
        chars[i] ^= (i % 5 == 0) ? 0x70 : ((i % 5 == 1) ? 0x4b : ((i % 5 == 2) ? 0x7d : ((i % 5 == 3) ? 0x24 : 0x5e)));
      }

      return new String(chars).intern();
    }
  }

  private static class DefaultStrategy implements ConnectionStrategy {
    public FtpsClient createClient(Ftps ftps, ConnectionParameters params, SSLContext context,
                                   String[] enabledCiphers, Logger logger)
        throws FtpException {
      FtpsClient client = FtpsClient.createUnprotected(ftps, params, context, enabledCiphers, logger);
      client.setShutdownCCC(ftps.getShutdownCCC());
      client.setFtpsCertificateVerifier(ftps.getFtpsCertificateVerifier());
      return client;
    }

    public void authenticate(FtpsClient client, String username, String password, String account)
        throws FtpException {
      if (client.userName(username).getCode() > 300) {
        client.password(password);
      }
      if (account != null) {
        client.account(account);
      }
    }
  }

  private static final class DataConnectionInputStream extends InputStream {
    private final Ftps        ftps;
    private final InputStream inputStream;
    private final Socket      socket;

    public DataConnectionInputStream(Ftps ftps, Socket s) throws IOException {
      this.ftps = ftps;
      this.socket = s;
      this.inputStream = this.socket.getInputStream();
    }

    public int available() throws IOException {
      return inputStream.available();
    }

    public void close() throws IOException {
      IOTools.close(inputStream);
      // close the data socket
      IOTools.close(socket);
      try {
        ftps.readResponse();
      } catch (FtpException e) {
      }
    }

    public void mark(int readlimit) {
      inputStream.mark(readlimit);
    }

    public boolean markSupported() {
      return inputStream.markSupported();
    }

    public int read() throws IOException {
      return inputStream.read();
    }

    public int read(byte[] b) throws IOException {
      return inputStream.read(b);
    }

    public int read(byte[] b, int off, int len) throws IOException {
      return inputStream.read(b, off, len);
    }

    public void reset() throws IOException {
      inputStream.reset();
    }

    public long skip(long n) throws IOException {
      return inputStream.skip(n);
    }
  }

  private static final class DataConnectionOutputStream extends OutputStream {
    private final Ftps         ftps;
    private final OutputStream outputStream;
    private final Socket       socket;

    public DataConnectionOutputStream(Ftps ftps, Socket s) throws IOException {
      this.ftps = ftps;
      this.socket = s;
      this.outputStream = this.socket.getOutputStream();
    }

    public void close() throws IOException {
      IOTools.close(outputStream);
      // close the data socket
      IOTools.close(socket);
      try {
        ftps.readResponse();
      } catch (FtpException e) {
      }
    }

    public void flush() throws IOException {
      outputStream.flush();
    }

    public void write(int b) throws IOException {
      outputStream.write(b);
    }

    public void write(byte[] b) throws IOException {
      outputStream.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
      outputStream.write(b, off, len);
    }
  }

  private static char[] scrambleChars(String str) {
    char[] chars = str.toCharArray();

    if (chars.length == 1) {
      chars[0] ^= 0x5f;
    }

    return chars;
  }

  private static String unscrambleString(final char[] text) {
    char[] chars = text;
    for (int i = 0, len = chars.length; i < len; i++) {
      chars[i] ^= (i % 5 == 0) ? 0x7c : ((i % 5 == 1) ? 0x02 : ((i % 5 == 2) ? 0x59 : ((i % 5 == 3) ? 0x4e : 0x5f)));
    }

    return new String(chars).intern();
  }
}
