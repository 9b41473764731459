package com.elrorio.inet.ftp;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * The superclass that all concrete FTP implementations should subclass
 * from.  It provides the basic services expected of an FTP implementation
 * such as FtpListener or debugging support.
 *
 */
public abstract class FtpImplementation {
    
    /**
     * Default timeout of FTP connections
     */
    protected static final int DEFAULT_TIMEOUT = 30000;
    
    /**
     * Enable / disable keepalive by default
     */
    protected static final boolean DEFAULT_KEEPALIVE = false;
    
    /**
     * Default port used by FTP
     */
    protected static final int DEFAULT_FTP_PORT = 21;
    
    /**
     * Default port used by SFTP
     */
    protected static final int DEFAULT_SFTP_PORT = 22;
    
    /**
     * Default block size to be set to connections
     */
    private static final int defaultBlockSize = 8192;
    
    /**
     * Default linger for connections
     */
    private static final int defaultLinger = -1;
    /**
     * List of event listeners
     */
    private Vector listeners = new Vector();
    /**
     * FTP objects (e.g., Ftp, Sftp)
     */
    protected Ftp ftp = null;
    /**
     * Timeout for connections
     */
    protected int timeout = DEFAULT_TIMEOUT;
    /**
     * Flag for keep alive
     */
    protected boolean keepAlive = DEFAULT_KEEPALIVE;
    /**
     * Time to linger for connections
     */
    protected int linger = defaultLinger;
    /**
     * Block size
     */
    protected int blockSize = defaultBlockSize;
    /**
     * The server's hostname
     */
    protected String host = null;
    /**
     * Address to use for data port connection
     */
    protected String portAddress = null;
    /**
     * The server's port
     */
    protected int port = 0;
    /**
     * Username to use for login
     */
    protected String user = null;
    /**
     * Password to use for login
     */
    protected String password = null;
    /**
     * Account to use for login, for servers which require it
     */
    protected String account = null;
    /**
     * Encoding setting
     */
    protected String encoding = null;
    /**
     * Indicating whether upload/download process was interrupted
     */
    protected volatile boolean interrupted = false;
    /**
     * Target file for upload/download
     */
    protected String targetFile = null;
    /**
     * Target path for upload/download
     */
    protected String targetPath = null;
    /**
     * Flag indicating whether debug diagnostics are enabled or disabled
     */
    protected boolean debug = false;
    /**
     * A stream for debug messages, defaults to System.out
     */
    protected PrintStream debugStream = System.out;
    /**
     * Auto mode flag
     */
    protected boolean autoMode = false;
    /**
     * Encoding used on the wire
     */
    protected String encodingWire = null;
    /**
     * Optional encoding for disk access.
     */
    protected String encodingDisk = null;
    /**
     * Indicates whether client should auto detect IPv6 protocol
     */
    protected boolean autoDetectIpv6 = false;
    /**
     * Default proxy port
     */
    private static final int defaultProxyPort = 1080;
    /**
     * Default proxy type
     */
    private static final String defaultProxyType = decode(toChars(""));
    /**
     * Proxy server username
     */
    protected String proxyUsername = null;
    /**
     * Proxy server password
     */
    protected String proxyPassword = null;
    /**
     * Proxy server hostname
     */
    protected String proxyHostname = null;
    /**
     * Proxy server port
     */
    protected int proxyPort = defaultProxyPort;
    /**
     * Proxy server type
     */
    protected String proxyType = defaultProxyType;
    private static final String[] strings = new String[]{decode(toChars("")), decode(toChars("")),
                                                         decode(toChars("")), decode(toChars("")),
                                                         decode(toChars(""))};
    
    /**
     * Sets the FTP object, e.g., Sftp
     *
     * @param ftp the object being set
     * @throws NullPointerException if ftp is {@code null}
     */
    public synchronized void setFtp(Ftp ftp) {
        if (ftp == null) {
            throw new NullPointerException();
        }
        this.ftp = ftp;
    }
    
    /**
     * Sets the IPv6 auto detection flag. If set to {@code true} the client will check whether the server is using
     * IPv4 or IPv6.
     *
     * @param value {@code true} if the client should check for IPv6, {@code false} otherwise
     */
    public synchronized void setAutoDetectIpv6(boolean value) {
        this.autoDetectIpv6 = value;
    }
    
    /**
     * Returns the IPv6 flag. If set to {@code true} the client will check whether the server is using
     * IPv4 or IPv6.
     *
     * @return the IPv6 flag
     */
    public synchronized boolean getAutoDetectIpv6() {
        return this.autoDetectIpv6;
    }
    
    /**
     * Returns the server's hostname
     *
     * @return the server's hostname
     */
    public synchronized String getHost() {
        return host;
    }
    
    /**
     * Returns the account string, if one was set
     *
     * @return the account string, if one was set, {@code null} otherwise
     */
    public synchronized String getAccount() {
        return account;
    }
    
    /**
     * Sets the auto mode flag
     *
     * @param auto {@code true} if the client should auto mode, {@code false} otherwise
     */
    public synchronized void setAuto(boolean auto) {
        this.autoMode = auto;
    }
    
    /**
     * Sets the server's hostname
     *
     * @param host the server's hostname
     */
    public synchronized void setHost(String host) {
        this.host = host;
    }
    
    /**
     * Sets the account to be used for login - only needed for servers which require this parameter.
     *
     * @param acc the account string
     */
    public synchronized void setAccount(String acc) {
        account = acc;
    }
    
    /**
     * Returns the server's port
     *
     * @return the server's port
     */
    public synchronized int getPort() {
        return port;
    }
    
    /**
     * Sets the server's port
     *
     * @param port the server's port
     */
    public synchronized void setPort(int port) {
        this.port = port;
    }
    
    /**
     * Returns the username to be used for login
     *
     * @return the username
     */
    public synchronized String getUser() {
        return user;
    }
    
    /**
     * Sets the username to be used for login
     *
     * @param user the username
     */
    public synchronized void setUser(String user) {
        this.user = user;
    }
    
    /**
     * Enable/disable use of the EPSV command, if it is supported by the server.
     *
     * @param useEPSV a boolean
     */
    public abstract void setUseEPSV(boolean useEPSV);
    
    /**
     * Returns the useEPSV boolean. This indicates whether the client
     * should send the EPSV command if the server supports it.
     *
     * @return the useEPSV boolean
     */
    public abstract boolean getUseEPSV();
    
    /**
     * Enables or disables usage of the EPRT command. If set to {@code true} the client will
     * use EPRT if the server supports it.
     *
     * @param useEPRT a boolean
     */
    public abstract void setUseEPRT(boolean useEPRT);
    
    /**
     * Returns the useEPRT boolean.
     *
     * @return the useEPRT boolean
     */
    public abstract boolean getUseEPRT();
    
    /**
     * Returns the password to be used for login
     *
     * @return the password
     */
    public synchronized String getPassword() {
        return password;
    }
    
    /**
     * Sets the password to be used for login
     *
     * @param password the password
     */
    public synchronized void setPassword(String password) {
        this.password = password;
    }
    
    /**
     * Returns the connection's timeout
     *
     * @return the connection's timeout
     */
    public synchronized int getTimeout() {
        return timeout;
    }
    
    /**
     * Sets the timeout. Values that are not positive are stored as 0.
     *
     * @param timeout the timeout to set
     */
    public synchronized void setTimeout(int timeout) {
        if (timeout > 0) {
            this.timeout = timeout;
        } else {
            this.timeout = 0;
        }
    }
    
    /**
     * Sets the linger for the underlying {@code Socket}. -1 for no linger,
     * otherwise it is the linger
     *
     * @param linger the linger
     */
    public synchronized void setLinger(int linger) {
        this.linger = linger;
    }
    
    /**
     * Returns the {@code Socket}'s linger
     *
     * @return the {@code Socket}'s linger
     */
    public synchronized int getLinger() {
        return linger;
    }
    
    /**
     * Sets the keepalive mode
     *
     * @param keepAlive {@code true} for keepalive, {@code false} for
     * no keepalive
     */
    public synchronized void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }
    
    /**
     * Returns the keepalive
     *
     * @param del not used
     * @return the keepalive
     */
    public synchronized boolean getKeepAlive(boolean del) {
        return keepAlive;
    }
    
    /**
     * Gets the character encoding to use when reading and writing files to
     * disk.
     *
     * @return the character encoding to use when reading and writing files
     * to disk.
     */
    public synchronized String getEncoding() {
        return getDiskEncoding();
    }
    
    /**
     * Sets the character encoding to use when reading and writing files to
     * disk.
     *
     * @param encoding The name of a supported character encoding. See {@link
     *                 java.io.InputStreamReader#getEncoding} for a list of valid encoding
     *                 names.
     */
    public synchronized void setEncoding(String encoding) {
        setDiskEncoding(encoding);
    }
    
    /**
     * Sets the errorOnSizeCommand property.
     *
     * @param e boolean value for errorOnSizeCommand property
     */
    public abstract void setErrorOnSizeCommand(boolean e);
    
    /**
     * Returns errorOnSizeCommand property.
     *
     * @return boolean value for errorOnSizeCommand property
     */
    public abstract boolean getErrorOnSizeCommand();
    
    /**
     * Check to see if the operation was halted
     *
     * @return {@code true} if halted, {@code false} otherwise
     */
    public boolean interrupted() {
        return interrupted;
    }
    
    /**
     * Halts operation as soon as practicable
     */
    public void interrupt() {
        interrupted = true;
    }
    
    /**
     * Over-rides any set interrupt
     */
    public void reset() {
        interrupted = false;
    }
    
    /**
     * Establish a connection to the server.
     *
     * @throws FtpException if there is a problem connecting to the server
     */
    public abstract void connect() throws FtpException;
    
    /**
     * Sets the port to use for a data connection.
     *
     * @param dataPort The new dataport value.
     */
    public abstract void setDataPort(int dataPort);
    
    /**
     * Returns the port used for a data connection.
     *
     * @return The dataport value
     */
    public abstract int getDataPort();
    
    /**
     * Enables or disables connecting a data connection before a command is
     * sent.
     *
     * @param b The new ConnectBeforeCommand value
     */
    public abstract void setConnectBeforeCommand(boolean b);
    
    /**
     * Gets the flag which specifies whether data connections are made before
     * commands are sent to the server.
     *
     * @return The connectBeforeCommand value
     */
    public abstract boolean getConnectBeforeCommand();
    
    /**
     * Obtains the starting port for data connections
     *
     * @return the starting port for data connections
     */
    public abstract int getDataPortStart();
    
    /**
     * Obtains the ending port for data connections
     *
     * @return the ending port for data connections
     */
    public abstract int getDataPortEnd();
    
    /**
     * Sets the starting port for data connections
     *
     * @param dataPortStart the starting port
     */
    public abstract void setDataPortStart(int dataPortStart);
    
    /**
     * Sets the ending port for data connections
     *
     * @param dataPortEnd the ending port
     */
    public abstract void setDataPortEnd(int dataPortEnd);
    
    /**
     * Attempts to establish a connection to the server that remains open
     * even after login is attempted and fails.
     *
     * @param persistOnBadLogin whether to persist connection on
     *                          bad login
     * @throws FtpException failure reason
     */
    public abstract void connect(boolean persistOnBadLogin)
    throws FtpException;
    
    /**
     * Login using existing user, pass and account values.
     *
     * @throws FtpException failure reason
     */
    public abstract void login() throws FtpException;
    
    /**
     * Changes the login password
     *
     * @param oldPassword the old password
     * @param newPassword the new password
     * @throws FtpException failure reason
     */
    public abstract void changePassword(String oldPassword, String newPassword)
    throws FtpException;
    
    /**
     * Logs out and terminates the connection
     */
    public abstract void disconnect();
    
    /**
     * Checks if the connection is alive
     *
     * @return {@code true} if the connection is alive, {@code false} otherwise
     */
    public abstract boolean isConnected();
    
    /**
     * Issues a command - cmd is not checked for validity
     *
     * @param cmd the command to be sent to the ftp server
     * @return the response from the ftp server
     * @throws FtpException failure reason
     */
    public abstract String issueCommand(String cmd) throws FtpException;
    
    /**
     * Issues a command - cmd is checked for validity
     *
     * @param cmd the command to be sent to the ftp server
     * @return the response from the ftp server
     * @throws FtpException failure reason
     */
    public abstract String issueCommandCheck(String cmd) throws FtpException;
    
    /**
     * Returns whether or not the given feature is supported.
     *
     * @param featureName the name of the feature to check for
     * @return {@code true} if the feature is supported, {@code false} otherwise
     */
    public abstract boolean isFeatureSupported(String featureName);
    
    /**
     * Uploads a file to the server.
     *
     * @param is        the input stream to upload
     * @param filename  the file name
     * @param append    {@code true} if we're appending, {@code false} if not
     * @param startByte byte to start upload
     * @param size      the upload size
     * @param reliabilty should we use a reliable upload
     * @return the message received from the server after the upload
     * @throws FtpException if there is a problem while uploading
     */
    public abstract String upload(InputStream is, String filename, boolean append,
                                  long startByte, long size, boolean reliabilty) throws FtpException;
    
    /**
     * Downloads a file from the server
     *
     * @param os        the output stream
     * @param filename  the filename to download
     * @param startByte byte to start download
     * @throws FtpException if there is a problem while downloading
     */
    public abstract void download(OutputStream os, String filename, long startByte)
    throws FtpException;
    
    /**
     * Gets an {@link java.io.InputStream} which the caller uses to download
     * a file from the server. The stream should be closed by the caller when
     * finished with it.
     *
     * @param filename  File to obtain the {@link java.io.InputStream} for.
     * @param startByte Offset to start reading the file at.
     * @return the {@link java.io.InputStream} for the file
     * @throws FtpException raised if any problems occur in setting
     *                      up the {@link java.io.InputStream} for the file
     */
    public abstract InputStream getInputStream(String filename, long startByte)
    throws FtpException;
    
    /**
     * Gets an {@link java.io.OutputStream} which the caller uses to upload
     * a file to the server. The stream should be closed by the caller when
     * finished with it.
     *
     * @param filename   File to obtain the {@link java.io.OutputStream} for.
     * @param resume     Set to true if this upload is in fact a resumption
     *                   of a previously aborted upload.
     * @param startPoint Offset to start writing the file at.
     * @return the {@link java.io.OutputStream} for the file
     * @throws FtpException raised if any problems occur in setting
     *                      up the {@link java.io.OutputStream} for the file
     */
    public abstract OutputStream getOutputStream(String filename, boolean resume,
                                                 long startPoint) throws FtpException;
    
    /**
     * Uploads a file to the server.  The server is expected to store the file
     * with a unique name.
     *
     * @param is       the input stream to upload
     * @param filename the filename as located on the local machine
     * @return the file name given to the file on the server
     * @throws FtpException if there is a problem while uploading
     */
    public abstract String uploadUnique(InputStream is, String filename) throws FtpException;
    
    /**
     * Returns the file size.
     *
     * @param filename the file to obtain file size for
     * @return the file size
     * @throws FtpException if an error occurs
     */
    public abstract long getFileSize(String filename) throws FtpException;
    
    /**
     * Returns the file timestamp.
     *
     * @param filename the filename to obtain timestamp for
     * @return the timestamp
     * @throws FtpException if an error occurs
     */
    public abstract Date getFileTimeStamp(String filename) throws FtpException;
    
    /**
     * Sets the file's timestamp
     *
     * @param filename the file to set timestamp for
     * @param ts       the timestamp
     * @throws FtpException if there's a problem setting the timestamp
     */
    public abstract void setFileTimeStamp(String filename, Date ts) throws FtpException;
    
    /**
     * Sets the file's creation time
     *
     * @param filename the file to set creation time for
     * @param ts       the creation time
     * @throws FtpException if there is a problem setting the creation
     *                      time
     */
    public abstract void setFileCreationTime(String filename, Date ts) throws FtpException;
    
    /**
     * Sets the file's modification time
     *
     * @param filename the file to set modification time for
     * @param ts       the modification time
     * @throws FtpException if there is a problem setting the
     *                      modification time
     */
    public abstract void setFileModificationTime(String filename, Date ts) throws FtpException;
    
    /**
     * Deletes a file
     *
     * @param filename the filename to be deleted
     * @throws FtpException if there is a problem deleting the file
     */
    public abstract void deleteFile(String filename) throws FtpException;
    
    /**
     * Renames a file
     *
     * @param oldFilename the current file name
     * @param newFilename the new file name
     * @throws FtpException if there's a problem renaming the file
     */
    public abstract void renameFile(String oldFilename, String newFilename)
    throws FtpException;
    
    /**
     * Gets a directory listing for the given path
     *
     * @param path the path to perform the listing on
     * @return a {@link Vector} of {@link FtpFile}, each holding information
     * about the entries in the path provided
     * @throws FtpException if there is a problem obtaining
     * the directory listing
     */
    public abstract Vector getDirListing(String path) throws FtpException;
    
    /**
     * Gets a listing of the file names in the given path
     *
     * @param path the path to perform the listing on
     * @return a {@link Vector} with the listing
     * @throws FtpException if there is a problem obtaining
     * the directory listing
     */
    public abstract Vector getNameListing(String path) throws FtpException;
    
    /**
     * Gets the current path
     *
     * @return the current path
     * @throws FtpException if there is a problem obtaining
     * the current path
     */
    public abstract String getDir() throws FtpException;
    
    /**
     * Changes the current directory
     *
     * @param path the directory to change to
     * @throws FtpException if the directory could not be changed
     */
    public abstract void setDir(String path) throws FtpException;
    
    /**
     * Changes the current directory to the parent directory
     *
     * @throws FtpException if there is a problem changing to the parent
     * directory
     */
    public abstract void dirUp() throws FtpException;
    
    /**
     * Creates a directory
     *
     * @param path the directory to create
     * @throws FtpException if the directory could not be created
     */
    public abstract void makeDir(String path) throws FtpException;
    
    /**
     * Removes a directory
     *
     * @param dir       the directory to delete
     * @param recursive if true, and the directory is not empty,
     *                  it will be deleted
     * @throws FtpException if the directory can't be deleted
     */
    public abstract void deleteDir(String dir, boolean recursive) throws FtpException;
    
    /**
     * Get a directory listing for a directory as a string.
     *
     * @param dir Directory to retrieve directory listing for
     * @return the listing, one entry per line
     * @throws FtpException if an error occurs.
     */
    public synchronized String getDirListingAsString(String dir)
    throws FtpException {
        StringBuffer response = new StringBuffer();
        Vector listing = getDirListing(dir);
        for (int i = 0; i < listing.size(); i++) {
            response.append(listing.elementAt(i).toString()).append(strings[0]);
        }
        return response.toString();
    }
    
    /**
     * Get details for the given file.  Note that not all systems will support
     * this method.
     *
     * @param path the file to get details for
     * @return the file details
     * @throws FtpException if an error occurs
     */
    public abstract FtpFile getMachineFileListing(String path) throws FtpException;
    
    /**
     * Get a listing of a directory.  Note that not all systems will support this
     * method.
     *
     * @param path the directory to list
     * @return the listing
     * @throws FtpException if an error occurs
     */
    public abstract Vector getMachineDirListing(String path) throws FtpException;
    
    /**
     * Get a listing of a directory.  Note that not all systems will support this
     * method.
     *
     * @param path the directory to list
     * @param opts listing options
     * @return the listing
     * @throws FtpException if an error occurs
     */
    public abstract Vector getMachineDirListing(String path, String opts)
    throws FtpException;
    
    /**
     * Get the features supported by the server.
     *
     * @return the features
     * @throws FtpException if an error occurs
     */
    public abstract Vector getFeatures() throws FtpException;
    
    /**
     * Get the system type.
     *
     * @return String representing the server's operating system
     * @throws FtpException if an error occurs
     */
    public abstract String getSystemType() throws FtpException;
    
    /**
     * Issues a NOOP command to the server
     *
     * @return the server's response
     * @throws FtpException if an error occurs
     */
    public abstract String noop() throws FtpException;
    
    /**
     * Returns transfer mode
     *
     * @return the transfer mode
     */
    public abstract int getTransferMode();
    
    /**
     * Sets the transfer mode
     *
     * @param mode the mode to set
     * @throws FtpException can't set transfer mode to {@code mode}
     */
    public abstract void setTransferMode(int mode) throws FtpException;
    
    /**
     * Indicates whether FTP client is in active or passive mode
     *
     * @return {@code true} if in passive mode, {@code false} otherwise
     */
    public abstract boolean isPassive();
    
    /**
     * If set to {@code true}, client will use passive mode for data connections
     *
     * @param pasv {@code true} or {@code false}
     */
    public abstract void setPassive(boolean pasv);
    
    /**
     * Sets the NAT address.
     *
     * @param ip the address
     * @throws FtpException if the address can't be set
     */
    public abstract void setNATAddress(String ip) throws FtpException;
    
    /**
     * Returns the address set by {@link #setNATAddress}.
     *
     * @return the NAT address
     */
    public abstract String getNATAddress();
    
    /**
     * Sets the compression used by the transfer protocol.
     *
     * @param compress the boolean
     */
    public abstract void setCompression(boolean compress);
    
    /**
     * Returns whether compression is enabled
     *
     * @return the compression flag
     */
    public abstract boolean getCompression();
    
    /**
     * Returns the code of the server's last response
     *
     * @return the response code
     */
    public abstract int getResponseCode();
    
    /**
     * Returns the block transfer size
     *
     * @return the block transfer size
     */
    public synchronized int getBlockTransferSize() {
        return blockSize;
    }
    
    /**
     * Sets the block transfer size
     *
     * @param blockSize the block size to set
     * @throws IllegalArgumentException if block size is not a positive integer
     */
    public synchronized void setBlockTransferSize(int blockSize) {
        if (blockSize <= 0) {
            throw new IllegalArgumentException(strings[1] + blockSize);
        }
        this.blockSize = blockSize;
    }
    
    /**
     * Returns whether debugging is on or off
     *
     * @return {@code true} for debugging, {@code false} otherwise
     */
    public synchronized boolean getDebug() {
        return debug;
    }
    
    /**
     * Turns on or off debugging
     *
     * @param debug {@code true} for debugging, {@code false} otherwise
     */
    public synchronized void setDebug(boolean debug) {
        this.debug = debug;
    }
    
    /**
     * Returns the debug stream - defaults to {@code System.out}
     *
     * @return the Debug stream
     */
    public synchronized PrintStream getDebugStream() {
        return debugStream;
    }
    
    /**
     * Sets the debug stream
     *
     * @param ds the debug stream to use
     */
    public synchronized void setDebugStream(PrintStream ds) {
        debugStream = ds;
    }
    
    /**
     * Adds a {@link FtpListener} to the list of listeners maintained by this
     * object.
     *
     * @param fl the FtpListener to add
     */
    public void addListener(FtpListener fl) {
        final Vector oldList = (Vector) listeners.clone();
        oldList.addElement(fl);
        synchronized (this) {
            this.listeners = oldList;
        }
    }
    
    /**
     * Removes the {@link FtpListener} from the list of listeners maintained by
     * this object.
     *
     * @param fl the FtpListener to remove
     */
    public void removeListener(FtpListener fl) {
        final Vector oldList = (Vector) listeners.clone();
        oldList.removeElement(fl);
        synchronized (this) {
            this.listeners = oldList;
        }
    }
    
    /**
     * Returns the list of listeners maintained by this object
     *
     * @return {@link Vector} of listeners
     */
    public synchronized Vector getListeners() {
        return listeners;
    }
    
    /**
     * Sets the listeners to use for this object
     *
     * @param listeners Vector of listeners
     */
    public synchronized void setListeners(Vector listeners) {
        this.listeners = listeners;
    }
    
    /**
     * The file to upload or download - used when firing events
     *
     * @param targetFile the file to upload or download
     */
    public synchronized void setTargetFile(String targetFile) {
        this.targetFile = targetFile;
    }
    
    /**
     * The path of the file - used when firing events
     *
     * @param targetPath the target path
     */
    public synchronized void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }
    
    /**
     * Fires an {@link FtpEvent} to registered listeners
     *
     * @param evt the FtpEvent to fire
     */
    protected synchronized void fireEvent(FtpEvent evt) {
        Vector v = listeners;
        for (Iterator it = v.iterator(); it.hasNext(); ) {
            FtpListener cl = (FtpListener) it.next();
            evt.accept(cl);
        }
    }
    
    /**
     * Checks if there are any listeners registered to this FTP object
     *
     * @return {@code true} if registered, {@code false} otherwise
     */
    protected synchronized boolean hasListeners() {
        return listeners.size() > 0;
    }
    
    /**
     * Returns an {@link InputStreamReader} using the configured encoding
     *
     * @param is the input stream
     * @return the InputStreamReader
     */
    protected synchronized InputStreamReader getInputStreamReader(InputStream is)
    throws FtpException {
        
        try {
            return ((encodingWire == null) || (encodingWire.length() <= 0))
            ? new InputStreamReader(is) : new InputStreamReader(is, encodingWire);
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }
    
    /**
     * Returns an {@link OutputStreamWriter} using the configured encoding.
     *
     * @param os the OutputStream instance
     * @return the OutputStreamWriter
     */
    protected synchronized OutputStreamWriter getOutputStreamWriter(
    OutputStream os)
    throws FtpException {
        
        try {
            return ((encodingWire == null) || (encodingWire.length() <= 0))
            ? new OutputStreamWriter(os) : new OutputStreamWriter(os, encodingWire);
        } catch (UnsupportedEncodingException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }
    
    /**
     * Synchronizes and prints {@code msg} to the output stream specified by
     * calling {@code setDebugStream}
     */
    protected synchronized void debugPrint(String msg) {
        if (debug) {
            if ((msg == null) || (msg.trim().length() == 0)) {
                return;
            }
            if (msg.startsWith(strings[4])) {
                debugStream.println(strings[3]);
            } else {
                debugStream.println(msg);
            }
        }
    }
    
    /**
     * Skips the given amount of bytes on {@code is}
     *
     * @param is    the input stream
     * @param bytes the number of bytes to skip
     * @throws FtpException can't skip the given amount of bytes
     */
    protected void skip(InputStream is, long bytes) throws FtpException {
        try {
            is.skip(bytes);
        } catch (IOException ex) {
            throw new FtpException(ex.getMessage(), ex);
        }
    }
    
    /**
     * Deletes a directory and its contents
     *
     * @param path the directory path to delete
     * @throws FtpException if an error occurs
     */
    protected synchronized void deleteDirRecursive(String path) throws FtpException {
        String currentDir = getDir();
        setDir(path);
        Vector flist = getDirListing("");
        for (int i = 0; i < flist.size(); i++) {
            FtpFile f = (FtpFile) (flist.elementAt(i));
            String fileToDelete = f.getFilename();
            if (!f.isDirectory()) {
                deleteFile(fileToDelete);
            } else {
                if (fileToDelete.equals("") || fileToDelete.equals(strings[2])) {
                    continue;
                }
                deleteDir(fileToDelete, true);
            }
        }
        setDir(currentDir);
        if (path.equals("") || path.equals(strings[2])) {
            return;
        }
        deleteDir(path, false);
    }
    
    /**
     * Gets the character encoding to use when reading and writing files to
     * disk.
     *
     * @return the character encoding to use when reading and writing files
     * to disk.
     */
    public String getDiskEncoding() {
        return encodingDisk;
    }
    
    /**
     * Sets the character encoding to use when reading and writing files to
     * disk.
     *
     * @param encoding The name of a supported character encoding. See {@link
     *                 java.io.InputStreamReader#getEncoding} for a list of valid encoding
     *                 names.
     */
    public void setDiskEncoding(String encoding) {
        encodingDisk = encoding;
    }
    
    /**
     * Gets the character encoding to use when reading and writing to
     * the wire.
     *
     * @return the character encoding to use when reading and writing to
     * the wire.
     */
    public String getWireEncoding() {
        return encodingWire;
    }
    
    /**
     * Sets the character encoding to use when reading and writing to the
     * wire. If not set, then the VM default charset is used.
     *
     * @param encoding The name of a supported character encoding. See {@link
     *                 java.io.InputStreamReader#getEncoding} for a list of valid encoding
     *                 names.
     */
    public void setWireEncoding(String encoding) {
        encodingWire = encoding;
    }
    
    /**
     * Gets the data port address (if set)
     *
     * @return portaddress the interface to use for
     *                      the data port connection
     */
    public String getPortAddress() {
        return portAddress;
    }
    
    /**
     * Sets the interface to use for the data port connection
     *
     * @param portaddress the interface to use for
     *                    the data port connection
     */
    public void setPortAddress(String portaddress) {
        portAddress = portaddress;
    }
    
    /**
     * Set the proxy username and password
     *
     * @param pUsername Credential information
     * @param pPassword Credential information
     */
    public void setProxyAuthentication(String pUsername, String pPassword) {
        proxyUsername = pUsername;
        proxyPassword = pPassword;
    }
    
    /**
     * Retrieve the username currently set for proxies
     *
     * @return proxy username
     */
    public String getProxyUsername() {
        return proxyUsername;
    }
    
    /**
     * Retrieve the password currently set for proxies
     *
     * @return proxy password
     */
    public String getProxyPassword() {
        return proxyPassword;
    }
    
    /**
     * Retrieve the hostname currently set for the proxy host
     *
     * @return String
     */
    public String getProxyHostname() {
        return proxyHostname;
    }
    
    /**
     * Retrieve the port currently set for the proxy host
     *
     * @return int
     */
    public int getProxyPort() {
        return proxyPort;
    }
    
    /**
     * Retrieve the type of proxy host
     *
     * @return String
     */
    public String getProxyType() {
        return proxyType;
    }
    
    /**
     * Set proxy hostname and port
     *
     * @param proxyHostname the proxy hostname
     * @param proxyPort the proxy port
     */
    public void setProxyHost(String proxyHostname, int proxyPort) {
        this.proxyHostname = proxyHostname;
        this.proxyPort = proxyPort;
    }
    
    /**
     * Set the type of proxy host
     *
     * @param proxyType the proxy type
     */
    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }
    
    public void clearProxySettings() {
        this.setProxyAuthentication(null, null);
        this.setProxyHost(null, defaultProxyPort);
        this.setProxyType(defaultProxyType);
    }
    
    /**
     * Reads the remaining response from the server
     *
     * @throws FtpException failure reason
     */
    public abstract void readResponse()
    throws FtpException;
    
    /**
     * Sets the send buffer size
     */
    public abstract void setSendBufferSize(int value);
    
    /**
     * Sets the receive buffer size
     */
    public abstract void setReceiveBufferSize(int value);
    
    // Decoding of the obfuscated string constants
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x22;
        }
        return chars;
    }
    
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
