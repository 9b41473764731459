package com.elrorio.inet.ftp;

import com.elrorio.util.DiskIterator;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.LicenseValidator;
import com.elrorio.util.StringTools;
import com.elrorio.util.regex.JDKMatcherFactory;
import com.elrorio.util.regex.Matcher;
import com.elrorio.util.regex.MatcherFactory;
import com.elrorio.util.regex.PositiveMatcher;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p> This class provides common FTP functions using a set of generic methods to transfer files
 * between the client and a server.</p>
 * 
 */

public class Ftp {

    /**
     * Transfer mode value returned by <code>getMode</code>
     * for auto-binary-detection file transfer mode.
     */
    public static final int AUTO = 0;

    /**
     * Transfer mode value returned by <code>getMode</code>
     * for ascii file transfer mode.
     */
    public static final int ASCII = 1;

    /**
     * Transfer mode value returned by <code>getMode</code>
     * for binary file transfer mode.
     */
    public static final int BINARY = 2;

    /** 
     * String constant to specify the current directory.
     */
    public static final String CURRENT_DIR = "";
    
    public static final String UP_DIR;

    private static final MatcherFactory matcherFactory;

    private File localDir = null;
    private FtpFileParser fileParser = null;
    private FtpImplementation implementation = null;
    private Vector downloadItems = new Vector();
    private Vector uploadItems = new Vector();

    private static final String[] decodedStrings;
    static {
        String[] strings = new String[11];
        UP_DIR = xorDecode( toXorChars( "" ) );
        strings[0] = xorDecode( toXorChars( "" ) );
        strings[1] = xorDecode( toXorChars( "" ) );
        strings[2] = xorDecode( toXorChars( "" ) );
        strings[3] = xorDecode( toXorChars( "" ) );
        strings[4] = xorDecode( toXorChars( "" ) );
        strings[5] = xorDecode( toXorChars( "" ) );
        strings[6] = xorDecode( toXorChars( "" ) );
        strings[7] = xorDecode( toXorChars( "" ) );
        strings[8] = xorDecode( toXorChars( "" ) );
        strings[9] = xorDecode( toXorChars( "" ) );
        strings[10] = xorDecode( toXorChars( "" ) );
        decodedStrings = strings;
        matcherFactory = new JDKMatcherFactory();
    }

    /**
     * Constructs an <code>Ftp</code> object with
     * a specific FtpImplementation.
     */
    public Ftp(FtpImplementation impl) {

        LicenseValidator check = new LicenseValidator();
        if (!check.isValid()) {
         throw new RuntimeException(
                   check.getErrorMessage());
         
        }
        implementation = impl;
        implementation.setFtp(this);
    }

    /**
     * Constructs an <code>Ftp</code> object
     * with the default options.
     */
    public Ftp() {
        this(new FtpBaseImplementation());
    }

    /**
     * Constructs an <code>Ftp</code> object with
     * a specified host name, user name, password, and a specific FTP implementation.
     *
     * @param host FTP server address that must be parsed into a valid Internet address.
     * @param user The username for the FTP session.
     * @param password The password for the FTP session.
     * @param impl The FTP implementation for the specific FTP server.
     */
    public Ftp(String host, String user, String password, FtpImplementation impl) {
        this(impl);
        impl.setHost(host);
        impl.setUser(user);
        impl.setPassword(password);
    }

    /**
     * Constructs an <code>Ftp</code> object with a
     * specified port number, host name, user name, password, and a specific FTP implementation.
     *
     * @param host FTP server address that must be parsed into a valid Internet address.
     * @param user The username for the FTP session.
     * @param password The password for the FTP session.
     * @param port FTP port number.
     * @param impl The FTP implementation for the specific FTP server.
     */
    public Ftp(String host, String user, String password, int port, FtpImplementation impl) {
        this(host, user, password, impl);
        impl.setPort(port);
    }

    /**
     * Constructs an <code>Ftp</code> object with a
     * specified local host, user name, password, and a specific FTP implementation.
     *
     * @param host FTP server address that must be parsed into a valid Internet address.
     * @param user The username for the FTP session.
     * @param password The password for the FTP session.
     * @param localDir The local directory to transfer files to and from.
     * @param impl The FTP implementation for the server.
     */
    public Ftp(String host, String user, String password, File localDir, FtpImplementation impl) {
        this(host, user, password, impl);
        this.localDir = localDir;
    }

    /**
     * Constructs an Ftp object with the host, user,
     * and password specified.
     *
     * @param host FTP server address that must be parsed into a valid Internet address.
     * @param user The username for the FTP session.
     * @param password The password for the FTP session.
     */
    public Ftp(String host, String user, String password) {
        this(host, user, password, new FtpBaseImplementation());
    }

    /**
     * Constructs an Ftp object with the host, user,
     * password, and account specified.
     *
     * @param host FTP server address that must be parsed into a valid Internet address.
     * @param user The username for the FTP session.
     * @param password The password for the FTP session.
     * @param account Server-specific account name.
     */
    public Ftp(String host, String user, String password, String account) {
        this(host, user, password, new FtpBaseImplementation());
        this.setAccount(account);
    }

    /**
     * Constructs an Ftp object with the host,
     * user, password, and port number specified.
     *
     * @param host FTP server address that must be parsed into a valid Internet address.
     * @param user The username for the FTP session.
     * @param password The password for FTP session.
     * @param port FTP port number.
     */
    public Ftp(String host, String user, String password, int port) {
        this(host, user, password, port, new FtpBaseImplementation());
    }

    /**
     * Constructs an Ftp object with the host, user,
     * password, and local host specified.
     *
     * @param host FTP server address that must be parsed into a valid Internet address.
     * @param user The username for the ftp session.
     * @param password The password for the ftp session.
     * @param localDir The location of the local directory to use with methods like
     * <code>upload</code> and <code>download</code>.
     */
    public Ftp(String host, String user, String password, File localDir) {
        this(host, user, password, localDir, new FtpBaseImplementation());
    }

    /**
     * Sets whether to automatically detect IPv6 support.
     *
     * @param autoDetect True to auto detect IPv6, false to not auto detect and use default protocol.
     */
    public synchronized void setAutoDetectIpv6(boolean autoDetect) {
        implementation.setAutoDetectIpv6(autoDetect);
    }

    /**
     * Returns whether IPv6 detection is enabled.
     *
     * @return True if IPv6 detection is enabled, false otherwise.
     * @see #setAutoDetectIpv6(boolean) Used to set the value returned by this attribute.
     */
    public synchronized boolean getAutoDetectIpv6() {
        return implementation.getAutoDetectIpv6();
    }

    /**
     * Sets the proxy authentication credentials for proxy servers that use
     * authentication.
     *
     * @param user String containing the user name used for proxy authentication.
     * @param pass String containing the password used for proxy authentication.
     */
    public void setProxyAuthentication(String user, String pass) {
        implementation.setProxyAuthentication(user, pass);
    }

    /**
     * This attribute is used to set the proxy host name and port.
     *
     * @param host This value is used to describe the IP address or host name
     * which corresponds to the proxy server host.
     * @param port This value is used to identify the proxy server port number.
     */
    public void setProxyHost(String host, int port) {
        implementation.setProxyHost(host, port);
    }

    /**
     * This attribute is used to set the proxy type.
     *
     * @param type This value is used to describe the type of proxy that is
     * in use for the connection.
     */
    public void setProxyType(String type) {
        implementation.setProxyType(type);

    }

    /**
     * This method is used to clear all the proxy authentication and connection settings.
     */
    public void clearProxySettings() {
        implementation.clearProxySettings();
    }

    /**
     * Sets file transfer mode to ASCII.
     */
    public synchronized void setAscii() throws FtpException {
        implementation.setTransferMode(ASCII);
    }

    /**
     * Sets the auto-detection of file transfer type
     *
     * @param auto True if auto-detect is on; otherwise, false.
     */
    public synchronized void setAuto(boolean auto) {
        implementation.setAuto(auto);
    }

    /**
     * Sets file transfer mode to binary.
     */
    public synchronized void setBinary() throws FtpException {
        implementation.setTransferMode(BINARY);
    }

    /**
     * Sets the block transfer size.
     * This is the amount of data which is sent or received at a time during the file transfer.
     * @param blockSize The block size to use.
     */
    public synchronized void setBlockTransferSize(int blockSize) {
        implementation.setBlockTransferSize(blockSize);
    }

    /**
     * Returns the block transfer size.
     * @return The current block size.
     */
    public synchronized int getBlockTransferSize() {
        return implementation.getBlockTransferSize();
    }

    /**
     * Sets the character encoding.
     *
     * @param characterEncoding The character encoding to use.
     */
    public synchronized void setCharacterEncoding(String characterEncoding) {
        implementation.setEncoding(characterEncoding);
    }

    /**
     * Returns the character encoding.
     * @return The current character encoding.
     */
    public synchronized String getCharacterEncoding() {
        return implementation.getEncoding();
    }

    /**
     * Sets if the tool should connect with the target FTP site before the next command
     * should establish a data connection. Some FTP servers require this for data transfer.
     *
     * @param b True to connect before the command; otherwise, false.
     */
    public synchronized void setConnectBeforeCommand(boolean b) {
        implementation.setConnectBeforeCommand(b);
    }

    /**
     * Returns if the tool is set to connect with the target FTP site before the
     * next command should establish a data connection (needed by some FTP servers).
     *
     * @return True if the tool should connect with the target FTP site; otherwise, false.
     * @see Ftp#setConnectBeforeCommand(boolean) Used to set the value returned by this attribute.
     */
    public synchronized boolean getConnectBeforeCommand() {
        return implementation.getConnectBeforeCommand();
    }

    /**
     * Returns whether the tool is connected to the target FTP site.
     *
     * @return True if socket connection is active; false if it is not.
     */
    public synchronized boolean isConnected() {
        return implementation.isConnected();
    }

    /**
     * Sets the port the client listens to for incoming connections from the server response to data
     * port request in active mode. This is an alias for setDataPortStart and setDataPortEnd
     * when they are both set to the same value.
     *
     * @param dataPort Port to listen for incoming connections in active mode.
     */
    public void setDataPort(int dataPort) {
        try {
            implementation.setDataPortStart(dataPort);
            implementation.setDataPortEnd(dataPort);
        }
        catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }

    /**
     * Returns the port the client listens to for incoming connections from the server response to
     * a data port request in active mode.
     *
     * @return Port to listen for incoming connections in active mode.
     */
    public int getDataPort() {
        return implementation.getDataPort();
    }

    /**
     * Returns the maximum port the client will use to
     * listen for incoming connections from the server response to
     * a data port request in active mode.
     *
     * @return Maximum port the client will use to listen for incoming connections in active mode.
     */
    public synchronized int getDataPortEnd() {
        return implementation.getDataPortEnd();
    }

    /**
     * Sets the minimum and maximum ports the client will use to listen
     * for incoming connections from the server response to
     * a data port request in active mode.
     *
     * @param startRange Minimum port the client will listen to for incoming connections in active mode
     * @param endRange Maximum port the client will listen to for incoming connections in active mode
     */
    public synchronized void setDataPortRange(int startRange, int endRange) {
        implementation.setDataPortEnd(endRange);
        implementation.setDataPortStart(startRange);
    }

    /**
     * Returns the minimum port the client will use to
     * listen for incoming connections from the server response to
     * a data port request.
     *
     * @return Minimum port the client will use to listen for incoming connections in active mode.
     */
    public synchronized int getDataPortStart() {
        return implementation.getDataPortStart();
    }

    /**
     * Turns the logging of debug information on or off.
     *
     * @param debug To turn logging of debug information on, set to True.
     * To turn logging off, set to False.
     */
    public synchronized void setDebug(boolean debug) {
        implementation.setDebug(debug);
    }

    /**
     * Returns the status of the debug log feature.
     *
     * @return The current debug feature status.
     * @see Ftp#setDebug(boolean) Used to set the value returned by this attribute.
     */
    public synchronized boolean getDebug() {
        return implementation.getDebug();
    }

    /**
     * This method sets an output stream to be used for logging.
     *
     * @param debugStream PrintStream in which to write debug logs.
     */
    public synchronized void setDebugStream(PrintStream debugStream) {
        implementation.setDebugStream(debugStream);
    }

    /**
     * This method returns the output stream in which debug logs are written.
     *
     * @return PrintStream in which to write debug logs.
     */
    public synchronized PrintStream getDebugStream() {
        return implementation.getDebugStream();
    }

    /**
     * Sets the working directory on the server according to path.
     *
     * @param path The requested path.
     */
    public synchronized void setDir(String path) throws FtpException {
        implementation.setDir(path);
    }

    /**
     * Gets the current working directory on the server.
     *
     * @return The path of the current directory.
     */
    public synchronized String getDir() throws FtpException {
        return implementation.getDir();
    }

    /**
     * Retrieves an enumeration of the entries in the specified server path.
     *
     * @param dirPath The path to search.
     * @return An enumeration of the entries in the specified path.
     */
    public synchronized Enumeration getDirListing(String dirPath) throws FtpException {
        return implementation.getDirListing(dirPath).elements();
    }

    /**
     * Retrieves an enumeration of the entries in the current server directory.
     *
     * @return An enumeration of the entries in the current directory.
     */
    public synchronized Enumeration getDirListing() throws FtpException {
        return getDirListing(Ftp.CURRENT_DIR);
    }

    /**
     * Retrieves a list containing information about the entries
     * in the specified path as a string.
     *
     * @param dirPath The path to search.
     * @return A string representation of the directory listing.
     */
    public synchronized String getDirListingAsString(String dirPath) throws FtpException {
        return implementation.getDirListingAsString(dirPath);
    }

    /**
     * Gets a listing of all files in the current server directory as a String.
     *
     * @return A String containing the listing of all files in the server directory.
     */
    public synchronized String getDirListingAsString() throws FtpException {
        return getDirListingAsString(Ftp.CURRENT_DIR);
    }

    /**
     * Filters a listing of all entries in the current server directory
     * using a regex pattern.
     *
     * @return The filtered server directory listing.
     */
    public synchronized Enumeration getDirListingRegex(String pattern) throws FtpException {
        Matcher matcher = createFilter(pattern);
        Vector dirList = new Vector();
        Enumeration e = implementation.getDirListing(Ftp.CURRENT_DIR).elements();
        while (e.hasMoreElements()) {
            FtpFile currentFile = (FtpFile)e.nextElement();
            if (matcher.matches(currentFile.getFilename())) {
                dirList.add(currentFile);
            }
        }
        return dirList.elements();
    }

    /**
     * Changes the working directory to current directory's parent.
     */
    public synchronized void setDirUp() throws FtpException {
        implementation.dirUp();
    }

    /**
     * This attribute is used to determine whether the client should throw an
     * error when the SIZE command fails.
     *
     * @param errorOnSizeCommand new value of the errorOnSizeCommand attribute
     */
    public void setErrorOnSizeCommand(boolean errorOnSizeCommand) {
        implementation.setErrorOnSizeCommand(errorOnSizeCommand);
    }

    /**
     * This attribute is used to determine whether the client should throw an
     * error when the SIZE command fails.
     *
     * @return current value of the errorOnSizeCommand attribute
     */
    public boolean getErrorOnSizeCommand() {
        return implementation.getErrorOnSizeCommand();
    }

    /**
     * This method returns whether or not a specific feature is supported by the server.
     *
     * @param feature String representing the feature
     * @return boolean true if this feature is supported by the server.
     * @throws FtpException
     */
    public boolean isFeatureSupported(String feature)
        throws FtpException {
        return implementation.isFeatureSupported(feature);
    }

    /**
     * This method gets a list of enumeration of the features supported by the server.
     *
     * @return Enumeration list of features supported by the server.
     * @throws FtpException
     */
    public Enumeration getFeatures()
        throws FtpException {
        return implementation.getFeatures().elements();
    }

    /**
     * Sets the date-time stamp of a file.
     *
     * @param fileName The fully qualified path/name of the file to set the timestamp on.
     * @param newDate The new date to set the file to.
     */
    public synchronized void setFileTimestamp(String fileName, Date newDate) throws FtpException {
        implementation.setFileTimeStamp(fileName, newDate);
    }

    /**
     * Gets the date-time stamp of a file.
     *
     * @param file The fully qualified path/name of the file to get the timestamp from.
     * @return The date-time stamp of a file.
     */
    public synchronized Date getFileTimestamp(String file) throws FtpException {
        return implementation.getFileTimeStamp(file);
    }

    /**
     * Sets the creation time of a file.
     *
     * @param file The fully qualified path/name of the file to set the creation time.
     * @param fileTime The new date to set the file to.
     */
    public synchronized void setFileCreationTime(String file, Date fileTime)
            throws FtpException {
    	implementation.setFileCreationTime(file, fileTime);
    }

    /**
     * Set the modification time of a file.
     *
     * @param file The fully qualified path/name of the file to set the modification time.
     * @param fileTime The new date to set the file to.
     */
    public synchronized void setFileModificationTime(String file, Date fileTime)
            throws FtpException {
    	implementation.setFileModificationTime( file, fileTime );
    }

    /**
     * Gets the size of a file.
     *
     * @param file The fully qualified path/name of the file to get the size of.
     * @return The size of the specified file.
     */
    public synchronized long getFilesize(String file) throws FtpException {
        return implementation.getFileSize(file);
    }

    /**
     * Used to set an FTP<br>
     * file parser, which parses server listings.
     *
     * @param fileParser The FtpFileParser instance.
     */
    public synchronized void setFtpFileParser(FtpFileParser fileParser) {
        this.fileParser = fileParser;
    }

    /**
     * Returns an FTP<br>
     * file parser, which parses server listings.
     *
     * @return The FtpFileParser instance.
     */
    public FtpFileParser getFtpFileParser() {
        return fileParser;
    }

    /**
     * Sets the name of the server to connect to.
     *
     */
    public synchronized void setHostname(String host) {
        implementation.setHost(host);
    }

    /**
     * Sets the account name (for those FTP servers that require one for access).
     *
     * @param account The server-specific account name.
     */
    public synchronized void setAccount(String account) {
        implementation.setAccount(account);
    }

    /**
     * Gets the account name (for those FTP servers that require one for access).
     */
    public synchronized String getAccount() {
        return implementation.getAccount();
    }

    /**
     * Gets the current hostname.
     */
    public synchronized String getHostname() {
        return implementation.getHost();
    }

    /**
     * Returns a stream reading the file at the indicated byte offset.
     *
     * @param file The fully qualified path/name of the file to retrieve.
     * @param offset The byte offset at which to resume the transfer.
     * @return An InputStream associated with the specified file.
     */
    public synchronized InputStream getInputStream(String file, long offset) throws FtpException {
        return implementation.getInputStream(file, offset);
    }

    /**
     * Sets the number of seconds to leave socket open after close (graceful shutdown).
     *
     * @param seconds The number of seconds to leave the socket open after close.
     */
    public synchronized void setLinger(int seconds) {
        implementation.setLinger(seconds);
    }

    /**
     * Returns the number of seconds to leave socket open after close (graceful shutdown).
     *
     * @return The current number of seconds for lingering.
     * @see Ftp#setLinger(int) Used to set the value returned by this attribute.
     */
    public synchronized int getLinger() {
        return implementation.getLinger();
    }

    /**
     * The local directory that the client transfers files to and from.
     *
     * @param localDir The local directory to use.
     */
    public synchronized void setLocalDir(File localDir) {
        if (localDir.exists() && localDir.isDirectory()) {
            this.localDir = localDir;
        }
        else {
            throw new IllegalArgumentException(decodedStrings[10] + localDir.toString());
        }
    }

    /**
     * Returns the local directory that the client transfers files to and from.
     *
     * @return The current local directory.
     */
    public synchronized File getLocalDir() {
        if (localDir == null) {
            initLocalDir();
        }
        return localDir;
    }

    /**
     * Gets a listing as an enumeration of all files and directories in the local directory (no filtering).
     *
     * @return An enumeration of local files and directories.
     */
    public synchronized Enumeration getLocalDirListing() {
        return new DiskIterator(getLocalDir().toString(), "", false, true, false);
    }

    /**
     * Returns information from the server about specified directory in the context of machine parsable listings.
     *
     * @param dirPath The path to the directory
     * @return The output of the MLSD command.
     */
    public Enumeration getMachineDirListing(String dirPath) throws FtpException {
        return implementation.getMachineDirListing(dirPath).elements();
    }

    /**
     * Returns information from the server about specified directory in the context of machine parsable listings.
     *
     * @param dirPath The path to the directory
     * @param extensions The custom extensions to support
     * @return The output of the MLSD command.
     */
    public Enumeration getMachineDirListing(String dirPath, String extensions)
            throws FtpException {
        return implementation.getMachineDirListing(dirPath, extensions).elements();
    }

    /**
     * Returns information from the server about specified file in the context of machine parsable listings.
     *
     * @param filePath The path to the file
     * @return The output of the MLST command.
     */
    public FtpFile getMachineFileListing(String filePath) throws FtpException {
        return implementation.getMachineFileListing(filePath);
    }

    /**
     * Returns the current file transfer mode.
     *
     * @return The current transfer mode.
     */
    public synchronized int getMode() {
        return implementation.getTransferMode();
    }

    /**
     * Gets a listing of all of the file names in the specified server directory.
     *
     * @param dirPath The path to search.
     * @return The listing of all files in the server directory.
     */
    public synchronized Enumeration getNameListing(String dirPath) throws FtpException {
        return implementation.getNameListing(dirPath).elements();
    }

    /**
     * Gets a listing of all file names in the directory corresponding to
     * the value specified using setDir().
     */
    public synchronized Enumeration getNameListing() throws FtpException {
        return getNameListing(Ftp.CURRENT_DIR);
    }

    /**
     * Return a stream for writing to a remote file at a given offset.
     *
     * @param file The fully qualified path/name of the file to which a stream references.
     * @param offset The offset of the file to retrieve the stream from.
     * @param append True to append to the remote file.
     */
    public synchronized OutputStream getOutputStream(String file, long offset, boolean append)
      throws FtpException {
        return implementation.getOutputStream(file, append, offset);
    }

    /**
     * Sets whether to compress the payload of all I/O (text as well as file data).
     *
     * @param compression Set to True to turn compression on.
     * Set to False to turn it off.
     */
    public synchronized void setCompression(boolean compression) {
        implementation.setCompression(compression);
    }

    /**
     * Returns whether to compress the payload of all I/O (text as well as file data).
     *
     * @return Current value of the compress attribute.
     * @see Ftp#setCompression(boolean) Used to set the value returned by this attribute.
     */
    public synchronized boolean getCompression() {
        return implementation.getCompression();
    }

    /**
     * Sets the NAT address to use for data connections.
     * This should be set if the client is behind a NAT device.
     *
     * @param address The IP or hostname in which to connect for passive file transfer.
     */
    public void setNATAddress(String address)
        throws FtpException {
        implementation.setNATAddress(address);
    }

    /**
     * Returns the NAT address to use for data connections.
     */
    public String getNATAddress() {
        return implementation.getNATAddress();
    }
    /**
     * Sets whether to use passive data connection.
     *
     * @param passiveMode Set to True to use passive mode.
     * Set to False to use active mode.
     */
    public synchronized void setPassive(boolean passiveMode) {
        implementation.setPassive(passiveMode);
    }

    /**
     * Returns whether tool uses passive data connection.
     *
     * @return Current value of the passive attribute.
     * @see Ftp#setPassive(boolean) Used to set the value returned by this attribute.
     */
    public synchronized boolean getPassive() {
        return implementation.isPassive();
    }

    /**
     * Sets the user's password.
     *
     * @param password The password for the FTP session.
     */
    public synchronized void setPassword(String password) {
        implementation.setPassword(password);
    }

    /**
     * Returns the password for the session.
     *
     * @return The password as a string.
     * @see Ftp#setPassword(String) Used to set the value returned by this attribute.
     */
    public synchronized String getPassword() {
        return implementation.getPassword();
    }

    /**
     * Sets the main server port.
     *
     * @param port Connection port.
     */
    public synchronized void setPort(int port) {
        implementation.setPort(port);
    }

    /**
     * Returns the main server port.
     *
     * @return Current main server port.
     */
    public synchronized int getPort() {
        return implementation.getPort();
    }

    /**
     * Sets client address to be sent in PORT commands (for any LAN/wan nat implementations).
     *
     * @param address Client address (either in four-byte IP string or symbolic form).
     */
    public void setPortAddress(String address) {
        implementation.setPortAddress(address);
    }

    /**
     * Returns client address to be sent in PORT commands (for any LAN/wan nat implementations).
     *
     * @return Current client address to be sent in PORT commands.
     * @see Ftp#setPortAddress(String) Used to set the value returned by this attribute.
     */
    public String getPortAddress() {
        return implementation.getPortAddress();
    }

    /**
     * Returns the numeric code from the last server response.
     *
     * @return An integer representing the current response code.
     */
    public synchronized int getResponseCode() {
        return implementation.getResponseCode();
    }

    /**
     * Returns the type of system being transferred to/from.
     *
     */
    public synchronized String getSystemType()
      throws FtpException {
        return implementation.getSystemType();
    }

    /**
     * Sets the size, in bytes, of the send buffer.
     *
     * @param size The size of the send buffer.
     */
    public synchronized void setSendBufferSize(int size) {
        implementation.setSendBufferSize(size);
    }

    /**
     * Sets the size, in bytes, of the receive buffer.
     *
     * @param size The size of the receive buffer.
     */
    public synchronized void setReceiveBufferSize(int size) {
        implementation.setReceiveBufferSize(size);
    }

    /**
     * Sets the time-out within which the sockets must complete read and write operations.
     *
     * @param timeout The time-out within which read and write operations must complete.
     */
    public synchronized void setTimeout(int timeout) {
        implementation.setTimeout(timeout);
    }

    /**
     * Returns the time-out within which the sockets must complete read and write operations.
     *
     * @return The current time-out.
     * @see Ftp#setTimeout(int) Used to set the value returned by this attribute.
     */
    public synchronized int getTimeout() {
        return implementation.getTimeout();
    }

    /**
     * Sets whether sockets will keep alive.
     *
     * @param flag <code>true</code> to set <code>SocketOptions.SO_KEEPALIVE</code>
     * on socket, <code>false</code> to disable it.
     */
    public synchronized void setKeepAlive(boolean flag) {
        implementation.setKeepAlive(flag);
    }

    /**
     * Checks whether sockets will keep alive.
     *
     * @return <code>true</code> if <code>SocketOptions.SO_KEEPALIVE</code>
     * is set on the socket, <code>false</code> if it is not set.
     */
    public synchronized boolean getKeepAlive(boolean flag) {
        return implementation.getKeepAlive(flag);
    }

    /**
     * Sets the user name.
     *
     * @param username The username for the FTP session.
     */
    public synchronized void setUsername(String username) {
        implementation.setUser(username);
    }

    /**
     * Sets whether to use Extended Passive mode in passive transfers.
     *
     * @param useEPSV true if you would like to use EPSV when operating in Passive mode.
     */
    public synchronized void setUseEPSV(boolean useEPSV) {
        implementation.setUseEPSV(useEPSV);
    }
    /**
     * Returns whether to use Extended Port (EPRT) mode in Active transfers.
     *
     * @return Current value of the useEPRT attribute.
     * @see Ftp#setUseEPRT(boolean) Used to set the value returned by this attribute.
     */
    public synchronized boolean getUseEPRT() {
        return implementation.getUseEPRT();
    }

    /**
     * Sets whether to use Extended Port (EPRT) mode in active transfers.
     *
     * @param useEPRT true if you would like to use EPRT when operating in Active mode.
     */
    public synchronized void setUseEPRT(boolean useEPRT) {
        implementation.setUseEPRT(useEPRT);
    }

    /**
     * Returns whether to use Extended Passive mode in Passive transfers.
     *
     * @return Current value of the useEPSV attribute.
     * @see Ftp#setUseEPSV(boolean) Used to set the value returned by this attribute.
     */
    public synchronized boolean getUseEPSV() {
        return implementation.getUseEPSV();
    }

    /**
     * Returns the username of a user.
     *
     * @return The username.
     * @see Ftp#setUsername(String) Used to set the value returned by this attribute.
     */
    public synchronized String getUsername() {
        return implementation.getUser();
    }

    /**
     * Sets the wire encoding.
     *
     * @param wireEncoding The wire encoding to use.
     */
    public synchronized void setWireEncoding(String wireEncoding) {
        implementation.setWireEncoding(wireEncoding);
    }

    /**
     * Gets the wire encoding.
     */
    public synchronized String getWireEncoding() {
        return implementation.getWireEncoding();
    }

    /**
     * Adds an FTP event listener.
     *
     * @param listener The listener to register.
     */
    public synchronized void addFtpListener(FtpListener listener) {
        implementation.addListener(listener);
    }

    /**
     * Changes current password.
     *
     * @param oldPassword The user's existing password.
     * @param newPassword The new password for the user.
     */
    public synchronized void changePassword(String oldPassword, String newPassword) throws FtpException {
        implementation.changePassword(oldPassword, newPassword);
    }

    /**
     * Compares the CRC checksum of this file against its
     * remote corresponding file.
     *
     * @param localFile A <code>File</code> representing the local file.
     * @param remoteFile The name of the remote file.
     */
    public synchronized boolean checksum(File localFile, String remoteFile) throws FtpException {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream( localFile );
            return verifyChecksum( fis, remoteFile );
        } catch ( IOException ex ) {
        	throw new FtpException( ex.getMessage(), ex );        	
        } finally {
        	IOTools.close( fis );
        }
    }

    /**
     * Compares the CRC checksum of file data against its
     * remote corresponding file.
     *
     * @param data Data from the file.
     * @param remoteFile The name of the remote file.
     */
    public synchronized boolean checksum(byte[] data, String remoteFile) throws FtpException {
    	return verifyChecksum( new ByteArrayInputStream( data ), remoteFile );
    }

    /**
     * Connects to the site specified by the host with the user, password, and other settings as set by the options.
     */
    public synchronized void connect() throws FtpException {
        implementation.connect();
    }

    /**
     * Connects to the site specified by the host with the user, password, and other settings as set by the options.
     */
    public synchronized void connect(boolean securelyRedirect)
        throws FtpException {
        implementation.connect(securelyRedirect);
    }

    /**
     * Removes the directory corresponding to the directory value.
     *
     * @param dirPath The path of the directory.
     */
    public synchronized void deleteDir(String dirPath, boolean recursive) throws FtpException {
        implementation.deleteDir(dirPath, recursive);
    }

    /**
     * Removes the directory corresponding to the directory value.
     *
     * @param dirPath The path of the directory.
     */
    public synchronized void deleteDir(String dirPath) throws FtpException {
        deleteDir(dirPath, false);
    }

    /**
     * Removes the specified file.
     *
     * @param file The file to remove.
     */
    public synchronized void deleteFile(String file) throws FtpException {
        implementation.deleteFile(file);
    }

    /**
     * Closes the control connection with the server.
     *
     */
    public synchronized void disconnect() {
        implementation.disconnect();
    }

    /**
     * Copies the remote file specified by <code>remoteFile</code>
     * to the provided stream.
     *
     * @param stream An <code>OutputStream</code> that receives the file data.
     * @param remoteFile The name or path of the file on the server.
     */
    public synchronized void download(OutputStream stream, String remoteFile)
        throws FtpException {
        // First set the target file
        implementation.setTargetFile(remoteFile);

        try {
        	implementation.download(stream, remoteFile, 0);
        }
        finally {
        	implementation.setTargetFile(null);
        }
    }

    /**
     * Copies the remote file specified by <code>source</code>
     * to the specified <code>localFileName</code>.
     *
     * @param localFileName The name of the file to receive the downloaded file.
     * @param sourceFile The name or path of the file on the server.
     *
     * @return A <code>File</code> object that represents the file downloaded to the client.
     */
    public synchronized File download( String localFileName, String sourceFile )
        throws FtpException {

    	File dest = new File( this.getLocalDir(), localFileName );

    	FtpException exception = null;

        ensureParentDir( dest );
        OutputStream output = openOutput( dest );

        // First, set the target path to dest
        implementation.setTargetPath( dest.getAbsolutePath() );
        try {
        	download( output, sourceFile );
        } catch (FtpException e) {
            exception = e;
        }
        finally {
        	implementation.setTargetPath( null );
        	closeQuietly(output);
        }
        if (exception != null) {
            if (dest.length() == 0) {
                dest.delete();
            }
            throw exception;
        }
        return dest;
    }

    /**
     * Copies the remote file specified by <code>source</code>
     * to the local directory with the remote file's name.
     *
     * @param sourceFile The name or path of the file on the server.
     *
     * @return A <code>File</code> object that represents the file downloaded to the client.
     */
    public synchronized File download( String sourceFile ) throws FtpException {
    	return download( sourceFile, sourceFile );
    }

    /**
     * Recursively downloads the remote directory specified by <code>source</code>
     * to the localFileName specified.
     *
     * @param dirName The name of the source directory on the server to download.
     */
    public synchronized void downloadDir(String dirName) throws FtpException {
        //first store old server and local directories
        String oldServer = getDir();
        setDir(dirName);
        File oldLocalDir = getLocalDir();

        try {
            String baseName = baseName(dirName);
            if (!baseName.equals(UP_DIR)) {
                setLocalDir(makeLocalDir(baseName));
            }
            Enumeration dirList = getDirListing();
            while (dirList.hasMoreElements() && !implementation.interrupted()) {
                FtpFile currentFile = (FtpFile)dirList.nextElement();
                if (!currentFile.isDirectory()) {
                    checkLocalPath(currentFile.getFilename());
                    download(currentFile.getFilename());
                }
                else if (!isDotEntry(currentFile)) {
                    checkLocalPath(currentFile.getFilename());
                    downloadDir(currentFile.getFilename());
                }
            }
        }
        finally {
            //now restore the old server and local directories
            setDir(oldServer);
            setLocalDir(oldLocalDir);
        }
    }

    /**
     * Recursively downloads the remote directory specified by <code>source</code>
     * to the localFileName specified.
     *
     * @param dirName The name of the source directory on the server to download.
     * @param attemptsAllowed The number of times to attempt a download if the downloadDir command fails.
     */
    public synchronized void downloadDir(String dirName, int attemptsAllowed, boolean checksum)
        throws FtpException {
        downloadDir(dirName, attemptsAllowed, 0, checksum);
    }

    /**
     * Recursively downloads the remote directory specified by <code>source</code>
     * to the localFileName specified.
     *
     * @param dirName The name of the source directory on the server to download.
     * @param attemptsAllowed The number of times to attempt a download if the downloadDir command fails.
     * @param checksum If true performs checksum at the end of download.
     * @param numThreads The number of threads to use to transfer the files.
     */
    public void downloadDir(String dirName, int attemptsAllowed, boolean checksum, int numThreads)
        throws FtpException {
        downloadDir(dirName,attemptsAllowed,0,checksum,numThreads);
    }

    /**
     * Recursively downloads the remote directory specified by <code>source</code>
     * to the localFileName specified.
     *
     * @param dirName The name of the source directory on the server to download.
     * @param attemptsAllowed The number of times to attempt a download if the downloadDir command fails.
     * @param retryDelay The number of seconds to delay before retrying a failed transfer.
     * @param checksum If true performs checksum at the end of download.
     * @param numThreads The number of threads to use to transfer the files.
     */
    public synchronized void downloadDir(String dirName, int attemptsAllowed, int retryDelay, boolean checksum, int numThreads)
        throws FtpException {

        if (numThreads == 0 || numThreads == 1) {
            downloadDir(dirName, attemptsAllowed, retryDelay, checksum);
            return;
        }
        else if (numThreads < 0) {
            throw new FtpException(decodedStrings[4]
                           + numThreads
                           + decodedStrings[5]);
        }

        //first store old server and local directories
        String oldServer = getDir();
        setDir(dirName);
        File oldLocalDir = getLocalDir();

        boolean downloaded = false;
        String baseName = baseName(dirName);
        if (!baseName.equals(UP_DIR)) {
            setLocalDir(makeLocalDir(baseName));
        }
        //create local directories from remote directory listing
        Vector remoteFileList = getRemoteFileList(dirName);
        Vector remoteEmptyDirList = listFilesRecursive(dirName);

        createLocalDirs(remoteEmptyDirList, new File(dirName));

        String threadDirName = getDir();
        File threadLocalDirName = getLocalDir();
        int i = 0;

        while (i <= attemptsAllowed && !implementation.interrupted()) {
            try {
                distributeDownloads(threadDirName, threadLocalDirName, checksum, remoteFileList, numThreads);
                downloaded = true;
            }
            catch (Exception ex) {
                ex.printStackTrace();
                abortDownloadThreads();
                if (i >= attemptsAllowed) {
                    throw new FtpException(ex.getMessage());
                }
                else if (i < attemptsAllowed) {
                    try {
                        Thread.sleep(retryDelay * 1000);
                    } catch (InterruptedException ex2) {}
                }
                disconnect();
                connect();
            }
            if (downloaded) {
              setDir(oldServer);
              setLocalDir(oldLocalDir);
              return;
            }
            i++;
        }
    }

    private void distributeDownloads(String remoteDir, File localDir, boolean checksum, Vector remoteFileList, int numThreads)
        throws IOException, FtpException {
        downloadItems.clear();
        int numFiles = remoteFileList.size();
        int numberOfThreads = numThreads;
        //need to set up vectors of local and remote files
        //divide large list into threads * vectors,
        Vector vectors = new Vector();
        for (int j = 0; j < numberOfThreads; j++) {
            vectors.add(new Vector());
        }
        int currentThread = 0;
        for (int j = 0; j < numFiles; j++) {
            if (currentThread >= vectors.size()) {
                currentThread = 0;
            }
            Vector v = ((Vector)vectors.get(currentThread));
            v.add(remoteFileList.get(j));
            vectors.setElementAt(v, currentThread);
            currentThread++;
        }
        for (int i = 0; i < vectors.size(); i++)
        {
            Vector v = ((Vector)vectors.get(i));
            if (v.size() != 0)
            {
                FtpDownloadItem item = new FtpDownloadItem(this, v,checksum,remoteDir,this.localDir);
                downloadItems.add(item);
            }
        }

        for (int i = 0; i < downloadItems.size(); i++)
        {
            ((FtpDownloadItem)downloadItems.get(i)).start();
        }
        for (int i = 0; i < downloadItems.size(); i++)
        {
            FtpDownloadItem currentItem = (FtpDownloadItem)downloadItems.get(i);
            if (interrupted())
                currentItem.cancelTransfer();

            if (currentItem.getConnected())
            {
                try
                {
                    Thread.sleep(100);
                } catch (Exception e) {}
                //render this item as not finished because it's still going
                i--;
            }
        }
    }

    /**
     * Cancel all downloads in progress if they were invoked from a bulk download.
     */
    public synchronized void abortDownloadThreads() {
        for (int i = 0; i < downloadItems.size(); i++)
        {
          ((Ftp.FtpDownloadItem)downloadItems.get(i)).cancelTransfer();
        }
    }

    /**
     * Recursively downloads the remote directory specified by <code>source</code>
     * to the localFileName specified.
     *
     * @param dirName The name of the source directory on the server to download.
     * @param attemptsAllowed The number of times to attempt a download if the downloadDir command fails.
     * @param retryDelay The number of seconds to delay before retrying a failed transfer.
     * @param checksum If true performs checksum at the end of download.
     */
    public synchronized void downloadDir(String dirName, int attemptsAllowed, int retryDelay, boolean checksum)
        throws FtpException {
        //first store old server and local directories
        String oldServer = getDir();
        setDir(dirName);
        File oldLocalDir = getLocalDir();

        boolean downloaded = false;
        String baseName = baseName(dirName);
        if (!baseName.equals(UP_DIR)) {
            setLocalDir(makeLocalDir(baseName));
        }
        //create local files from remote directory listing
        Vector remoteFileList = getRemoteFileList(dirName);
        Vector remoteEmptyDirList = listFilesRecursive(dirName);
        createLocalDirs(remoteEmptyDirList, new File(dirName));
        String currentRelativeDir = getDir();
        File tempLocalDir = getLocalDir();
        int i = 0;

        while (i <= attemptsAllowed && !implementation.interrupted()) {
            try {
                downloadFiles(currentRelativeDir, tempLocalDir, checksum, remoteFileList);
                downloaded = true;
            }
            catch (Exception ex) {
                if (i >= attemptsAllowed) {
                    throw new FtpException(ex.getMessage());
                }
                else if (i < attemptsAllowed) {
                    try {
                        Thread.sleep(retryDelay * 1000);
                    } catch (InterruptedException ex2) {}
                }
                disconnect();
                connect();
            }
            if (downloaded) {
              setDir(oldServer);
              setLocalDir(oldLocalDir);
              return;
            }
            i++;
        }
    }

    private void downloadFiles(String currentRelativeDir, File tempLocalDir, boolean checksum, Vector remoteDirFiles)
     throws IOException, FtpException {
        File currentRemoteDir = new File(currentRelativeDir);
        while (remoteDirFiles.size() > 0 && !implementation.interrupted()) {
            setDir(currentRelativeDir);
            setLocalDir(tempLocalDir);
            String relativeFilePath = (String)remoteDirFiles.elementAt(0);
            File remoteFile = new File(relativeFilePath);
            String oldRelativeDir = FileTools.getRelativePath(currentRemoteDir, remoteFile);
            if (oldRelativeDir != null && !oldRelativeDir.equals(CURRENT_DIR)) {
                checkLocalPath(oldRelativeDir);
                setDir(oldRelativeDir);
                setLocalDir(makeLocalDir(oldRelativeDir));
            }
            checkLocalPath(remoteFile.getName());
            download(remoteFile.getName());

            File checksumFile = new File(getLocalDir() + "" + remoteFile.getName());
            if ((checksumFile.length() > 0) && (checksum) &&
                    isFeatureSupported(decodedStrings[0])) {
                String remoteDir = getDir();
                if (!remoteDir.endsWith("") &&
                    !remoteDir.endsWith("")) {
                    remoteDir += "";
                }
                if (!checksum(checksumFile, remoteDir + remoteFile.getName( ) )) {
                    throw new FtpException(decodedStrings[1]);
                }
            }
            remoteDirFiles.remove(0);
        }
    }

    /**
     * Used to interrupt any threads that are blocking using the I/O functions of the class.
     *
     */
    public void interrupt() {
        implementation.interrupt();
    }

    /**
     * Returns true if the client has been interrupted by a call to
     * the <code>interrupt()</code> method.
     *
     * @return True if the client has been interrupted; otherwise, false.
     */
    public boolean interrupted() {
        return implementation.interrupted();
    }

    /**
     * Issues an FTP command to the server.
     *
     * @param command The command to issue.
     * @return The server's response as a string.
     */
    public synchronized String issueCommand(String command) throws FtpException {
    	return implementation.issueCommand( command );
    }

    /**
     * Determines whether the server's response indicates an error and,
     * if an error occurred, throws an exception.
     *
     * @param command The command to issue.
     * @see com.elrorio.inet.ftp.Ftp#issueCommand(String) Same as issueCommand() but with error checking.
     * @return The server's response.
     */
    public synchronized String issueCommandCheck(String command) throws FtpException {
        return implementation.issueCommandCheck(command);
    }

    /**
     * Logs in to the remote host using the settings
     * as set via the instance set methods.
     */
    public synchronized void login() throws FtpException {
        implementation.login();
    }

    /**
     * Makes a new directory corresponding to containersToMake, under the current directory.
     *
     * @param containersToMake The directory to create.  This is a relative path.
     */
    public synchronized void makeDir(String containersToMake) throws FtpException {
        implementation.makeDir(containersToMake);
    }

    /**
     * Makes a directory, and all necessary directories to create it.
     * @param dir The directory structure to create.
     */
    public synchronized void makeDirRecursive(String dir)
     throws FtpException {
      String orig = getDir();

      // Remove the current dir from mirror directory, so we don't
      // try to recreate directories that we are already in.
      if(dir.indexOf(orig) == 0) {
          dir = dir.substring(orig.length());
      }

      StringTokenizer tokenizer = new StringTokenizer(dir,"");
      while(tokenizer.hasMoreElements()) {
          String tmp = (String)tokenizer.nextElement();
          try {
              // Try switch into directory
              setDir(tmp);
          } catch(FtpException e) {
              // Switching failed, probably because directory does
              // not exist, so try to create one
              try {
                  makeDir(tmp);
                  setDir(tmp);
              } catch(FtpException e2) {
                  // Creating failed, too, we are finished trying
                  throw e2;
              }
          }
      }

      setDir(orig);
    }

    /**
     * Makes a directory as specified by localDirContainer if it does not already exist.
     *
     * @param localDirContainer This is a relative path from the localDir.
     * @return A <code>File</code> object that represents the new or existing local directory.
     */
    public synchronized File makeLocalDir(String localDirContainer) {
        File dest = new File(getLocalDir(), localDirContainer);
        ensureParentDir(dest);
        if (!dest.exists()) {
            dest.mkdir();
        }
        return dest;
    }

    /**
     * Deletes several remote files in the current server directory using a regular
     * expression posted as a string.
     *
     * @param pattern Regular expression pattern to match files.
     */
    public synchronized void mdelete(String pattern) throws FtpException {
        Matcher matcher = createFilter(pattern);
        //create the list first, then delete
        Enumeration dirList = getDirListing();
        while (dirList.hasMoreElements() && !implementation.interrupted()) {
            FtpFile currentFile = (FtpFile)dirList.nextElement();
            String fileName = currentFile.getFilename();
            if (matcher.matches(fileName)) {
                if (currentFile.isDirectory()) {
                    deleteDir(fileName);
                }
                else {
                    deleteFile(fileName);
                }
            }
        }
    }

    /**
     * Multiple download of files.
     *
     * @param fileNames Enumeration that refers to all files that will be downloaded.
     */
    public synchronized void mdownload(Enumeration fileNames) throws FtpException {
        while (fileNames.hasMoreElements() && !implementation.interrupted()) {
            String filename = (fileNames.nextElement()).toString();
            if (filename != null) {
                download(filename);
            }
        }
    }

    /**
     * Multiple download of files in the server directory using a regular
     * expression posted as a string.
     *
     * @param pattern Regular expression pattern to match files.
     */
    public synchronized void mdownload(String pattern) throws FtpException {
        Matcher matcher = createFilter(pattern);
        //create the list first, then download
        Enumeration dirList = getDirListing();
        while (dirList.hasMoreElements() && !implementation.interrupted()) {
            FtpFile currentFile = (FtpFile)dirList.nextElement();
            String fileName = currentFile.getFilename();
            if (!currentFile.isDirectory()) {
                if (matcher.matches(fileName)) {
                    checkLocalPath(fileName);
                    download(fileName);
                }
            }
        }
    }

    /**
     * Multiple upload of files.
     *
     * @param localFileNames An Enumerator, which contains the local file names to upload.
     */
    public synchronized void mupload(Enumeration localFileNames) throws FtpException {
        while (localFileNames.hasMoreElements() && !implementation.interrupted()) {
            String currentLocalFile = (String)localFileNames.nextElement();
            if (currentLocalFile != null)
                upload(currentLocalFile);
        }
    }

    /**
     * Uploads several files in the local directory using a regular
     * expression posted as a string.
     *
     * @param pattern Regular expression pattern to match files.
     */
    public synchronized void mupload(String pattern) throws FtpException {
        Matcher matcher = createFilter(pattern);
        File dir = getLocalDir();
        File[] files = dir.listFiles();
        for (int i = 0; (i < files.length) && !implementation.interrupted(); i++) {
            if (matcher.matches(files[i].getName())) {
                upload(files[i]);
            }
        }
    }

    /**
     * Prevents the server from timing out the connection and returns the server's response text to the query.
     *
     * @return The server's response.
     */
    public synchronized String noop() throws FtpException {
        return implementation.noop();
    }

    /**
     * Reads a server response.
     *
     */
    public synchronized void readResponse() throws FtpException {
        implementation.readResponse();
    }

    /**
     * Removes an FtpListener.
     *
     * @param listener The listener to be removed.
     */
    public synchronized void removeFtpListener(FtpListener listener) {
        implementation.removeListener(listener);
    }

    /**
     * Renames a file on the FTP server.
     *
     * @param sourceFileName The name of the existing remote file.
     * @param targetFileName The new name for the file.
     */
    public synchronized void renameFile(String sourceFileName, String targetFileName)
        throws FtpException {
        implementation.renameFile(sourceFileName, targetFileName);
    }

    /**
     * Closes the connection to the server and resets attributes to the
     * values specified prior to the login.
     * To reconnect to the server, re-set the mandatory attributes -- such as host, username,
     * and password -- and then call connect or login.
     */
    public void reset() {
        implementation.reset();
    }

    /**
     * Resumes a download of a remote file.
     *
     * @param localFileName The filename to which the data will be written into.
     * @param offset The position in the file to start downloading from.
     * @return The downloaded file.
     */
    public synchronized File resumeDownload(String localFileName, long offset)
        throws FtpException {
        return resumeDownload(localFileName, localFileName, offset);
    }

    /**
     * Resumes a download of a remote file.
     *
     * @param localFileName The filename to which the data will be written into.
     * @param file The full path/name of the remote file.
     * @param offset The position in the file to start downloading from.
     * @return The downloaded file.
     */
    public synchronized File resumeDownload(String localFileName, String file, long offset)
            throws FtpException {

    	if ( offset == 0 ) {
    		return download( localFileName, file );
    	}

    	File localFile = new File( getLocalDir(), localFileName );
    	File tempFile = new File( System.currentTimeMillis( ) + decodedStrings[6] );
    	FileOutputStream fos = null;
        RandomAccessFile raf = null;
    	BufferedInputStream bis = null;

        try {
        	fos = new FileOutputStream( tempFile );
            implementation.setTargetPath( localFile.getAbsolutePath( ) );
            implementation.setTargetFile( file );
            implementation.download( fos, file, offset );
            raf = new RandomAccessFile( localFile, decodedStrings[7] );
            raf.seek( offset );    // move to the offset to begin writing piece in
            bis = new BufferedInputStream( new FileInputStream( tempFile ) );
            byte[] buffer = new byte[ 8096 ];
            int bytesRead = -1;
            while ( ( bytesRead = bis.read( buffer ) ) != -1 ) {
            	raf.write( buffer, 0, bytesRead );
            }
        } catch ( IOException ex ) {
            throw new FtpException( ex.getMessage( ), ex );
        } finally {
        	implementation.setTargetPath( null );
        	implementation.setTargetFile( null );
        	closeQuietly(fos);
            closeQuietly(bis);
            closeQuietly(raf);
        	tempFile.delete( );
        }
        return localFile;
    }

    /**
     * Begins the resumed upload of a file using the information passed in the file parameter.
     *
     * @param file The name of the local file.
     * @param offset The offset to start uploading in the local file.
     */
    public synchronized void resumeUpload(File file, long offset) throws FtpException {
        resumeUpload(file, file.getName(), offset);
    }

    /**
     * Begins the resumed upload of file specified by the fully qualified local file parameter to targetFile
     * using the information passed in the file parameter.<br><br>
     * Upload will begin at the zero-based offset in the file specified by the fully qualified file parameter.
     *
     * @param file The name of the local file.
     * @param targetFile The full path/name of the target remote file.
     * @param offset The offset to start uploading in local file.
     */
    public synchronized void resumeUpload(File file, String targetFile, long offset)
     throws FtpException {
    	InputStream input = openInput( file );
        implementation.setTargetPath( file.getAbsolutePath( ) );
        implementation.setTargetFile( targetFile );
        try {
        	implementation.upload( input, targetFile, false, offset, file.length( ), false );
        } finally {
        	implementation.setTargetPath( null );
        	implementation.setTargetFile( null );
        	closeQuietly(input);
        }
    }

    /**
     * Begins the resumed upload of a file using the information passed in the file parameter.
     *
     * @param file The name of the local file.
     * @param offset The offset to start uploading in local file.
     */
    public synchronized void resumeUpload(String file, long offset) throws FtpException {
        resumeUpload(file, file, offset);
    }

    /**
     * Begins the resumed upload of file specified by the local filename parameter to targetFile
     * using the information passed in the file parameter.<br><br>
     * Upload will begin at the zero-based offset in the file specified by the local filename parameter.
     *
     * @param localFile The name of the local file.
     * @param targetFile The full path/name of the target remote file.
     * @param offset The offset to start uploading in local file.
     */
    public synchronized void resumeUpload(String localFile, String targetFile, long offset) throws FtpException {
        resumeUpload(new File(getLocalDir(), localFile), targetFile, offset);
    }

    /**
     * Begins the upload of file given in <I>localFile</I> parameter under
     * the name in targetFile parameter. A directory is uploaded recursively.
     *
     * @param localFile The fully qualified path/name of the local file.
     * @param targetFile The full path/name of the target remote file.
     * @param sendFileAttr Setting to true will send the files file attributes to the FTP server
     */
    public synchronized void upload(File localFile, String targetFile, boolean sendFileAttr) throws FtpException {
        if (localFile.isFile()) {
        	InputStream input = openInput( localFile );
            implementation.setTargetPath( localFile.getAbsolutePath( ) );
            implementation.setTargetFile( targetFile );
            try {
            	implementation.upload( input, targetFile, sendFileAttr, 0, localFile.length( ), false );
            } finally {
            	implementation.setTargetPath( null );
            	implementation.setTargetFile( null );
            	closeQuietly(input);
            }
        }
        else {
        	uploadDir( localFile );
        }
    }

    /**
     * Uploads the data from the given stream into the current directory on the server.
     *
     * @param stream The input stream to read from.
     * @param targetFile The full path/name of the target remote file.
     * @param sendFileAttr Setting to true will send the files file attributes to the FTP server
     */
    public synchronized void upload( InputStream stream, String targetFile, boolean sendFileAttr )
            throws FtpException {
        implementation.setTargetPath( null );
        implementation.setTargetFile( targetFile );
        int fileSize = -1;
        try {
        	fileSize = stream.available( );
        } catch (IOException ex) {
        }
        try {
        	implementation.upload( stream, targetFile, sendFileAttr, 0, fileSize, false );
        } finally {
        	implementation.setTargetPath( null );
        	implementation.setTargetFile( null );
        }
    }

    /**
     * Uploads the data from the given stream into the current directory on the server.
     *
     * @param stream The input stream to read from.
     * @param targetFile The full path/name of the target remote file.
     */
    public synchronized void upload( InputStream stream, String targetFile ) throws FtpException {
        upload( stream, targetFile, false );
    }

    /**
     * Uploads a file to the directory used in setDir.
     *
     * @param file The File object to upload from.
     * @param sendFileAttr If set to True the file attributes will be sent to
     * the FTP server.
     */
    public synchronized void upload(File file, boolean sendFileAttr) throws FtpException {
        upload(file, file.getName(), sendFileAttr);
    }

    /**
     * Uploads the file represented by the specified File
     * object into the current directory on the server.
     *
     * @param localFile The name and path of the local file.
     * @param targetFile The full path/name of the target remote file.
     */
    public synchronized void upload( File localFile, String targetFile ) throws FtpException {
        upload( localFile, targetFile, false );
    }

    /**
     * Uploads the file represented by the specified File
     * object into the current directory on the server.<br><br>
     * The destination file name is the same as the source file name.
     *
     * @param localFile The name and path of the local file.
     */
    public synchronized void upload(File localFile) throws FtpException {
        upload(localFile, false);
    }

    /**
     * Uploads the file represented by the specified File
     * object into the current directory on the server under a temporary name,
     * then renames it to the local file's name.
     *
     * @param namingSuffix An extension to append to the end of the file while it is being transferred.
     * @param localFile A File object that points to the file on the local filesystem.
     */
    public synchronized void upload(String namingSuffix, File localFile) throws FtpException {
        String tempFile;
        if (StringTools.isValidString(namingSuffix)) {
            if (namingSuffix.startsWith("")) {
                tempFile = localFile.getName() + namingSuffix;
            }
            else {
                tempFile = localFile.getName() + "" + namingSuffix;
            }
            upload(localFile, tempFile);
            if (!this.implementation.interrupted()) {
                String finalFileName = localFile.getName();
                try {
                    deleteFile(finalFileName);
                }
                catch (FtpException e) {}
                try {
                    renameFile(tempFile, finalFileName);
                }
                catch (FtpException e) {}
            }
        }
        else {
            upload(localFile, false);
        }
    }

    /**
     * Begins the upload of file given in <I>localFile</I> parameter under
     * the name in <I>targetFile</I> parameter.
     *
     * @param localFileName The name of the local file.
     * @param targetFile The full path/name of the target remote file.
     * @param sendFileAttr True if the file attributes should be sent to the FTP server
     * otherwise, false.
     */
    public synchronized void upload(String localFileName, String targetFile, boolean sendFileAttr)
        throws FtpException {
        upload(new File(getLocalDir(), localFileName), targetFile, sendFileAttr);
    }

    /**
     * Begins the upload of file given in <I>localFileName</I> parameter under
     * the name in <I>targetFile</I> parameter.
     *
     * @param localFileName The name of the local file.
     * @param targetFile The full path/name of the target remote file.
     */
    public synchronized void upload(String localFileName, String targetFile) throws FtpException {
        upload(localFileName, targetFile, false);
    }

    /**
     * Uploads the aFile given the same name as the local file.
     *
     * @param aFile The name of the local file.
     * @param sendFileAttr If set to True the file attributes will be sent to
     * the FTP server.
     */
    public synchronized void upload(String aFile, boolean sendFileAttr) throws FtpException {
        upload(aFile, aFile, sendFileAttr);
    }

    /**
     * Uploads a file to the directory used in setDir.
     *
     * @param aFile The name of the local file.
     */
    public synchronized void upload(String aFile) throws FtpException {
        upload(aFile, false);
    }

    /**
     * Uploads a file to the directory used in setDir.
     *
     * @param fileData Data to copy to the file.
     * @param targetFile Name of the targetFile file to create on the target FTP site.
     * @param sendFileAttr True to send the file attributes; otherwise, false.
     */
    public synchronized void upload(byte[] fileData, String targetFile, boolean sendFileAttr) throws FtpException {
        ByteArrayInputStream stream = new ByteArrayInputStream( fileData );
        implementation.setTargetFile( targetFile );
        try {
        	implementation.upload(stream, targetFile, sendFileAttr, 0, fileData.length, false);
        } finally {
        	implementation.setTargetFile( null );
            closeQuietly(stream);
        }
    }

    /**
     * Uploads a file to the directory used in setDir.
     *
     * @param fileData Data to copy to the file.
     * @param targetFile Name of the targetFile file to create on the target FTP site.
     */
    public synchronized void upload(byte[] fileData, String targetFile) throws FtpException {
        upload(fileData, targetFile, false);
    }

    /**
     * Recursively uploads the specified directory to the current server directory.
     *
     * @param sourceDirName The local directory to upload.
     */
    public synchronized void uploadDir(File sourceDirName) throws FtpException {
        uploadDir(sourceDirName, null);
    }

    /**
     * Recursively uploads the specified directory to the current server directory.
     *
     * @param sourceDirName The local directory to upload.
     * @param namingSuffix Naming suffix to temporarily append to the file until the upload is complete.
     */
    public synchronized void uploadDir(File sourceDirName, String namingSuffix) throws FtpException {
        FtpException theException = null;
        String oldServer = getDir();
        if (!sourceDirName.exists()) {
            throw new FtpException(decodedStrings[2]
                                 + sourceDirName.getAbsolutePath()
                                 + decodedStrings[3]);
        }
        try {
            makeDir(sourceDirName.getName());
        }
        catch (FtpException ex) {
            //ignore if already exists
        }
        setDir(sourceDirName.getName());
        File oldLocalDir = getLocalDir();
        this.setLocalDir(sourceDirName);
        try {
            Enumeration currentDirList = getLocalDirListing();
            while (currentDirList.hasMoreElements() && !implementation.interrupted()) {
                File currentFile = (File)currentDirList.nextElement();
                if (currentFile.isFile()) {
                    upload(namingSuffix, currentFile);
                }
                else if (!isDotEntry(currentFile)) {
                    uploadDir(currentFile, namingSuffix);
                }
            }
        }
        catch (FtpException e) {
            theException = e;
        }
        finally {
            setDir(oldServer);
            setLocalDir(oldLocalDir);
        }
        if (theException != null) {
            throw theException;
        }
    }

    /**
     * Recursively uploads the specified directory to the current server directory.
     *
     * @param sourceDirName The local directory to upload.
     * @param attemptsAllowed The number of times to attempt a upload if the uploadDir command fails.
     * @param checksum If true checksum will be performed.
     */
    public synchronized void uploadDir(File sourceDirName, int attemptsAllowed, boolean checksum)
        throws FtpException {
        uploadDir(sourceDirName, attemptsAllowed, 0, checksum, null);
    }

    /**
     * Recursively uploads the specified directory to the current server directory.
     *
     * @param sourceDirName The local directory to upload.
     * @param attemptsAllowed The number of times to attempt a upload if the uploadDir command fails.
     * @param retryDelay The number of seconds to wait before performing a new attempt.
     * @param checksum If true checksum will be performed.
     * @param namingSuffix Naming suffix to temporarily append to the file until the upload is complete.
     */
    public synchronized void uploadDir(File sourceDirName, int attemptsAllowed, int retryDelay, boolean checksum, String namingSuffix)
        throws FtpException {
        String oldServer = getDir();
        if (!sourceDirName.exists()) {
            throw new FtpException(decodedStrings[2]
                                 + sourceDirName.getAbsolutePath()
                                 + decodedStrings[3]);
        }
        boolean uploaded = false;
        int counter = 0;
        try {
            makeDir(sourceDirName.getName());
        }
        catch (FtpException ex) {
        //ignore if already exists
        }
        setDir(sourceDirName.getName());
        File oldLocalDir = getLocalDir();
        this.setLocalDir(sourceDirName);
        Vector localFileList = FileTools.listFiles( sourceDirName );
        String currentRelativeDir = getDir();
        makeRemoteDirsFromList(FileTools.getEmptyDirList(sourceDirName), sourceDirName);
        while (counter <= attemptsAllowed && !implementation.interrupted()) {
            try {
                uploadFiles(currentRelativeDir, checksum, namingSuffix, localFileList, sourceDirName);
                uploaded = true;
            }
            catch (Exception ex) {
                if (counter >= attemptsAllowed) {
                    throw new FtpException(ex.getMessage());
                }
                try {
                    Thread.sleep(retryDelay * 1000);
                } catch (InterruptedException ex2) {}
                disconnect();
                connect();
            }
            if (uploaded) {
              setDir(oldServer);
              setLocalDir(oldLocalDir);
              return;
            }
            counter++;
        }
    }

    /**
     * Recursively uploads the specified directory to the current server directory.
     *
     * @param sourceDirName The local directory to upload.
     * @param attemptsAllowed The number of times to attempt a upload if the uploadDir command fails.
     * @param checksum If true checksum will be performed.
     * @param namingSuffix Naming suffix to temporarily append to the file until the upload is complete.
     * @param numThreads The number of threads to use to transfer the files.
     */
    public synchronized void uploadDir(File sourceDirName, int attemptsAllowed, boolean checksum, String namingSuffix, int numThreads)
        throws FtpException {
        uploadDir(sourceDirName,attemptsAllowed,0,checksum,namingSuffix,numThreads);
        return;
    }

    /**
     * Recursively uploads the specified directory to the current server directory.
     *
     * @param sourceDirName The local directory to upload.
     * @param attemptsAllowed The number of times to attempt a upload if the uploadDir command fails.
     * @param retryDelay The number of seconds to wait before performing a new attempt.
     * @param checksum If true checksum will be performed.
     * @param namingSuffix Naming suffix to temporarily append to the file until the upload is complete.
     * @param numThreads The number of threads to use to transfer the files.
     */
    public synchronized void uploadDir(File sourceDirName, int attemptsAllowed, int retryDelay, boolean checksum, String namingSuffix, int numThreads)
        throws FtpException {

        if (numThreads == 0 || numThreads == 1) {
            uploadDir(sourceDirName,attemptsAllowed,retryDelay,checksum,namingSuffix);
            return;
        }
        else if (numThreads < 0) {
            throw new FtpException(decodedStrings[4]
                                       + numThreads
                                       + decodedStrings[5]);
        }
        String oldServer = getDir();
        if (!sourceDirName.exists()) {
            throw new FtpException(decodedStrings[2]
                                 + sourceDirName.getAbsolutePath()
                                 + decodedStrings[3]);
        }
        boolean uploaded = false;
        int counter = 0;
        try {
            makeDir(sourceDirName.getName());
        }
        catch (FtpException ex) {
        //ignore if already exists
        }
        setDir(sourceDirName.getName());
        File oldLocalDir = getLocalDir();
        this.setLocalDir(sourceDirName);
        Vector localFileList = FileTools.listFiles( sourceDirName );
        String currentRelativeDir = getDir();
        makeRemoteDirsFromList(FileTools.getEmptyDirList(sourceDirName), sourceDirName);
        while (counter <= attemptsAllowed && !implementation.interrupted()) {
            try {
                distributeUploads(currentRelativeDir, checksum, namingSuffix, localFileList, sourceDirName, numThreads);
                uploaded = true;
            }
            catch (Exception ex) {
                ex.printStackTrace();
                abortUploadThreads();
                if (counter >= attemptsAllowed) {
                    throw new FtpException(ex.getMessage());
                }
                try {
                    Thread.sleep(retryDelay * 1000);
                } catch (InterruptedException ex2) {}
                disconnect();
                connect();
            }
            if (uploaded)
            {
              setDir(oldServer);
              setLocalDir(oldLocalDir);
              break;
            }
            counter++;
        }
        return;
    }

    private void distributeUploads(String relativeDir, boolean checksum, String namingSuffix, Vector localFileList, File currentRemoteDir, int numThreads)
      throws FtpException, IOException {
        this.uploadItems.clear();
        int numFiles = localFileList.size();
        int numberOfThreads = numThreads;
        //need to set up vectors of local and remote files
        //divide large list into threads * vectors
        Vector vectors = new Vector();
        for (int j = 0; j < numberOfThreads; j++) {
            vectors.add(new Vector());
        }
        int currentThread = 0;
        for (int j = 0; j < numFiles; j++) {
            if (currentThread >= vectors.size()) {
                currentThread = 0;
            }
            Vector v = ((Vector)vectors.get(currentThread));
            v.add(localFileList.get(j));
            vectors.setElementAt(v, currentThread);
            currentThread++;
        }
        for (int i = 0; i < vectors.size(); i++)
        {
            Vector v = ((Vector)vectors.get(i));
            if (v.size() != 0)
            {
                //each item, at same time passing in local files
                FtpUploadItem item = new FtpUploadItem(this, namingSuffix, v, relativeDir,currentRemoteDir,checksum);
                uploadItems.add(item);
            }
        }

        for (int i = 0; i < uploadItems.size(); i++)
        {
            ((FtpUploadItem)uploadItems.get(i)).start();
        }
        for (int i = 0; i < uploadItems.size(); i++)
        {
            FtpUploadItem currentItem = (FtpUploadItem)uploadItems.get(i);
            if (interrupted())
                currentItem.cancelTransfer();

            if (currentItem.getConnected())
            {
                try
                {
                    Thread.sleep(100);
                } catch (Exception e) {}
                //render this item as not finished because it's still going
                i--;
            }
        }
    }

    /**
     * Cancel all active uploads from an in progress upload operation.
     */
    public synchronized void abortUploadThreads() {
        for (int i = 0; i < uploadItems.size(); i++)
        {
          ((Ftp.FtpUploadItem)uploadItems.get(i)).cancelTransfer();
        }
    }

    private void uploadFiles(String currentRelativeDir, boolean checksum, String namingSuffix, Vector localFileList, File currentLocalDir)
        throws FtpException, IOException {
        while (localFileList.size() > 0 && !implementation.interrupted()) {
            setDir(currentRelativeDir);
            String relativeFilePath = (String)localFileList.elementAt(0);
            File localFile = new File(relativeFilePath);
            String localFileDir = "";
            String relative = FileTools.getRelativePath(currentLocalDir,localFile);
            if (relative != null && !relative.equals(CURRENT_DIR)) {
              localFileDir = relative;
              makeRemoteDirs(localFileDir);
            }
            else {
              localFileDir = currentRelativeDir;
            }

            if (localFile.isFile()) {
                upload(namingSuffix, localFile);
                if ((localFile.length() > 0) && (checksum) &&
                    isFeatureSupported(decodedStrings[0])) {
                    String remoteDir = getDir();
                    if (!remoteDir.endsWith("") &&
                            !remoteDir.endsWith("")) {
                        remoteDir += "";
                    }
                    if (!checksum(localFile, remoteDir + localFile.getName( ) )) {
                        throw new FtpException(decodedStrings[1]);
                    }
                }
            }
            localFileList.remove(relativeFilePath);
        }
    }

    /**
     * Uploads the file specified by the local file name to uniquely named
     * file in the current directory on the server.
     *
     * @param localFileName The name of the local file.
     */
    public synchronized String uploadUnique( String localFileName ) throws FtpException {
        return uploadUnique( localFileName, true );
    }

    /**
     * Uploads the file specified by the local file name to uniquely named
     * file in the current directory on the server.
     *
     * @param localFileName The name of the local file.
     * @param sendFileAttr True to send the local file name to the FTP server
     */
    public synchronized String uploadUnique( String localFileName, boolean sendFileAttr )
     throws FtpException {
    	return uploadUnique( new File( localFileName ), sendFileAttr );
    }

    /**
     * Uploads the file represented by the specified
     * File object into a uniquely named file in the current
     * directory on the server.
     *
     * @param localFile A description of a local file.
     */
    public synchronized String uploadUnique( File localFile ) throws FtpException {
        return uploadUnique( localFile, true );
    }

    /**
     * Uploads the file represented by the specified
     * File object into a uniquely named file in the current
     * directory on the server.
     *
     * @param localFile A path description of a local file.
     * @param sendFileAttr True to send the local file name to the FTP server
     */
    public synchronized String uploadUnique( File localFile, boolean sendFileAttr )
        throws FtpException {
    	InputStream stream = openInput( localFile );
        if ( sendFileAttr ) {
        	return uploadUnique( stream, localFile.getName( ) );
        }
    	return uploadUnique( stream, null );
    }

    /**
     * Uploads the file represented by the specified input stream into a uniquely
     * named file in the current directory on the server.
     *
     * @param stream An input stream.
     * @param sentFileName The name of the file sent.
     */
    public synchronized String uploadUnique( InputStream stream, String sentFileName )
     throws FtpException {
        implementation.setTargetFile( sentFileName );
        try {
        	return implementation.uploadUnique( stream, sentFileName );
        } finally {
            closeQuietly(stream);
        	implementation.setTargetFile( null );
        }
    }

    private static boolean isDotEntry(FtpFile file) {
        String filename = file.getFilename();
        return (filename.equals(CURRENT_DIR) || filename.equals(UP_DIR));
    }

    private static boolean isDotEntry(File file) {
        String filename = file.getName();
        return (filename.equals(CURRENT_DIR) || filename.equals(UP_DIR));
    }

    private static String baseName(String path) {
        String trimmed = path.trim();
        if (trimmed.equals(CURRENT_DIR) || trimmed.equals("")) {
            return trimmed;
        }
        if (trimmed.endsWith("")
         || trimmed.endsWith("")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        if (trimmed.indexOf("") != -1) {
            return trimmed.substring(trimmed.lastIndexOf("")+1);
        }
        if (trimmed.indexOf("") != -1) {
            return trimmed.substring(trimmed.lastIndexOf("")+1);
        }
        return trimmed;
    }

    private static InputStream openInput(File file) throws FtpException {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    private boolean isEmptyDir(FtpFile file) throws FtpException {
        boolean result = true;
        String oldDir = getDir();
        setDir(file.getFilename());
        Enumeration dirList = getDirListing();
        while (dirList.hasMoreElements()) {
            FtpFile currentFile = (FtpFile)dirList.nextElement();
            if (!isDotEntry(currentFile)) {
                result = false;
                break;
            }
        }
        setDir(oldDir);
        return result;
    }

    private static OutputStream openOutput(File file) throws FtpException {
        try {
            return new FileOutputStream(file);
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    private Vector listFilesRecursive(String dirName) throws FtpException {
        Vector fileList = new Vector();
        Enumeration dirList = getDirListing();
        if (!(dirName.endsWith("")
         || dirName.endsWith(""))) {
            dirName += "";
        }
        while (dirList.hasMoreElements()) {
            FtpFile currentFile = (FtpFile)dirList.nextElement();
            if (currentFile.isDirectory() && !isDotEntry(currentFile)) {
                if (isEmptyDir(currentFile)) {
                    fileList.add(dirName + currentFile.getFilename());
                }
                else {
                    String oldDir = getDir();
                    setDir(currentFile.getFilename());
                    fileList.addAll(listFilesRecursive(dirName + currentFile.getFilename()));
                    setDir(oldDir);
                }
            }
        }
        return fileList;
    }

    /**
     * This method is used to recursively count the number of files in the given remote directory.
     *
     * @param remoteDir This is the name of the root remote directory to gather the count from.
     * @return int this is the number of files in the remote file tree found in the given remote directory.
     */
    public synchronized int getRecursiveDirectoryFileCount(String remoteDir) {
        String oldServer;
        int remoteFileListSize = 0;
        try {
            oldServer = getDir();
            setDir(remoteDir);
            Vector remoteFileList = getRemoteFileList(Ftp.CURRENT_DIR);
            remoteFileListSize = remoteFileList.size();
            setDir(oldServer);
        }
        catch (FtpException e) {}
        return remoteFileListSize;
    }

    /**
     * This method is used to recursively determine the size of a directory in bytes. This method will recursively
     * traverse the remote file tree looking for files and adding their size to the total. This operation can take
     * a significant amount of time depending on the size of the FTP file tree and the speed of your connection to
     * the FTP server.
     *
     * @param remoteDir This is the name of the remote directory to get the file tree size from.
     * @return long this is the size of the entire remote file tree in bytes.
     */
    public synchronized long getRecursiveDirectorySize(String remoteDir) {
        String oldServer;
        long remoteFileTreeSize = 0;
        try {
            oldServer = getDir();
            setDir(remoteDir);
            Vector remoteFileList = getRemoteFileList(Ftp.CURRENT_DIR);
            for (int i = 0; i < remoteFileList.size(); i++) {
                remoteFileTreeSize = remoteFileTreeSize + getFilesize(remoteFileList.elementAt(i).toString());
            }
            setDir(oldServer);
        }
        catch (FtpException e) {}
        return remoteFileTreeSize;
    }

    /**
     * Retrieves a recursive list of files in the current remote directory.
     *
     * @return A <code>Vector</code> object of files in the current remote directory.
     */
    public synchronized Vector getRemoteFileList(String remoteDir) throws FtpException {
        Enumeration dirList = getDirListing();
        Vector fileList = new Vector();
        String oldDir = getDir();
        if (!(oldDir.endsWith("")
         || oldDir.endsWith(""))) {
            oldDir += "";
        }
        while (dirList.hasMoreElements()) {
            FtpFile currentFile = (FtpFile)dirList.nextElement();
            if (currentFile.isDirectory()) {
                if (!isDotEntry(currentFile)) {
                    String oldRemoteDir = getDir();
                    setDir(currentFile.getFilename());
                    fileList.addAll(getRemoteFileList(oldDir));
                    setDir(oldRemoteDir);
                }
            }
            else {
                fileList.add(oldDir + currentFile.getFilename());
            }
        }
        return fileList;
    }

    private static void closeQuietly( InputStream stream ) {
        if ( stream == null ) {
            return;
        }
        try {
            stream.close( );
        } catch ( IOException ex ) {
        }
    }

    private static void closeQuietly( OutputStream stream ) {
        if ( stream == null ) {
            return;
        }
        try {
            stream.close( );
        } catch ( IOException ex ) {
        }
    }

    private static void closeQuietly( RandomAccessFile file ) {
        if ( file == null ) {
            return;
        }
        try {
            file.close( );
        } catch ( Exception ex ) {
        }
    }

    private void makeRemoteDirsFromList(Vector localDirList, File uploadFile)
     throws FtpException {
        try {
            Enumeration dirList = localDirList.elements();
            String currentTargetDir = getDir();
            if (!(currentTargetDir.endsWith("")
             || currentTargetDir.endsWith(""))) {
                currentTargetDir += "";
            }
            while (dirList.hasMoreElements()) {
                String currentLocalDir = (String)dirList.nextElement();
                String remoteDir = FileTools.getRelativePath(uploadFile, new File(currentLocalDir), false);
                makeRemoteDirs(remoteDir);
                setDir(currentTargetDir);
            }
        }
        catch (IOException e) {
            throw new FtpException(e.getMessage());
        }
    }

    private void createLocalDirs(Vector remoteDeepDirList, File toBeDownloaded)
     throws FtpException {
        Enumeration dirList = remoteDeepDirList.elements();
        while (dirList.hasMoreElements()) {
            String currentFileName = (String)dirList.nextElement();
            File newFile = new File(currentFileName);
            //first, get the relative path
            String relativePath;
            try {
                relativePath = FileTools.getRelativePath(toBeDownloaded, newFile, false);
            } catch (IOException e) {
                            throw new FtpException(e.getMessage());
            }
            if (relativePath != null && !relativePath.equals(Ftp.CURRENT_DIR)) {
              checkLocalPath(relativePath);
              makeLocalDir(relativePath);
            }
        }
    }

    /**
     * Makes the remote directories recursively for an upload operation
     * and changes into the deepest one.
     *
     * @param remoteDir The path to the remote directory to make.
     * @exception FtpException
     */
    private void makeRemoteDirs(String remoteDir)
      throws FtpException {
        File tempFile = new File(remoteDir);
        if (tempFile.getParent() != null) {
            makeRemoteDirs(tempFile.getParent());
        }
        String tempRemove = tempFile.getName();
        try {
            if (tempRemove != null && !tempRemove.equals(Ftp.CURRENT_DIR)) {
                makeDir(tempRemove);
            }
        }
        catch (FtpException e) {}
        setDir(tempRemove);
    }

    private String computeCrcHex(InputStream stream)
     throws FtpException {
        try {
            CRCComputer cc = new CRCComputer();
        	long crc = cc.compute( stream, stream.available( ) );
        	return Long.toHexString(crc);
        } catch (Exception e) {
        	throw new FtpException( e.getMessage( ), e );
        }
    }

    /**
     * Returns the locally computed CRC checksum value (in hex) of the given file.
     *
     * @param localFile A local file to generate a checksum for.
     *
     * @return The checksum in hex string form
     */
    public String getLocalChecksum(File localFile)
     throws FtpException {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream( localFile );
            return computeCrcHex( fis );
        } catch ( IOException ex ) {
        	throw new FtpException( ex.getMessage( ), ex );        	
        } finally {
        	IOTools.close( fis );
        }
    }

    /**
     * Returns the remotely generated checksum value of the given file.
     *
     * @param remoteFile A remote file to get the checksum for.
     *
     * @return The checksum in string form
     */
    public String getRemoteFileChecksum(String remoteFile)
     throws FtpException {
        if (!isFeatureSupported(decodedStrings[0])) {
            throw new FtpException(decodedStrings[8]);
        }
        String response = "";
        String checksum = decodedStrings[9]
         + remoteFile;
        try {
            response = issueCommandCheck(checksum);
        }
        catch (FtpException e) {
            //retry with the text after the first space enclosed
            int index = checksum.indexOf(" ");
            if (checksum.substring(index + 1, checksum.length()).indexOf(" ") == -1) {
                throw e;
            }
            String part1 = checksum.substring(0, index + 1);
            String part2 = "";
            String part3 = checksum.substring(index + 1, checksum.length());
            part3 += "";
            checksum = part1 + part2 + part3;
            response = issueCommandCheck(checksum);
        }
        StringTokenizer st = new StringTokenizer(response);
        st.nextToken();
        response = st.nextToken();
        return response;
    }

    private boolean verifyChecksum(InputStream localFileStream, String remoteFile)
     throws FtpException {
    	try {
        	String local = computeCrcHex( localFileStream );
        	String remote = getRemoteFileChecksum( remoteFile );
        	return local.equalsIgnoreCase( remote );
        } catch (Exception e) {
        	throw new FtpException( e.getMessage( ), e );        	
        }
    }

    private void checkLocalPath(String name) throws FtpException {
        File base = getLocalDir();
        File target = new File(base, name);
        try {
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            if (!target.getCanonicalPath().startsWith(basePath)) {
                throw new FtpException("Path is outside of the local directory: " + name);
            }
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    private void ensureParentDir( File localFile ) {
        String localFileParent = localFile.getParent( );
        File localDir = new File( localFileParent );
        if ( !localDir.exists( ) ) {
            ensureParentDir( localDir );
            localDir.mkdir( );
        }
    }

    private void initLocalDir() {
        synchronized (this) {
            File currentDir = new File(CURRENT_DIR);
            String dirPath = "";
            try {
                dirPath = currentDir.getCanonicalPath();
                dirPath = dirPath.replace('\\', '/');
            }
            catch (IOException e) {}
            this.localDir = new File(dirPath);
        }
    }

    private Matcher createFilter(String regex) throws FtpException {
        try {
            return StringTools.isValidString(regex) ?
                matcherFactory.create(regex) : new PositiveMatcher();
        }
        catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }

    }

    // Decodes an obfuscated string constant
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x3e;
        return chars;
    }

    private static String xorDecode(char[] chars)
    {
        for (int offset = 0; offset < chars.length; offset++)
        {
            int key;
            switch (offset % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 62;
                    break;
            }
            chars[offset] ^= key;
        }
        return new String(chars).intern();
    }

    /**
     * This class defines a type of Ftp object that can be used to upload multiple files.
     *
     */
    private class FtpUploadItem extends Thread {
        //local reference to the master FTP object that is responsible for the bulk upload
        private Ftp ftp = null;
        //local reference to the FTP object used for the thread upload
        private Ftp connection = null;
        //the master file suffix to temporarily append
        private String fileSuffix = null;
        //the files that this Ftp upload item has to send
        private Vector pendingFiles = null;
        //the remote file directory to create the uploaded files
        private String remoteDir = null;
        private boolean connected = true;
        private File currentFile = null;
        private File localDir = null;
        //used for checksum transfers
        private boolean checksumSending = false;

        private final static String[] decodedStrings;
        static {
            String[] strings = new String[2];
            strings[0] = xorDecode( toXorChars( "" ) );
            strings[1] = xorDecode( toXorChars( "" ) );
            decodedStrings = strings;
        }

        public FtpUploadItem(Ftp localFtp, String fileSuffix, Vector pendingFiles, String remoteDir, File localDir, boolean checksumSending)
        {
            this.ftp = localFtp;
            this.fileSuffix = fileSuffix;
            this.pendingFiles = pendingFiles;
            this.remoteDir = remoteDir;
            //need to set the local dir to the local upload directory on localFtp master object
            this.localDir = localDir;
            this.checksumSending = checksumSending;
            connection = new Ftp(ftp.getHostname(), ftp.getUsername(), ftp.getPassword());
            connection.setPassive(ftp.getPassive());
            connection.setPort(ftp.getPort());
            connection.setConnectBeforeCommand(ftp.getConnectBeforeCommand());
            connection.setBlockTransferSize(ftp.getBlockTransferSize());
            connection.setCompression(ftp.getCompression());
            connection.setDataPortRange(ftp.getDataPortStart(), ftp.getDataPortEnd());
            connection.setErrorOnSizeCommand(ftp.getErrorOnSizeCommand());
            connection.setFtpFileParser(ftp.getFtpFileParser());
            connection.setLocalDir(ftp.getLocalDir());
            connection.setLinger(ftp.getLinger());
            try
            {
              connection.setNATAddress(ftp.getNATAddress());
            }
            catch (Exception ex)
            {
              //a failure to copy the NAT address is ignored
            }

            connection.setPortAddress(ftp.getPortAddress());
            connection.setProxyAuthentication(ftp.implementation.getProxyUsername(),
                    ftp.implementation.getProxyPassword());
            connection.setProxyHost(ftp.implementation.getProxyHostname(),
                    ftp.implementation.getProxyPort());
            connection.setProxyType(ftp.implementation.getProxyType());
            connection.setTimeout(ftp.getTimeout());
            connection.setUseEPRT(ftp.getUseEPRT());
            connection.setUseEPSV(ftp.getUseEPSV());
            // Transfer (copy) listeners to the thread
            connection.implementation.setListeners(ftp.implementation.getListeners());
        }

       //use to get the current connection status
       public synchronized boolean getConnected()
       {
           return connected;
       }

       //force the connection to shut down
       public synchronized void cancelTransfer()
       {
           try
           {
               connection.interrupt();
               connection.disconnect();
           }
           catch (Exception ex)
           {
           }
           finally
           {
           connected = false;
           }
       }

        @Override
        public void run()
        {
            try
            {
                connection.connect();
                connected = true;
                if (connection.getMode() == ASCII)
                    connection.setAscii();
                else if (connection.getMode() == BINARY)
                    connection.setBinary();
                else if (connection.getMode() == AUTO)
                    connection.setAuto(true);
                Enumeration localFileNames = pendingFiles.elements();
                while (localFileNames.hasMoreElements() && !connection.interrupted())
                {
                    connection.setDir(remoteDir);
                    String relativeFilePath = (String)localFileNames.nextElement();
                    currentFile = new File(relativeFilePath);
                    String localFileDir = "";
                    String relative = FileTools.getRelativePath(localDir,currentFile);
                    //set the remote directory to the file's relative directory
                    if (relative != null && !relative.equals(CURRENT_DIR)) {
                      localFileDir = relative;
                      connection.makeRemoteDirs(localFileDir);
                    }
                    else {
                      localFileDir = remoteDir;
                    }
                    if (currentFile.isFile()) {
                        connection.upload(fileSuffix, currentFile);
                        if ((currentFile.length() > 0) && (checksumSending) &&
                            ftp.isFeatureSupported(decodedStrings[1])) {
                            String remoteDir = connection.getDir();
                            if (!remoteDir.endsWith("") &&
                                    !remoteDir.endsWith("")) {
                                remoteDir += "";
                            }
                            if (!connection.checksum(currentFile, remoteDir + currentFile.getName( ) )) {
                                throw new FtpException(decodedStrings[0]);
                            }
                        }
                    }
                }
            }
            catch (Exception ex)
            {
            }
            finally
            {
                cancelTransfer();
            }
        }

        // Decodes an obfuscated string constant
        private static char[] toXorChars(String s)
        {
            char[] chars = s.toCharArray();
            if (chars.length == 1)
                chars[0] ^= 0x47;
            return chars;
        }

        private static String xorDecode(char[] chars)
        {
            for (int offset = 0; offset < chars.length; offset++)
            {
                int key;
                switch (offset % 5) {
                    case 0:
                        key = 43;
                        break;
                    case 1:
                        key = 96;
                        break;
                    case 2:
                        key = 81;
                        break;
                    case 3:
                        key = 35;
                        break;
                    default:
                        key = 71;
                        break;
                }
                chars[offset] ^= key;
            }
            return new String(chars).intern();
        }
    }

    /**
     * This class defines a type of Ftp object that can be used to download multiple files.
     *
     */
    private class FtpDownloadItem extends Thread {

        //local reference to the master FTP object that is responsible for the bulk download
        private Ftp ftp = null;
        //local reference to the FTP object used for the thread download
        private Ftp connection = null;
        //the files that this Ftp download item has to get
        private Vector pendingFiles = null;
        private boolean checksumFiles = false;
        //the directory to set on the download
        private String remoteDir = null;
        private File localDir = null;
        private boolean connected = true;

        private final static String[] decodedStrings;
        static {
            String[] strings = new String[2];
            strings[0] = xorDecode( toXorChars( "" ) );
            strings[1] = xorDecode( toXorChars( "" ) );
            decodedStrings = strings;
        }

        public FtpDownloadItem(Ftp localFtp, Vector pendingFiles, boolean checksumFiles, String remoteDir, File localDir)
        {
            this.ftp = localFtp;
            this.pendingFiles = pendingFiles;
            this.checksumFiles = checksumFiles;
            this.remoteDir = remoteDir;
            this.localDir = localDir;
            connection = new Ftp(ftp.getHostname(), ftp.getUsername(), ftp.getPassword());
            connection.setPassive(ftp.getPassive());
            connection.setPort(ftp.getPort());
            connection.setConnectBeforeCommand(ftp.getConnectBeforeCommand());
            connection.setBlockTransferSize(ftp.getBlockTransferSize());
            connection.setCompression(ftp.getCompression());
            connection.setDataPortRange(ftp.getDataPortStart(), ftp.getDataPortEnd());
            connection.setErrorOnSizeCommand(ftp.getErrorOnSizeCommand());
            connection.setFtpFileParser(ftp.getFtpFileParser());
            connection.setLocalDir(ftp.getLocalDir());
            connection.setLinger(ftp.getLinger());
            try
            {
              connection.setNATAddress(ftp.getNATAddress());
            }
            catch (Exception ex)
            {
              //a failure to copy the NAT address is ignored
            }

            connection.setPortAddress(ftp.getPortAddress());
            connection.setProxyAuthentication(ftp.implementation.getProxyUsername(),
                    ftp.implementation.getProxyPassword());
            connection.setProxyHost(ftp.implementation.getProxyHostname(),
                    ftp.implementation.getProxyPort());
            connection.setProxyType(ftp.implementation.getProxyType());
            connection.setTimeout(ftp.getTimeout());
            connection.setUseEPRT(ftp.getUseEPRT());
            connection.setUseEPSV(ftp.getUseEPSV());
            // Transfer (copy) listeners to the thread
            connection.implementation.setListeners(ftp.implementation.getListeners());
        }

         //use to get the current connection status
        public synchronized boolean getConnected()
        {
            return connected;
        }

        //force the connection to shut down
        public synchronized void cancelTransfer()
        {
            try
            {
                connection.interrupt();
                connection.disconnect();
            }
            catch (Exception ex)
            {
            }
            finally
            {
                connected = false;
            }
        }

        //download the list of files in this download
        @Override
        public void run()
        {
            try
            {
                //connect
                connection.connect();
                connected = true;
                if (connection.getMode() == ASCII)
                    connection.setAscii();
                else if (connection.getMode() == BINARY)
                    connection.setBinary();
                else if (connection.getMode() == AUTO)
                    connection.setAuto(true);
                //transfer the files
                Enumeration names = pendingFiles.elements();
                while (names.hasMoreElements() && !connection.interrupted())
                {
                    connection.setDir(this.remoteDir);
                    connection.setLocalDir(localDir);
                    String filename = (String)names.nextElement();
                    File toBeDownloaded = new File(filename);
                    String oldRelativeDir = FileTools.getRelativePath(new File(this.remoteDir),toBeDownloaded);

                    if (oldRelativeDir != null && !oldRelativeDir.equals(CURRENT_DIR)) {
                      connection.checkLocalPath(oldRelativeDir);
                      connection.setDir(oldRelativeDir);
                      connection.setLocalDir(connection.makeLocalDir(oldRelativeDir));
                    }
                    //current file that is being downloaded
                    connection.checkLocalPath(toBeDownloaded.getName());
                    connection.download(toBeDownloaded.getName());
                    File checksumFile = new File(connection.getLocalDir() + "" + toBeDownloaded.getName());
                    if ((checksumFile.length() > 0) && (checksumFiles) &&
                        ftp.isFeatureSupported(decodedStrings[1])) {
                        String remoteDir = connection.getDir();
                        if (!remoteDir.endsWith("") &&
                                !remoteDir.endsWith("")) {
                            remoteDir += "";
                        }
                        if (!connection.checksum(checksumFile, remoteDir + toBeDownloaded.getName( ) )) {
                            throw new FtpException(decodedStrings[0]);
                        }
                    }
                }
            }
            catch (Exception ex)
            {
            	ex.printStackTrace( );
            }
            finally
            {
                cancelTransfer();
            }
        }

        // Decodes an obfuscated string constant
        private static char[] toXorChars(String s)
        {
            char[] chars = s.toCharArray();
            if (chars.length == 1)
                chars[0] ^= 0x77;
            return chars;
        }

        private static String xorDecode(char[] chars)
        {
            for (int offset = 0; offset < chars.length; offset++)
            {
                int key;
                switch (offset % 5) {
                    case 0:
                        key = 14;
                        break;
                    case 1:
                        key = 117;
                        break;
                    case 2:
                        key = 75;
                        break;
                    case 3:
                        key = 97;
                        break;
                    default:
                        key = 119;
                        break;
                }
                chars[offset] ^= key;
            }
            return new String(chars).intern();
        }
    }
}
