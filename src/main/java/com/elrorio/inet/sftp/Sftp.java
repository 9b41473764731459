package com.elrorio.inet.sftp;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileFilter;
import com.elrorio.inet.file.JFileInputStream;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.file.JFileOutputStream;
import com.elrorio.inet.file.JFileSystem;
import com.elrorio.inet.file.JRandomAccessFile;
import com.elrorio.inet.file.JavaFileSystem;
import com.elrorio.inet.file.RegexFileFilter;
import com.elrorio.inet.sftp.events.SftpChangeDirEvent;
import com.elrorio.inet.sftp.events.SftpConnectedEvent;
import com.elrorio.inet.sftp.events.SftpCreateDirEvent;
import com.elrorio.inet.sftp.events.SftpDeleteDirEvent;
import com.elrorio.inet.sftp.events.SftpDeleteFileEvent;
import com.elrorio.inet.sftp.events.SftpDisconnectedEvent;
import com.elrorio.inet.sftp.events.SftpDownloadEvent;
import com.elrorio.inet.sftp.events.SftpEvent;
import com.elrorio.inet.sftp.events.SftpListener;
import com.elrorio.inet.sftp.events.SftpListingEvent;
import com.elrorio.inet.sftp.events.SftpProgressEvent;
import com.elrorio.inet.sftp.events.SftpRenameFileEvent;
import com.elrorio.inet.sftp.events.SftpUploadEvent;
import com.elrorio.inet.sftp.requests.AttributesRequest;
import com.elrorio.inet.sftp.requests.RealPathRequest;
import com.elrorio.inet.sftp.requests.RequestFactory;
import com.elrorio.inet.sftp.requests.RequestFactory1;
import com.elrorio.inet.sftp.requests.RequestFactory2;
import com.elrorio.inet.sftp.requests.RequestFactory3;
import com.elrorio.inet.sftp.requests.RequestFactory4;
import com.elrorio.inet.sftp.requests.SetAttributesRequest;
import com.elrorio.inet.sftp.requests.SftpRequestFactory;
import com.elrorio.inet.ssh.SshConnection;
import com.elrorio.inet.ssh.connection.Connection;
import com.elrorio.inet.ssh.transport.InvalidHostKeyException;
import com.elrorio.inet.ssh.util.HostKeyFingerprintVerifier;
import com.elrorio.inet.ssh.util.HostKeyVerifier;
import com.elrorio.inet.ssh.util.SshHostKeys;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.util.LineReader;
import com.elrorio.inet.util.LineWriter;
import com.elrorio.inet.vfs.VirtualPathTools;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.ImportConfiguration;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Logger;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

/**
 * The <code>Sftp</code> class provides secure file transfers
 * using the SSH File Transfer Protocol (SFTP).
 */
public class Sftp
{
    /**
     * The value identifying an automatic transfer type.
     * 
     * @see #setAuto(boolean)
     * @see #getMode()
     */
    public static final int AUTO = 0;

    /**
     * The value identifying a text transfer type
     * 
     * @see #setAscii()
     * @see #getMode()
     */
    public static final int ASCII = 1;

    /**
     * The value identifying a binary transfer type
     * 
     * @see #setBinary()
     * @see #getMode()
     */
    public static final int BINARY = 2;

    /**
     * The value identifying the adaptive block size.
     * <p/>
     * If no block size is set explicitly, the transfer buffer size is derived
     * from the packet size of the SSH channel.
     */
    public static final int ADAPTIVE_BLOCK_SIZE = 0;

    /**
     * The default buffer length used for download/upload operations
     */
    private static int defaultBufferSize = 4096;

    /**
     * The factory used to create the version-specific SFTP requests.
     */
    private static final SftpRequestFactory requestFactory = new SftpRequestFactory(
        new RequestFactory[] { new RequestFactory1(),
            new RequestFactory2(), new RequestFactory3(), new RequestFactory4() });

    /**
     * The encoded messages and keys used by this class.
     */
    private static final String[] MESSAGES = {
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))};
    
    /**
     * Clears the proxy settings
     */
    public static void clearProxySettings()
    {
        Properties properties = System.getProperties();
        properties.remove(MESSAGES[11]);
        properties.remove(MESSAGES[10]);
        properties.remove(MESSAGES[12]);
        properties.remove(MESSAGES[9]);

        System.setProperties(properties);
    }

    /**
     * The current remote directory that will be used in the candidate
     * transfer operation
     */
    private JFile remoteDir = null;

    /**
     * The current local directory to which candidate transferred files
     * will be saved.
     */
    private JFile localDir = null;

    /**
     * Event listeners
     */
    private LinkedList sftpListeners = new LinkedList();

    /**
     * The current local file system
     */
    private JFileSystem localFileSystem = JavaFileSystem.getInstance();

    /**
     * The current remote file system
     */
    private JFileSystem remoteFileSystem = null;

    /**
     * The current logger
     */
    private SftpConfiguration.SftpLogger logger = null;

    /**
     * The client configuration
     */
    private SftpConfiguration configuration = null;

    /**
     * The collection of SSH connection parameters
     */
    private SshParameters sshParameters = null;

    /**
     * The specific line terminator to be used in transfers for
     * client/server file text conversion.
     */
    private String lineTerminator = null;

    /**
     * The current transfer mode
     */
    private TransferMode transferMode = new BinaryMode();

    /**
     * The interrupt flag.
     */
    private volatile boolean interruptRequested = false;

    /**
     * The number of connect attempts made.
     */
    private int connectAttempts = 0;

    /**
     * The optional size of blocks used to download files.
     *
     * @see #getDownloadBlockSize()
     * @see #setDownloadBlockSize(int)
     */
    private int downloadBlockSize = ADAPTIVE_BLOCK_SIZE;

    /**
     * The optional size of blocks used to upload files.
     *
     * @see #getUploadBlockSize()
     * @see #setUploadBlockSize(int)
     */
    private int uploadBlockSize = ADAPTIVE_BLOCK_SIZE;

    /**
     * The size of the send buffer
     */
    private int sendBufferSize = -1;

    /**
     * The size of the receive buffer
     */
    private int receiveBufferSize = -1;

    /**
     * The active download worker threads
     */
    private Vector downloadItems = new Vector();

    /**
     * The active upload worker threads
     */
    private Vector uploadItems = new Vector();

    /**
     * Creates an <code>Sftp</code> instance by specifying
     * valid SSH connection parameters only.
     *
     * @param sshParameters the collection of SSH parameters.
     */
    public Sftp(SshParameters sshParameters)
    {
        this(sshParameters, new File(""));
    }
    
    /**
     * Creates and initializes an <code>Sftp</code> instance to communicate
     * with a remote system using the given configuration.
     * 
     * @param sshParameters the collection of SSH parameters.
     * @param configuration the configuration object to use when creating the Sftp
     * instance.
     */
    public Sftp(SshParameters sshParameters, SftpConfiguration configuration)
    {
        this(sshParameters, new File(""), configuration);
    }

    /**
     * Creates a new <code>Sftp</code> instance with the communication parameters
     * given by <code>sshParameters</code> and a local work directory
     * given by <code>localDir</code>.
     *
     * @param sshParameters the collection of SSH parameters.
     * @param localDir      the local working directory
     */
    public Sftp(SshParameters sshParameters, File localDir)
    {
        this(sshParameters, localDir, new SftpConfiguration());
        
        configuration.getSshConfiguration().getTransportConfiguration().setHostKeyVerifier(sshParameters.getHostKeyVerifier());
    }

    /**
     * Creates a new <code>Sftp</code> instance with the communication parameters
     * given by <code>sshParameters</code>, a local work directory
     * given by <code>localDir</code> and the given configuration.
     *
     * @param sshParameters the collection of SSH parameters.
     * @param localDir      the local working directory
     * @param configuration the configuration object to use when creating the Sftp
     */
    public Sftp(SshParameters sshParameters, File localDir, SftpConfiguration configuration)
    {
        Assert.notNull(sshParameters);
        Assert.notNull(localDir);
        Assert.isTrue(localDir.isDirectory(), MESSAGES[25] + localDir);
        Assert.notNull(configuration);
        
        ImportConfiguration importConfiguration = new ImportConfiguration();
        if (!importConfiguration.isValid())
            throw new RuntimeException(importConfiguration.getErrorMessage());
        
        this.sshParameters = new SshParameters(sshParameters);
        this.localDir = localFileSystem.getFile(localDir.getPath());
        this.configuration = configuration;
        this.logger = this.configuration.createLogger();
    }

    /**
     * Specifies a listener for <code>Sftp</code> events generated during file
     * transfers and client state changes.
     *
     * @param l the listener to add
     */
    public void addSftpListener(SftpListener l)
    {
        Assert.notNull(l);
        LinkedList sftpListeners = (LinkedList)this.sftpListeners.clone();
        sftpListeners.add(l);
        synchronized (this)
        {
            this.sftpListeners = sftpListeners;
        }
    }

    /**
     * Removes the specified listener previously registered for general <code>Sftp</code>
     * related events.
     *
     * @param l The listener to remove
     */
    public void removeSftpListener(SftpListener l)
    {
        LinkedList sftpListeners = (LinkedList)this.sftpListeners.clone();
        sftpListeners.remove(l);
        synchronized (this)
        {
            this.sftpListeners = sftpListeners;
        }
    }

    /**
     * Returns the current timeout for the connection process
     *
     * @return The connection timeout
     */
    public long getTimeout()
    {
        return sshParameters.getConnectionTimeout();
    }

    /**
     * Sets the timeout for transfers and the connection process in milliseconds.
     *
     * @param timeout The timeout for connect and read operations
     */
    public void setTimeout(long timeout)
    {
        sshParameters.setConnectionTimeout(timeout);
        sshParameters.setReadingTimeout(timeout);
    }

    /**
     * Returns the current data transfer mode that will be used in the
     * file transfer operation.
     *
     * @return the current data transfer mode: AUTO, ASCII, BINARY
     */
    public synchronized int getMode()
    {
        return transferMode.getCode();
    }

    /**
     * Sets the data transfer mode to the text mode that will be used
     * in the file transfer operation.
     *
     * @throws IllegalStateException if the client is not connected.
     */
    public synchronized void setAscii()
    {
        ensureConnected();
        transferMode = new TextMode();
    }

    /**
     * Sets the data transfer mode to the binary mode that will be
     * used in the file transfer operation.
     *
     * @throws IllegalStateException if the client is not connected.
     */
    public synchronized void setBinary()
    {
        ensureConnected();
        transferMode = new BinaryMode();
    }

    /**
     * Sets the data transfer mode to the automatic mode that will be
     * used in the file transfer operation.  If the SFTP protocol
     * version is lower than 4, the mode is left unchanged.
     *
     * @param auto whether or not to use auto mode.
     */
    public synchronized void setAuto(boolean auto)
    {
        ensureConnected();
        if (((SftpClient)remoteFileSystem).getVersion() < 4)
            return;
        if (auto)
            transferMode = new AutoMode();
        else
            setBinary();
    }

    /**
     * Sets the block size used to upload files.
     *
     * @param blockSize the block size
     * @see #setUploadBlockSize(int)
     */
    public void setBlockSize(int blockSize)
    {
        setUploadBlockSize(blockSize);
    }

    /**
     * Retrieves the block size used to upload files.
     *
     * @return the block size
     * @see #getUploadBlockSize()
     */
    public int getBlockSize()
    {
        return getUploadBlockSize();
    }

    /**
     * Sets the upload file transfer block size in bytes.
     *
     * @param uploadBlockSize the block size or ADAPTIVE_BLOCK_SIZE
     */
    public void setUploadBlockSize(int uploadBlockSize)
    {
        Assert.isTrue(uploadBlockSize > 0 || uploadBlockSize == ADAPTIVE_BLOCK_SIZE,
            MESSAGES[15] + uploadBlockSize);
        this.uploadBlockSize = uploadBlockSize;
    }

    /**
     * Returns the upload file transfer block size in bytes or ADAPTIVE_BLOCK_SIZE if
     * the size has not explicitly been set by the client.
     *
     * @return The block size or adaptive flag
     */
    public int getUploadBlockSize()
    {
        return uploadBlockSize;
    }

    /**
     * Sets the download file transfer block size in bytes.
     *
     * @param downloadBlockSize The block size or ADAPTIVE_BLOCK_SIZE
     */
    public void setDownloadBlockSize(int downloadBlockSize)
    {
        Assert.isTrue(downloadBlockSize > 0 || downloadBlockSize == ADAPTIVE_BLOCK_SIZE,
            MESSAGES[15] + downloadBlockSize);
        this.downloadBlockSize = downloadBlockSize;
    }

    /**
     * Returns the download file transfer block size in bytes or ADAPTIVE_BLOCK_SIZE if
     * the size has not explicitly been set by the client.
     *
     * @return The block size or adaptive flag
     */
    public int getDownloadBlockSize()
    {
        return downloadBlockSize;
    }

    /**
     * Sets the text line terminator to be used in the ascii
     * transfer operation
     *
     * @param lineTerminator the text line terminator
     */
    public void setLineTerminator(String lineTerminator)
    {
        Assert.notNull(lineTerminator);
        this.lineTerminator = lineTerminator;
    }

    /**
     * Returns the text line terminator to be used in the ascii
     * transfer operation
     *
     * @return the text line terminator
     */
    public String getLineTerminator()
    {
        return lineTerminator;
    }

    /**
     * Specifies the user id and password to pass to the proxy server
     * in order to be granted access.
     * <p/>
     * <b>Note:</b> this is <i>not</i> the login/password used to access the SSH
     * server. This is only the authentication to be used at the firewall/proxy
     * server.
     */
    public void setProxyAuthentication(String userId, String password)
    {
        sshParameters.setProxyUserId(userId);
        sshParameters.setProxyPassword(password);
    }

    /**
     * Sets the proxy server for outgoing requests
     *
     * @param host The hostname of the proxy
     * @param port The port number of the proxy
     */
    public void setProxyHost(String host, int port)
    {
        sshParameters.setProxyHost(host);
        sshParameters.setProxyPort(port);

    }

    /**
     * Sets the proxy type
     *
     * @param proxyType the proxy type
     */
    public void setProxyType(String proxyType)
    {
        sshParameters.setProxyType(proxyType);
    }

    /**
     * Disables file access logging.
     */
    public synchronized void disableFileAccessLogging()
    {
        Logger.getLogger(MESSAGES[1]).setLevel(java.util.logging.Level.OFF);
    }

    /**
     * Enables file access logging.
     */
    public synchronized void enableFileAccessLogging()
    {
        Logger.getLogger(MESSAGES[1]).setLevel(java.util.logging.Level.WARNING);
    }

    /**
     * This method specifies whether or not to generate debugging information.
     *
     * @param value true to show debugging information, false to suppress it.
     */
    public synchronized void setDebug(boolean value)
    {
        com.elrorio.util.Logger.Level debugLevel = value ? com.elrorio.util.Logger.Level.FINE : com.elrorio.util.Logger.Level.OFF;
        configuration.setLoggerLevel(debugLevel);
        logger.setLevel(debugLevel);
    }

    /**
     * This method specifies the <code>PrintStream</code> to which the
     * debugging information is written.
     * <p/>
     * <b>Note: the debug stream <u>must</u> be set prior to connecting.</b>
     *
     * @param debugStream the print stream to which debug data is written
     * @see #getDebugStream()
     * @see #setDebug
     */
    public synchronized void setDebugStream(PrintStream debugStream)
    {
        if (isConnected())
            throw new IllegalStateException(MESSAGES[4]);
        logger.close();
        configuration.setLoggerStream(debugStream);
        logger = configuration.createLogger();
    }

    /**
     * This method retrieves the <code>PrintStream</code> associated with
     * debug.
     *
     * @return the print stream to which debug data is written
     * @see #setDebugStream(PrintStream)
     * @see #setDebug(boolean)
     */
    public synchronized PrintStream getDebugStream()
    {
        return logger.getStream();
    }

    /**
     * Returns true if the client is connected with the remote host.
     *
     * @return true if the client is connected
     * @see #connect()
     * @see #disconnect()
     */
    public synchronized boolean isConnected()
    {
        return remoteFileSystem != null && !remoteFileSystem.isClosed();
    }

    /**
     * Connects to the host given by the SSH parameters.  If the first attempt
     * fails, a second attempt is made with protocol version 3 and without an
     * adaptive connection.
     *
     * @throws SftpException if an error occurs while connecting.
     * @see #disconnect()
     * @see #isConnected()
     */
    public synchronized void connect() throws SftpException
    {

        if (isConnected())
            return;

        try
        {
            ConnectionParameters connectionParameters = sshParameters.getConnectionParameters();

            connectionParameters.setSendBuffer(sendBufferSize);
            connectionParameters.setReceiveBuffer(receiveBufferSize);

            User user = sshParameters.getUser();

            remoteFileSystem = configuration.createClient(connectionParameters, user);

            //adding connection closed listener
            ((SshConnection)((SftpClient)remoteFileSystem).getConnection()).getConnection().
                    setConnectionClosedListener(new SftpConnectionCloser());

            String dirPath = ((SftpClient)remoteFileSystem).realPath("");
            remoteDir = remoteFileSystem.getFile(dirPath);
            logger.info(MESSAGES[34] + sshParameters.getSshHostname());
            fireEvent(new SftpConnectedEvent(this, sshParameters.getSshHostname()));
        }
        catch (SftpAuthenticationException e)
        {
            logger.error(MESSAGES[33], e);
            throw e;
        }
        catch (Exception e)
        {
            if (e instanceof SftpException
                && ((SftpException)e).getException() != null
                && ((SftpException)e).getException() instanceof InvalidHostKeyException)
                throw (SftpException)e;

            connectAttempts++;

            if (connectAttempts != 1)
            {
                logger.error(MESSAGES[32], e);
                throw toSftpException(e);
            }
            else
            {
                if (configuration.getTargetClientVersion() == -1)
                    configuration.setTargetClientVersion(3);
                configuration.setUseAdaptiveConnection(false);
                disconnect();
                connect();
            }
        }
    }

    /**
     * Disconnects from the SFTP host.
     *
     * @see #connect()
     * @see #isConnected()
     */
    public synchronized void disconnect()
    {
        if (!isConnected())
            return;
        ((SftpClient)remoteFileSystem).close();
        logger.info(MESSAGES[23]);
        fireEvent(new SftpDisconnectedEvent(this, sshParameters.getSshHostname()));
    }

    /**
     * Returns the current remote directory that has been set in the
     * Sftp client.
     *
     * @return the current remote directory in string format
     * @throws java.lang.IllegalStateException if the client is not connected.
     * @see #setDir(String)
     * @see #setDirUp()
     * @see #getLocalDir
     * @see #setLocalDir(java.io.File)
     */
    public synchronized String getDir()
    {
        ensureConnected();
        return remoteDir.getPath();
    }

    /**
     * Changes the current remote directory.
     *
     * @param remoteDirectory the name of the directory to be changed to
     * @throws IllegalStateException if the client is not connected.
     * @throws SftpException if the path is not a directory or an error occurs
     * @see #getDir()
     * @see #setDirUp()
     * @see #getLocalDir
     * @see #setLocalDir(java.io.File)
     */
    public synchronized void setDir(String remoteDirectory) throws SftpException
    {

        Assert.isValidString(remoteDirectory);
        ensureConnected();

        try
        {
            String dir = VirtualPathTools.resolve(remoteDir.getPath(), remoteDirectory);
            AttributesRequest request = requestFactory.getAttributesRequest(((SftpClient)remoteFileSystem).getVersion());
            request.setPath(resolveRealPath(dir));
            request.execute(((SftpClient)remoteFileSystem));
            if (request.isDirectory() == null || request.isDirectory() == false)
                throw new SftpException(
                    MESSAGES[19] + remoteDirectory + MESSAGES[18]);

            remoteDir = remoteFileSystem.getFile(dir);
            fireEvent(new SftpChangeDirEvent(this, getDir()));
        }
        catch (Exception e)
        {
            throw toSftpException(e);
        }
    }

    /**
     * Changes the current remote directory to the directory up one level
     * of the current remote working directory.
     *
     * @throws java.lang.IllegalStateException if the client is not connected.
     * @see #getDir()
     * @see #setDir(String)
     * @see #getLocalDir
     * @see #setLocalDir(java.io.File)
     */
    public synchronized void setDirUp() throws SftpException
    {
        setDir(MESSAGES[2]);
    }

    /**
     * Returns the current local directory
     *
     * @return the current local directory
     * @see #setLocalDir(java.io.File)
     */
    public synchronized java.io.File getLocalDir()
    {
        return new File(localDir.getPath());
    }

    /**
     * Changes the current local directory.
     *
     * @param directory the directory to be changed to
     * @throws IllegalArgumentException if the specified local directory
     * doesn't exist or isn't a directory.
     * @see #getDir()
     * @see #setDir(String)
     * @see #setDirUp()
     * @see #getLocalDir
     */
    public synchronized void setLocalDir(File directory)
    {
        Assert.isTrue(directory.exists(), MESSAGES[17]);
        Assert.isTrue(directory.isDirectory(), directory + MESSAGES[18]);
        localDir = localFileSystem.getFile(directory.getPath());
    }

    /**
     * Retrieves a list of files and directories from the remote directory.
     *
     * @return an Enumeration containing the JFiles in the remote directory
     * @throws IllegalStateException if the client is not connected.
     * @see #getDirListing(String)
     * @see #getDirListingAsString()
     * @see #getNameListing
     * @see #getLocalDirListing
     */
    public synchronized Enumeration getDirListing() throws SftpException
    {
        return getDirListing(MESSAGES[0]);
    }

    /**
     * Retrieves a list of files and directories from the remote directory
     * whose names match the given regular expression.
     *
     * @param regex the regular expression names must match
     * @return an Enumeration containing the matching JFiles
     * in the remote directory.
     * @see #getDirListing()
     * @see #getNameListing(String)
     * @see #getDirListingAsString()
     * @throws java.lang.IllegalStateException if the client is not connected.
     */
    public synchronized Enumeration getDirListing(String regex) throws SftpException
    {
        JFileFilter filter = new RegexFileFilter(regex);
        return listFiltered(filter);
    }

    /**
     * Retrieves a list of files and directories as a string from the
     * remote directory
     *
     * @return a String containing the files and directories
     * listed in the remote dir.
     * @see #getDirListingAsString(String)
     * @see #getDirListing(String)
     * @throws java.lang.IllegalStateException if the client is not connected.
     */
    public synchronized String getDirListingAsString() throws SftpException
    {
        return getDirListingAsString(MESSAGES[0]);
    }

    /**
     * Retrieves a list of files and directories matching the given regular
     * expression from the remote directory as a string.
     *
     * @param regex the regular expression names must match
     * @return a String containing the files in the remote dir.
     * @see #getDirListingAsString()
     * @see #getDirListing(String)
     * @throws java.lang.IllegalStateException if the client is not connected.
     */
    public synchronized String getDirListingAsString(String regex) throws SftpException
    {
        String lineBreak = MESSAGES[14];

        StringBuffer strBuffer = new StringBuffer();
        for (Enumeration filenames = getDirListing(regex); filenames.hasMoreElements(); )
            strBuffer.append(filenames.nextElement()).append(lineBreak);

        return strBuffer.toString();
    }

    /**
     * Retrieves a list of file names from the remote directory.
     *
     * @return an Enumeration containing the names of the files
     * @throws java.lang.IllegalStateException if the client is not connected.
     * @see #getNameListing(String)
     * @see #getDirListing()
     */
    public synchronized Enumeration getNameListing() throws SftpException
    {
        return getNameListing(MESSAGES[0]);
    }

    /**
     * Retrieves a list of filtered file names from the remote directory.
     *
     * @param filter the regular expression names must match
     * @return an enumeration of the filtered filenames in the remote directory.
     * @throws java.lang.IllegalStateException if the client is not connected.
     * @throws java.lang.IllegalArgumentException if filter is null
     * @throws SftpException              if an error occurs
     * @see #getDirListing(String)
     * @see #getNameListing()
     */
    public synchronized Enumeration getNameListing(String filter) throws SftpException
    {
        Assert.notNull(filter);

        ensureConnected();

        try
        {

            JFile[] files = remoteDir.listFiles(new RegexFileFilter(filter));

            Vector nameList = new Vector(files.length);

            for (int i = 0; i < files.length; i++)
                nameList.add(files[i].getFilename());

            fireEvent(new SftpListingEvent(this, nameList.elements()));
            return nameList.elements();
        }
        catch (RequestException e)
        {
            throw SftpExceptionFactory.getException(e, remoteDir.getFilename());
        }
        catch (IOException e)
        {
            throw new SftpException(e.getMessage(), e);
        }
    }

    /**
     * Retrieves an Enumeration list of java <code>File</code> objects corresponding
     * to the list of files/directories in the current local working directory.
     * An I/O error results in an empty or partial list.
     *
     * @param filter the regular expression names must match.
     * @return an Enumeration of java File objects
     * @see #getLocalDirListing()
     * @see #getDirListing(String)
     */
    public synchronized Enumeration getLocalDirListing(String filter)
    {
        Vector javaFiles = new Vector();

        try
        {

            JFile[] files = localDir.listFiles(new RegexFileFilter(filter));

            for (int i = 0; i < files.length; i++)
                javaFiles.add(new File(files[i].getPath()));
        }
        catch (IOException e)
        {
        }

        return javaFiles.elements();
    }

    public synchronized Enumeration getLocalDirListing()
    {
        return getLocalDirListing(MESSAGES[0]);
    }

    /**
     * Creates a new directory on the remote host.
     *
     * @param dirName the name of the remote directory to be created.
     * @throws java.lang.IllegalArgumentException if dirName is null or empty
     * @throws SftpException              if an error occurs
     * @see #deleteDir(String)
     * @see #makeDirRecursive(String)
     */
    public synchronized void makeDir(String dirName) throws SftpException
    {
        Assert.isValidString(dirName);

        try
        {

            JFile rdir = remoteFileSystem.getFile(VirtualPathTools.resolve(remoteDir.getPath(), dirName));

            rdir.createNewDirectory();
            fireEvent(new SftpCreateDirEvent(this, dirName, remoteDir.getPath()));
        }
        catch (RequestException e)
        {
            throw SftpExceptionFactory.getException(e, dirName);
        }
        catch (IOException e)
        {
            throw new SftpException(e.getMessage(), e);
        }
    }

    /**
     * Creates each missing directory of the given path on the remote host.
     * The current remote directory is restored afterwards.
     *
     * @param dirs the path name of the remote directory to be created.
     * @throws IllegalStateException if the client is not connected.
     * @throws SftpException              if an error occurs.
     * @see #makeDir(String)
     */
    public synchronized void makeDirRecursive(String dirs) throws SftpException
    {
        String oldDir = this.getDir();

        if (dirs.startsWith(oldDir))
        {
            dirs = dirs.substring(oldDir.length());
        }
        else
            if (dirs.startsWith(""))
            {
                this.setDir("");
            }

        boolean exists;

        for (StringTokenizer dirsExists = new StringTokenizer(dirs, "");
                dirsExists.hasMoreElements(); )
        {
            String seg = (String)dirsExists.nextElement();
            exists = false;

            for (Enumeration d = this.getDirListing();
                    d.hasMoreElements() && !(exists = ((SftpFile)d.nextElement()).getFilename().equals(seg)); )
                    ;

            if (exists)
            {

                this.setDir(seg);

            }
            else
            {
                this.makeDir(seg);
                this.setDir(seg);
            }

        }

        this.setDir(oldDir);
    }

    /**
     * Creates a new local directory below the current local directory.
     *
     * @param dirName the name of local directory to create.
     * @return the java File corresponding to <var>dirName</var>.
     * @throws java.lang.IllegalArgumentException if dirName is null or empty.
     */
    public synchronized File makeLocalDir(String dirName)
    {
        Assert.isValidString(dirName);

        dirName = StringTools.replace(dirName, MESSAGES[5], "");
        dirName = StringTools.replace(dirName, MESSAGES[6], "");

        File dir = new File(localDir.getPath(), dirName);
        Assert.isTrue(isInsideLocalDir(dir), dirName + " is outside of the local directory");
        if (!dir.exists())
            dir.mkdirs();

        return dir;
    }

    /**
     * Checks whether the given file lies within the current local directory.
     *
     * @param file the file to check
     * @return true if the file is the local directory or lies below it
     */
    private boolean isInsideLocalDir(File file)
    {
        try
        {
            String base = new File(localDir.getPath()).getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.equals(base) || path.startsWith(prefix);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Deletes the given directory from the remote host.
     * <p/>
     * <b>Note:  The directory must be empty.</b>  <b>The client must be
     * connected.</b>
     *
     * @param dirName the name of the remote directory to be deleted.
     * @throws java.lang.IllegalArgumentException if dirName is null
     * @throws java.lang.IllegalStateException
     * @throws SftpException
     * @see #makeDir(String)
     */
    public synchronized void deleteDir(String dirName) throws SftpException
    {
        deleteDir(dirName, false);
        fireEvent(new SftpDeleteDirEvent(this, dirName, remoteDir.getPath()));
    }

    /**
     * Deletes the given directory from the remote host.
     *
     * @param dirName   the name of the remote directory to be deleted.
     * @param recursive whether or not to enable recursive deletions
     * @throws java.lang.IllegalArgumentException if dirName is null
     * @throws java.lang.IllegalStateException    if the client is not connected.
     * @throws SftpException                      if an error occurs
     * @see #makeDir(String)
     */
    public synchronized void deleteDir(String dirName, boolean recursive)
            throws SftpException
    {
        Assert.notNull(dirName);
        ensureConnected();

        String sticky = VirtualPathTools.resolve(remoteDir.getPath(), dirName);

        JFile dir = remoteFileSystem.getFile(sticky);

        try
        {

            if (!recursive)
            {
                dir.delete();
                fireEvent(new SftpDeleteDirEvent(this, sticky, remoteDir.getPath()));
            }
            else
            {
                deleteRecursive(dir);
            }
        }
        catch (RequestException e)
        {
            throw SftpExceptionFactory.getException(e, sticky);
        }
        catch (IOException e)
        {
            throw new SftpException(e.getMessage(), e);
        }
    }

    /**
     * Returns true if the specified path represents a directory
     *
     * @param sticky the path to inspect
     * @return true if the path is a directory
     */
    public boolean isDirectory(String sticky) throws SftpException
    {
        Boolean isDir = getAttributes(sticky).isDirectory();
        if (isDir == null)
            throw new SftpException(MESSAGES[31]);
        return (isDir.booleanValue());
    }

    /**
     * Gets the permissions of the specified file.
     * Note: This method is not implemented by all servers and therefore
     * may throw an SftpException if the permissions could not be obtained.
     *
     * @param sticky the path to inspect
     * @return the current permissions
     * @throws SftpException if an error occurs
     */
    public synchronized int getFilePermissions(String sticky) throws SftpException
    {
        Integer permissions = getAttributes(sticky).getPermissions();
        if (permissions == null)
            throw new SftpException(MESSAGES[30]);
        return (permissions.intValue());
    }

    /**
     * Sets the permissions of the specified path.
     * Note: This method is not implemented by all servers and therefore
     * may throw an SftpException if the permissions could not be modified.
     *
     * @param sticky the path
     * @param perms  the new permissions
     * @throws java.lang.IllegalArgumentException if sticky is null or empty
     * @throws SftpException              if an error occurs
     */
    public void setFilePermissions(String sticky, int perms) throws SftpException
    {
        SetAttributesRequest request = getSetAttributesRequest(sticky);
        request.setPermissions(perms);
        request.execute((SftpClient)remoteFileSystem);
    }

    /**
     * Sets the date/time of the last modification of the given path
     *
     * @param sticky the path
     * @param date   the new date/time of modification
     * @throws java.lang.IllegalArgumentException if sticky is null or empty
     * @throws SftpException              if an error occurs
     */
    public synchronized void setFileTimestamp(String sticky, Date date) throws SftpException
    {
        SetAttributesRequest request = getSetAttributesRequest(sticky);
        request.setModificationTime(date.getTime() / 1000L);
        request.execute((SftpClient)remoteFileSystem);
    }

    /**
     * Specifies the size of the buffer used to send data
     *
     * @param size The size of the send buffer
     */
    public synchronized void setSendBufferSize(int size)
    {
        sendBufferSize = size;
    }

    /**
     * Specifies the size of the buffer used to buffer data being received
     *
     * @param size The size of the receive buffer
     */
    public synchronized void setReceiveBufferSize(int size)
    {
        receiveBufferSize = size;
    }

    /**
     * Gets the date/time of the last modification of the given path
     *
     * @param sticky the path to inspect
     * @return the last date/time of modification
     * @throws SftpException              if an error occurs.
     * @throws java.lang.IllegalArgumentException if sticky is null or empty
     */
    public synchronized Date getFileTimestamp(String sticky) throws SftpException
    {

        Date date = getAttributes(sticky).getModificationDate();
        if (date == null)
            throw new SftpException(MESSAGES[16]);

        return date;
    }

    /**
     * Gets the length (in bytes) of the specified path
     *
     * @param sticky A valid string name of the path to check
     * @return The size of the file
     * @throws SftpException              if an error occurs.
     * @throws java.lang.IllegalArgumentException if sticky is null or empty
     */
    public synchronized long getFilesize(String sticky) throws SftpException
    {

        Long size = getAttributes(sticky).getSize();
        if (size != null)
        {
            return size.longValue();
        }
        else
        {
            throw new SftpException(MESSAGES[24]);
        }

    }

    /**
     * Gets an input stream for reading the specified file from the
     * current remote directory.
     *
     * @param filename the name of the file to get data from
     * @param offset   the offset to start reading at
     * @return an InputStream
     * @throws SftpException              if fails to setup an InputStream
     */
    public InputStream getInputStream(String filename, long offset) throws SftpException
    {
        try
        {
            JFile file = remoteFileSystem.getFile(VirtualPathTools.resolve(remoteDir.getPath(), filename));
            return new JFileInputStream(file, offset);
        }
        catch (IOException e)
        {
            throw new SftpException(e.getMessage(), e);
        }
    }

    /**
     * Gets an output stream for writing to the specified file
     * in the current remote directory.
     *
     * @param filename the name of the file to store data to
     * @param offset   the offset to start writing at
     * @param append   not used
     * @return an OutputStream to write data to.
     * @throws SftpException              if an error occurs.
     */
    public OutputStream getOutputStream(String filename, long offset, boolean append)
            throws SftpException
    {
        try
        {
            JFile file = remoteFileSystem.getFile(VirtualPathTools.resolve(remoteDir.getPath(), filename));
            return new JFileOutputStream(file, offset);
        }
        catch (IOException e)
        {
            throw new SftpException(e.getMessage(), e);
        }
    }

    /**
     * Removes the specified file from the current remote directory.
     *
     * @param filename the name of the file to be removed
     * @throws java.lang.IllegalArgumentException if filename is null or empty
     * @throws java.lang.IllegalStateException    if the client is not connected.
     * @throws SftpException
     * @see #mdelete(String)
     */
    public synchronized void deleteFile(String filename) throws SftpException
    {
        Assert.isValidString(filename);
        ensureConnected();

        String sticky = VirtualPathTools.resolve(remoteDir.getPath(), filename);

        try
        {
            remoteFileSystem.getFile(sticky).delete();
            fireEvent(new SftpDeleteFileEvent(this, filename, remoteDir.getPath()));
        }
        catch (IOException e)
        {
            throw new SftpException(e.getMessage(), e);
        }
    }

    /**
     * Removes the files and directories matching the given regular expression
     * from the current remote directory.
     *
     * @param regex the regular expression names must match.
     * @throws java.lang.IllegalStateException if the client is not connected.
     * @throws SftpException              if an error occurs.
     * @see #deleteFile(String)
     * @see #deleteDir(String)
     */
    public synchronized void mdelete(String regex) throws SftpException
    {
        Enumeration listing = getDirListing(regex);

        while (listing.hasMoreElements() && !interrupted())
        {
            SftpFile file = (SftpFile)listing.nextElement();
            String filename = file.getFilename();
            if (file.isDirectory())
                deleteDir(filename);
            else
                deleteFile(filename);
        }
    }

    /**
     * Renames a file on the remote host.
     *
     * @param from the name of the file to be renamed.
     * @param to   the new file name
     * @throws IllegalStateException if the client is not connected.
     * @throws java.lang.IllegalArgumentException if from is null or empty
     * @throws java.lang.IllegalArgumentException if to is null or empty
     * @throws SftpException              if an error occurs
     */
    public synchronized void renameFile(String from, String to) throws SftpException
    {
        Assert.isValidString(from);
        Assert.isValidString(to);
        ensureConnected();

        JFile fromFile = remoteFileSystem.getFile(VirtualPathTools.resolve(remoteDir.getPath(), from));
        JFile toFile = remoteFileSystem.getFile(VirtualPathTools.resolve(remoteDir.getPath(), to));

        try
        {
            fromFile.renameTo(toFile);
            fireEvent(new SftpRenameFileEvent(this, from, to, remoteDir.getPath()));
        }
        catch (IOException e)
        {
            throw new SftpException(e.getMessage(), e);
        }
    }

    /**
     * Gets the real path associated with the specified path.
     * <p/>
     * <b>Note:</b> This method is not implemented by all servers
     * and therefore may throw an SftpException if the real path
     * could not be retrieved.
     *
     * @param sticky the path from which the real path will be resolved
     * @return the real path of the specified path
     * @throws SftpException if an error occurs
     */
    public String getRealPath(String sticky) throws SftpException
    {
        Assert.isValidString(sticky);

        RealPathRequest request = requestFactory.getRealPathRequest(((SftpClient)remoteFileSystem).getVersion());
        request.setPath(sticky);
        request.execute((SftpClient)remoteFileSystem);
        return request.getRealPath(configuration.getServerCharset());
    }

    /**
     * Gets a value that states whether the specified path represents a valid file or directory
     *
     * @return whether the attributes of the specified path could be retrieved
     */
    public boolean isValidPath(String path) throws SftpException
    {
        try
        {
            Assert.isValidString(path);
            AttributesRequest request = requestFactory.getAttributesRequest(((SftpClient)remoteFileSystem).getVersion());
            request.setPath(getRealPath(path));
            request.execute((SftpClient)remoteFileSystem);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Sets the interrupt flag, stopping multi-file transfers and
     * transfers in progress.
     *
     * @see #reset()
     * @see #interrupted()
     */
    public void interrupt()
    {
        interruptRequested = true;
    }

    /**
     * Returns whether or not the interrupt flag has been set.
     *
     * @see #reset()
     * @see #interrupt()
     */
    public boolean interrupted()
    {
        return interruptRequested;
    }

    /**
     * Resets the interrupt flag.
     * <p/>
     * If the interrupt flag has been set, then this method must be called in order
     * to continue transferring files.
     *
     * @see #interrupt()
     * @see #interrupted()
     */
    public void reset()
    {
        interruptRequested = false;
    }

    /**
     * Downloads a file from the current remote working directory, saving
     * the file to the current local directory.  The local filename is
     * the name part of the remote filename.
     *
     * @param filename the name of the file to download.
     * @return The java File representing the downloaded file
     * @throws java.lang.IllegalStateException if the client is not connected.
     * @throws SftpException
     * @see #download(String, String)
     */
    public synchronized File download(String filename) throws SftpException
    {
        return download(VirtualPathTools.getName(filename), filename);
    }

    /**
     * Downloads a file from the current remote working directory, saving
     * the file to the current local directory.  The local filename can
     * be different than the remote filename.
     *
     * @param localFilename  the local name the file will be saved as.
     * @param remoteFilename the name of the file to download.
     * @return the java File representing the downloaded file
     * @throws java.lang.IllegalStateException if the client is not connected.
     * @throws java.lang.IllegalArgumentException if localFilename is null.
     * @throws java.lang.IllegalArgumentException if remoteFilename is null.
     * @throws SftpException
     * @see #download(String)
     */
    public synchronized File download(String localFilename, String remoteFilename) throws SftpException
    {
        return resumeDownload(localFilename, remoteFilename, 0);
    }

    /**
     * Downloads a file from the current remote working
     * directory, writing it to the specified OutputStream.
     *
     * @param os       The OutputStream to write the file to
     * @param filename The name of the file to download
     * @throws java.lang.IllegalArgumentException if os is null
     * @throws java.lang.IllegalArgumentException if filename is null.
     * @throws java.lang.IllegalStateException    if the client is not connected.
     * @throws SftpException              if an error occurs.
     * @see #download(OutputStream, String, long)
     */
    public synchronized void download(OutputStream os, String filename) throws SftpException
    {
        Assert.notNull(os);
        Assert.notNull(filename);
        ensureConnected();
        String sticky = VirtualPathTools.resolve(remoteDir.getPath(), filename);
        JFile file = remoteFileSystem.getFile(sticky);
        transferMode.download(file, os, 0);
    }

    /**
     * Downloads a file from the current remote working
     * directory, starting at the given offset, writing it to the specified OutputStream.
     *
     * @param os       The OutputStream to write the file to
     * @param filename The name of the file to download
     * @param offset   The offset at which to start downloading
     * @throws java.lang.IllegalArgumentException if os is null
     * @throws java.lang.IllegalArgumentException if filename is null.
     * @throws java.lang.IllegalStateException    if the client is not connected.
     * @throws SftpException              if an error occurs.
     * @see #download(OutputStream, String)
     */
    public synchronized void download(OutputStream os, String filename, long offset) throws SftpException
    {
        Assert.notNull(os);
        Assert.notNull(filename);

        ensureConnected();

        String sticky = VirtualPathTools.resolve(remoteDir.getPath(), filename);

        JFile file = remoteFileSystem.getFile(sticky);

        transferMode.download(file, os, offset);
    }

    /**
     * Resumes a download using the specified filename
     * and the specified start byte; the local filename is the same
     * as the remote filename.
     *
     * @param filename the name of the file to resume.
     * @param startpos the position to start downloading the file.
     * @throws java.lang.IllegalStateException if the client is not connected.
     * @throws SftpException              if an error occurs.
     * @see #resumeDownload(String, String, long)
     */
    public synchronized File resumeDownload(String filename, long startpos) throws SftpException
    {
        return resumeDownload(filename, filename, startpos);
    }

    /**
     * Resumes a download from the current remote working directory, saving
     * the file to the current local directory using the specified filenames
     * and the specified start byte.  A start byte of zero or less downloads
     * the whole file.
     *
     * @param localFilename  the local name the file will be saved as.
     * @param remoteFilename the name of the file to download.
     * @param startpos       the position to start downloading the file.
     * @throws java.lang.IllegalStateException if the client is not connected.
     * @throws java.lang.IllegalArgumentException if localFilename is null.
     * @throws java.lang.IllegalArgumentException if remoteFilename is null.
     * @throws SftpException              if an error occurs.
     * @see #download(String)
     */
    public synchronized File resumeDownload(String localFilename, String remoteFilename, long startpos)
            throws SftpException
    {
        Assert.notNull(localFilename);
        Assert.notNull(remoteFilename);
        ensureConnected();

        JFile remoteFile = remoteFileSystem.getFile(VirtualPathTools.resolve(remoteDir.getPath(), remoteFilename));

        JFile localFile = isAbsolutePath(localFilename) ?
                localFileSystem.getFile(localFilename) :
                localFileSystem.getFile(localDir, localFilename);

        File jfile = new File(localFile.getPath());

        if (startpos > 0)
        {
            transferMode.download(remoteFile, localFile, startpos);
        }
        else
        {
            OutputStream os = null;
            try
            {
                // create the destination folder if it does not exist
                jfile.getParentFile().mkdirs();
                os = new FileOutputStream(jfile);
                transferMode.download(remoteFile, os, startpos);
            }
            catch (SftpException e)
            {
                throw e;
            }
            catch (Exception e)
            {
                if (e instanceof SftpException)
                    throw (SftpException)e;
                throw new SftpException(e.getMessage(), e);
            }
            finally
            {
                IOTools.close(os);
            }
        }
        return jfile;
    }

    /**
     * Downloads the entire remote directory specified, with all
     * subdirectories thereafter.  Existing local files are overwritten.
     *
     * @param dirName the path name of the directory to download.
     * @throws java.lang.IllegalArgumentException if dirName is null or empty
     * @throws java.lang.IllegalStateException    if the client is not connected.
     * @throws SftpException              if an IO or remote protocol error occurs
     * @see #download(String)
     * @see #makeLocalDir(String)
     */
    public synchronized void downloadDir(String dirName) throws SftpException
    {
        Assert.isValidString(dirName);
        ensureConnected();

        JFile oldRemoteDir = remoteDir;
        JFile oldLocalDir = localDir;

        try
        {

            setDir(VirtualPathTools.resolve(remoteDir.getPath(), dirName));
            setLocalDir(makeLocalDir(dirName));
            Enumeration listing = getDirListing();
            while (listing.hasMoreElements() && !interrupted())
            {
                JFile file = (JFile)listing.nextElement();
                String filename = file.getFilename();
                if (file.isDirectory())
                    downloadDir(filename);
                else
                {
                    String localName = VirtualPathTools.getName(filename);
                    Assert.isTrue(!isAbsolutePath(localName)
                        && isInsideLocalDir(new File(localDir.getPath(), localName)),
                        filename + " is outside of the local directory");
                    download(filename);
                }
            }
        }
        catch (IOException e)
        {
            throw new SftpException(e.getMessage(), e);
        }
        finally
        {
            remoteDir = oldRemoteDir;
            localDir = oldLocalDir;
        }
    }

    /**
     * Downloads the entire remote directory specified, with all
     * subdirectories thereafter.  If an error occurs during transfer,
     * a reconnect is made and the files not yet downloaded are retried.
     *
     * @param dirName the path name of the directory to download.
     * @param retries number of retries to attempt
     * @throws java.lang.IllegalStateException    if the client is not connected.
     * @throws SftpException              if the retries are exceeded
     * @see #downloadDir(String, int, int)
     */
    public synchronized void downloadDir(String dirName, int retries) throws SftpException
    {

        downloadDir(dirName, retries, 0);
    }

    /**
     * Downloads the entire remote directory specified, with all
     * subdirectories thereafter, using up to <var>maximalThread</var>
     * worker threads.  If an error occurs during transfer, the workers are
     * cancelled, a reconnect is made and the transfer is retried.
     *
     * @param dirName       the path name of the directory to download.
     * @param retries       number of retries to attempt
     * @param delaySecond   seconds to wait before reconnecting
     * @param maximalThread the maximal number of worker threads; 0 or 1 downloads sequentially
     * @throws java.lang.IllegalArgumentException if maximalThread is less than zero
     * @throws java.lang.IllegalStateException    if the client is not connected.
     * @throws SftpException              if the retries are exceeded
     * @see #downloadDir(String, int)
     */
    public synchronized void downloadDir(String dirName, int retries, int delaySecond, int maximalThread)
            throws SftpException
    {

        Assert.greaterOrEqual(maximalThread, 0L, MESSAGES[3]);

        if (maximalThread == 1 || maximalThread == 0)
        {
            downloadDir(dirName, retries, delaySecond);
            return;
        }

        // storing remote directory and local directory for backup
        String oldRemoteDir = getDir();
        setDir(dirName);

        File oldLocalDir = getLocalDir();

        boolean allDownloadSuccess = false;

        String path = FileTools.getDirectoryName(dirName);
        if (!path.equals(MESSAGES[2]))
        {
            File localSubDirectory = makeLocalDir(path);
            setLocalDir(localSubDirectory);
        }

        Vector fileItems = getRemoteFileList(dirName);
        Vector emptyDirectoryItems = collectEmptyDirectories(dirName);
        File parent = new File(dirName);
        makeLocalDirectories(emptyDirectoryItems, parent);

        // backup current remote and local directory
        String startRemoteDir = getDir();
        File startLocalDir = getLocalDir();

        for (int i = 0; i <= retries; i++)
        {
            try
            {
                startDownloadThreads(startRemoteDir, startLocalDir, fileItems, maximalThread);

                allDownloadSuccess = true;
            }
            catch (Exception e)
            {
                // kill all the threads
                abortDownloadThreads();

                if (i >= retries)
                {
                    throw toSftpException(e);
                }

                if (i < retries)
                {

                    try
                    {
                        Thread.sleep(delaySecond * 1000);
                    }
                    catch (InterruptedException threadS)
                    {
                        // can be ignored
                    }
                }

                disconnect();
                connect();
            }

            // break the loop if the download has been succeeded
            if (allDownloadSuccess)
            {
                // set old remote and local directories
                setDir(oldRemoteDir);
                setLocalDir(oldLocalDir);
                break;
            }
        }
    }

    private void startDownloadThreads(String remoteDir, File localDir, Vector fileItems,
                                      int maxThread) throws IOException
    {
        downloadItems.clear();

        int totalFileCount = fileItems.size();
        int maxThreadCount = maxThread;

        // one job list per thread
        Vector jobs = new Vector();
        for (int i = 0; i < maxThreadCount; i++)
        {
            jobs.add(new Vector());
        }

        // distribute the files round-robin over the job lists
        int currentThrdIndex = 0;
        for (int i = 0; i < totalFileCount; i++)
        {
            if (currentThrdIndex >= jobs.size())
                currentThrdIndex = 0;

            Vector jobContainer = (Vector)jobs.get(currentThrdIndex);
            jobContainer.add(fileItems.get(i));

            jobs.setElementAt(jobContainer, currentThrdIndex++);
        }

        // create a worker for each non-empty job list
        for (int i = 0; i < jobs.size(); i++)
        {
            Vector jobContainer = (Vector)jobs.get(i);
            if (jobContainer.size() == 0)
                continue;

            downloadItems.add(new SftpDownloadItem(this, localDir, remoteDir, jobContainer));
        }

        // execute the threads
        for (int idx = 0; idx < downloadItems.size(); idx++)
        {
            SftpDownloadItem item = (SftpDownloadItem)downloadItems.get(idx);
            item.start();
        }

        // wait until every worker has finished
        for (int idx = 0; idx < downloadItems.size(); idx++)
        {
            SftpDownloadItem item = (SftpDownloadItem)downloadItems.get(idx);

            if (interrupted())
                item.cancelTransfer();

            if (item.getConnected())
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (Exception e)
                {
                }
                idx--;
            }
        }
    }

    /**
     * Cancels all active download worker threads
     */
    public synchronized void abortDownloadThreads()
    {
        for (int idx = 0; idx < downloadItems.size(); idx++)
        {
            SftpDownloadItem item = (SftpDownloadItem)downloadItems.get(idx);
            item.cancelTransfer();
        }
    }

    /**
     * Downloads the entire remote directory specified, with all
     * subdirectories thereafter.  If an error occurs during transfer,
     * a reconnect is made and the files not yet downloaded are retried.
     *
     * @param dirName     the path name of the directory to download.
     * @param retries     number of retries to attempt
     * @param delaySecond seconds to wait before reconnecting
     * @throws java.lang.IllegalStateException    if the client is not connected.
     * @throws SftpException              if the retries are exceeded
     * @see #downloadDir(String, int)
     */
    public synchronized void downloadDir(String dirName, int retries, int delaySecond) throws SftpException
    {
        // storing remote directory and local directory for backup
        String oldRemoteDir = getDir();
        setDir(dirName);
        File oldLocalDir = getLocalDir();

        boolean allDownloadSuccess = false;

        String path = FileTools.getDirectoryName(dirName);

        if (!path.equals(MESSAGES[2]))
        {
            File localSubDirectory = makeLocalDir(path);
            setLocalDir(localSubDirectory);
        }

        Vector fileItems = getRemoteFileList(dirName);
        Vector emptyDirectoryItems = collectEmptyDirectories(dirName);
        File parent = new File(dirName);

        makeLocalDirectories(emptyDirectoryItems, parent);

        // backup current remote and local directory
        String startRemoteDir = getDir();
        File startLocalDir = getLocalDir();

        for (int i = 0; i <= retries; i++)
        {
            try
            {
                downloadSequentially(startRemoteDir, startLocalDir, fileItems);

                allDownloadSuccess = true;
            }
            catch (Exception e)
            {

                if (i >= retries)
                {
                    throw toSftpException(e);
                }

                if (i < retries)
                {

                    try
                    {
                        Thread.sleep(delaySecond * 1000);
                    }
                    catch (InterruptedException threadS)
                    {
                        // can be ignored
                    }
                }

                disconnect();
                connect();
            }

            // break the loop if the download has been succeeded
            if (allDownloadSuccess)
            {
                // set old remote and local directories
                setDir(oldRemoteDir);
                setLocalDir(oldLocalDir);
                break;
            }
        }
    }

    private void downloadSequentially(String startRemoteDir, File startLocalDir, Vector fileItems)
            throws IOException
    {
        File remoteBase = new File(startRemoteDir);

        // downloaded items are removed, so a retry continues with the rest
        while (fileItems.size() > 0 && !interrupted())
        {
            setDir(startRemoteDir);
            setLocalDir(startLocalDir);
            String currentFilePath = (String)fileItems.elementAt(0);
            File currentFile = new File(currentFilePath);

            // parse and create path to be downloaded
            String parent = FileTools.getRelativePath(remoteBase, currentFile);
            if (parent != null && !parent.equals(""))
            {

                setDir(parent);
                File localSubDirectory = makeLocalDir(parent);
                setLocalDir(localSubDirectory);

            }

            download(currentFile.getName());
            // remove from the list
            fileItems.remove(0);
        }
    }

    /**
     * Downloads multiple files from the file list to the current directory
     * on the local system.  The <code>Enumeration</code> must contain
     * names of files as <code>java.lang.String</code> objects.
     *
     * @param filenames The names of the files to download
     * @throws java.lang.IllegalArgumentException if filenames is null.
     * @throws java.lang.IllegalStateException    if the client is not connected.
     * @throws SftpException              if an error occurs
     * @see #mdownload(String)
     * @see #mupload(Enumeration)
     */
    public synchronized void mdownload(Enumeration filenames) throws SftpException
    {
        Assert.notNull(filenames);
        ensureConnected();
        while (filenames.hasMoreElements() && !interrupted())
            download((String)filenames.nextElement());
    }

    /**
     * Downloads any file that matches the <var>wildcard</var> from the current
     * remote working directory.
     *
     * @param wildcard A regular expression to specify the names of the files to
     *                 download.
     * @throws java.lang.IllegalArgumentException if wildcard is null.
     * @throws java.lang.IllegalStateException    if the client is not connected.
     * @throws SftpException              if an error occurs.
     * @see #mdownload(Enumeration)
     * @see #mupload(String)
     */
    public synchronized void mdownload(String wildcard) throws SftpException
    {
        Assert.notNull(wildcard);
        ensureConnected();
        Vector files = new Vector();
        for (Enumeration listing = getDirListing(wildcard); listing.hasMoreElements(); )
        {
            JFile file = (JFile)listing.nextElement();
            try
            {
                if (!file.isDirectory())
                    files.add(file.getFilename());
            }
            catch (RequestException e)
            {
                throw SftpExceptionFactory.getException(e, file.getFilename());
            }
            catch (IOException e)
            {
                throw new SftpException(e.getMessage(), e);
            }
        }
        mdownload(files.elements());
    }

    /**
     * Sends data given as a byte array to a file on the server.
     *
     * @param buf           the byte array containing the file data to be saved
     * @param remoteFileName the remote file name
     * @throws SftpException              if an error occurs
     * @throws java.lang.IllegalStateException if the client is not connected.
     */
    public synchronized void upload(byte buf[], String remoteFileName) throws SftpException
    {
        upload(buf, remoteFileName, false);
    }

    /**
     * Sends data read from an InputStream to a file on the server.
     *
     * @param input          the stream containing the file data to be saved
     * @param remoteFileName the remote file name
     * @param resume         if true, the upload continues at the end of the existing remote file
     * @throws SftpException              if an error occurs
     * @throws java.lang.IllegalStateException if the client is not connected.
     */
    public synchronized void upload(InputStream input, String remoteFileName,
                                    boolean resume)
            throws SftpException
    {

        Assert.notNull(remoteFileName);
        ensureConnected();

        JFile file = remoteFileSystem.getFile(VirtualPathTools.resolve(remoteDir.getPath(), remoteFileName));

        long bytesWritten = getExistingSize(file, resume);

        transferMode.upload(input, file, bytesWritten);
    }

    /**
     * Sends data read from an InputStream to a file on the server.
     *
     * @param input          the stream containing the file data to be saved
     * @param remoteFileName the remote file name
     */
    public synchronized void upload(InputStream input, String remoteFileName) throws SftpException
    {
        upload(input, remoteFileName, false);
    }

    /**
     * Sends data given as a byte array to a file on the server.
     *
     * @param buf            the byte array containing the file data to be saved
     * @param remoteFileName the remote file name
     * @param resume         if true, the remote file will be resumed
     * @throws SftpException              if an error occurs
     * @throws java.lang.IllegalArgumentException if buf is null
     * @throws java.lang.IllegalStateException    if the client is not connected.
     * @see #upload(InputStream, String, boolean)
     */
    public synchronized void upload(byte[] buf, String remoteFileName, boolean resume)
            throws SftpException
    {
        Assert.notNull(buf);
        upload(new ByteArrayInputStream(buf), remoteFileName, resume);
    }

    /**
     * Uploads a file to the current remote directory.  The remote filename is
     * the same as the local file name.
     *
     * @param file File representing the local file to upload.
     * @throws java.lang.IllegalArgumentException if file is null
     * @throws java.lang.IllegalStateException    if the client is not connected.
     * @see #resumeUpload(File, long)
     */
    public synchronized void upload(File file) throws SftpException
    {
        upload(file, false);
    }

    /**
     * Uploads a file to the current remote directory under a temporary name
     * built from the extension, then replaces the remote file with it.
     *
     * @param extension the extension appended to the temporary file name;
     *                  if not valid the file is uploaded directly
     * @param file      File representing the local file to upload.
     * @throws java.lang.IllegalStateException    if the client is not connected.
     * @see #resumeUpload(File, long)
     */
    public synchronized void upload(String extension, File file) throws SftpException
    {
        boolean hasExtension = StringTools.isValidString(extension);
        if (hasExtension)
        {
            String tempFilename = extension.startsWith("") ?
                    file.getName() + extension :
                    file.getName() + "" + extension;

            upload(file, tempFilename);
            if (!interruptRequested)
            {
                String filename = file.getName();
                deleteFile(filename);
                renameFile(tempFilename, filename);
            }
        }
        else
        {
            upload(file, false);
        }
    }

    /**
     * Uploads a file to the current remote directory.  The remote filename is
     * the same as the local file name.
     *
     * @param file   File representing the local file to upload.
     * @param resume if true, the remote file will be resumed
     * @throws java.lang.IllegalArgumentException if file is null
     * @throws java.lang.IllegalStateException    if the client is not connected.
     * @see #resumeUpload(File, long)
     */
    public synchronized void upload(File file, boolean resume) throws SftpException
    {
        Assert.notNull(file);
        upload(file, file.getName(), resume);
    }

    /**
     * Uploads a file to the current remote directory.  The local filename can
     * be different than the remote filename.
     *
     * @param file               File representing the local file to upload.
     * @param remoteFilePathName the name to save the remote file as.
     * @throws java.lang.IllegalStateException    if the client is not connected.
     * @see #resumeUpload(File, String, long)
     */
    public synchronized void upload(File file, String remoteFilePathName) throws SftpException
    {
        upload(file, remoteFilePathName, false);
    }

    /**
     * Uploads a file or directory to the current remote directory.  The local
     * filename can be different than the remote filename.
     *
     * @param file               File representing the local file to upload.
     * @param remoteFilePathName the name to save the remote file as.
     * @param resume             if true, the remote file will be resumed
     * @throws java.lang.IllegalStateException    if the client is not connected.
     * @see #resumeUpload(File, String, long)
     */
    public synchronized void upload(File file, String remoteFilePathName, boolean resume) throws SftpException
    {
        if (file.isDirectory())
        {
            uploadSubdirectory(file, remoteFilePathName);
        }
        else
        {
            InputStream input = null;
            try
            {
                input = new FileInputStream(file);
                upload(input, remoteFilePathName, resume);
            }
            catch (IOException e)
            {
                throw new SftpException(e.getMessage(), e);
            }
            finally
            {
                IOTools.close(input);
            }
        }
    }

    /**
     * Uploads a file to the current remote directory.  The remote filename
     * is the same as the local filename.
     *
     * @param localFilename the name of the local file to be uploaded.
     * @throws java.lang.IllegalStateException    if the client is not connected.
     * @see #upload(String, String)
     */
    public synchronized void upload(String localFilename) throws SftpException
    {
        upload(localFilename, false);
    }

    /**
     * Uploads a file to the current remote directory.  The remote filename
     * is the same as the local filename.
     *
     * @param localFilename the name of the local file to be uploaded.
     * @param resume        if true, the remote file will be resumed
     * @throws java.lang.IllegalStateException    if the client is not connected.
     * @see #upload(String, String)
     */
    public synchronized void upload(String localFilename, boolean resume) throws SftpException
    {
        String filename = isAbsolutePath(localFilename) ? new File(localFilename).getName() : localFilename;
        upload(localFilename, filename, resume);
    }

    /**
     * Uploads a file to the current remote directory.  The local filename can
     * be different than the remote filename, and can be an absolute path.
     *
     * @param localFilename      the name of the local file to upload.
     * @param remoteFilePathName the name to save the remote file as.
     * @throws java.lang.IllegalStateException    if the client is not connected.
     * @see #resumeUpload(String, String, long)
     */
    public synchronized void upload(String localFilename, String remoteFilePathName) throws SftpException
    {
        upload(localFilename, remoteFilePathName, false);
    }

    /**
     * Uploads a file to the current remote directory.  The local filename can
     * be different than the remote filename.
     *
     * @param localFilename      the name of the local file to upload.
     * @param remoteFilePathName the name to save the remote file as.
     * @param resume             if true, the remote file will be resumed
     * @throws java.lang.IllegalStateException    if the client is not connected.
     * @see #resumeUpload(String, String, long)
     */
    public synchronized void upload(String localFilename, String remoteFilePathName, boolean resume) throws SftpException
    {
        File file = isAbsolutePath(localFilename) ? new File(localFilename) : new File(localDir.getPath(), localFilename);
        upload(file, remoteFilePathName, resume);
    }

    /**
     * Resumes an upload of the specified file to the current remote
     * directory starting at byte <var>startPos</var>.
     *
     * @param localFile the File representing the local file to upload.
     * @param startPos  the byte position to begin uploading.
     * @throws java.lang.IllegalArgumentException if localFile is a directory
     * @throws SftpException
     * @see #upload(File)
     */
    public synchronized void resumeUpload(File localFile, long startPos) throws SftpException
    {
        resumeUpload(localFile, localFile.getName(), startPos);
    }

    /**
     * Resumes an upload of the specified file to the current remote
     * directory with the specified remote file name starting
     * at byte <var>startPos</var>.
     *
     * @param localFile    the File representing the local file to upload.
     * @param remoteFilePath the remote file name to save the file as.
     * @param startPos     the byte position to begin uploading.
     * @throws java.lang.IllegalArgumentException if localFile is null
     * @throws java.lang.IllegalArgumentException if localFile is a directory
     * @throws SftpException
     * @see #upload(File, String)
     */
    public synchronized void resumeUpload(File localFile, String remoteFilePath, long startPos)
            throws SftpException
    {
        Assert.notNull(localFile);
        Assert.isTrue(!localFile.isDirectory(), MESSAGES[20]);

        JFile localFile1 = localFileSystem.getFile(localFile.getPath());
        JFile remoteFile1 = remoteFileSystem.getFile(VirtualPathTools.resolve(remoteDir.getPath(), remoteFilePath));

        transferMode.upload(localFile1, remoteFile1, startPos);
    }

    /**
     * Resumes an upload of the specified file to the current remote
     * directory starting at byte <var>startPos</var>.
     *
     * @param filename the name of the local file to upload.
     * @param startPos the byte position to begin uploading.
     * @throws SftpException
     * @see #upload(File)
     */
    public synchronized void resumeUpload(String filename, long startPos) throws SftpException
    {
        resumeUpload(filename, filename, startPos);
    }

    /**
     * Resumes an upload of the specified file to the current remote
     * directory with the specified remote file name starting
     * at byte <var>startPos</var>.
     *
     * @param localFilename  the name of the local file to upload.
     * @param remoteFilename the remote file name to save the file as.
     * @param startPos       the byte position to begin uploading.
     * @throws SftpException
     * @see #upload(File, String)
     */
    public synchronized void resumeUpload(String localFilename, String remoteFilename, long startPos)
            throws SftpException
    {

        File file = isAbsolutePath(localFilename) ? new File(localFilename) : new File(localDir.getPath(), localFilename);
        resumeUpload(file, remoteFilename, startPos);
    }

    /**
     * Sends all files of the local directory to the server.
     * <p/>
     * <b>Note:</b> Directory structure is created as needed
     * on the server should one not exist.
     *
     * @param dirName the directory to send all its files and subdirectories to
     * @throws SftpException              if an IO or protocol error occurs
     * @throws java.lang.IllegalStateException    if the client is not connected.
     * @see #uploadDir(File, String, String)
     */
    public synchronized void uploadDir(File dirName) throws SftpException
    {
        uploadDir(dirName, dirName.getName(), null);
    }

    /**
     * Sends all files of the local directory to the server using up to
     * <var>maximalThread</var> worker threads.
     *
     * @param dirName       the directory to send all its files and subdirectories to
     * @param retries       number of retries to attempt
     * @param maximalThread the maximal number of worker threads
     * @throws SftpException              if an IO or protocol error occurs
     * @throws java.lang.IllegalStateException    if the client is not connected.
     * @see #uploadDir(File)
     */
    public synchronized void uploadDir(File dirName, int retries, int maximalThread) throws SftpException
    {
        uploadDir(dirName, retries, null, maximalThread);
    }

    /**
     * Sends all files of the local directory to the server.
     *
     * @param dirName the directory to send all its files and subdirectories to
     * @param retries number of retries to attempt
     * @throws SftpException              if an IO or protocol error occurs
     * @throws java.lang.IllegalStateException    if the client is not connected.
     * @see #uploadDir(File)
     * @see #uploadDir(File, int, int)
     */
    public synchronized void uploadDir(File dirName, int retries) throws SftpException
    {
        uploadDir(dirName, retries, (String)null);
    }

    /**
     * Sends all files of the local directory to the server.
     *
     * @param dirName   the directory to send all its files and subdirectories to
     * @param retries   number of retries to attempt
     * @param extension the extension used for temporary upload names
     * @throws SftpException              if an IO or protocol error occurs
     * @throws java.lang.IllegalStateException    if the client is not connected.
     * @see #uploadDir(File)
     */
    public synchronized void uploadDir(File dirName, int retries, String extension)
            throws SftpException
    {
        uploadDir(dirName, retries, 0, extension);
    }

    /**
     * Sends all files of the local directory to the server using up to
     * <var>maximalThread</var> worker threads.
     *
     * @param dirName       the directory to send all its files and subdirectories to
     * @param retries       number of retries to attempt
     * @param extension     the extension used for temporary upload names
     * @param maximalThread the maximal number of worker threads
     * @throws SftpException              if an IO or protocol error occurs
     * @throws java.lang.IllegalStateException    if the client is not connected.
     * @see #uploadDir(File)
     */
    public synchronized void uploadDir(File dirName, int retries, String extension, int maximalThread)
            throws SftpException
    {
        uploadDir(dirName, retries, 0, extension, maximalThread);
    }

    /**
     * Sends all files of the local directory to the server.  If an error
     * occurs during transfer, a reconnect is made and the files not yet
     * uploaded are retried.
     *
     * @param dirName     the directory to send all its files and subdirectories to
     * @param retries     number of retries to attempt
     * @param delaySecond seconds to wait before reconnecting
     * @param extension   the extension used for temporary upload names
     * @throws SftpException              if an IO or protocol error occurs
     * @throws java.lang.IllegalArgumentException if dirName is null, missing or not a directory
     * @throws java.lang.IllegalStateException    if the client is not connected.
     * @see #uploadDir(File)
     * @see #uploadDir(File, int)
     */
    public synchronized void uploadDir(File dirName, int retries, int delaySecond, String extension)
            throws SftpException
    {
        Assert.notNull(dirName);
        Assert.isTrue(dirName.exists(), dirName + MESSAGES[21]);
        Assert.isTrue(dirName.isDirectory(), dirName + MESSAGES[18]);

        ensureConnected();
        String oldRemoteDir = getDir();

        if (!dirName.exists())
            throw new SftpException(MESSAGES[29] + dirName.getAbsolutePath() + MESSAGES[26]);

        boolean uploadSuccess = false;

        makeDir(dirName.getName());
        setDir(dirName.getName());

        File oldLocalDir = getLocalDir();
        setLocalDir(dirName);

        // retrieving path list from the local working directory
        Vector localToUpload = FileTools.listFiles(dirName);
        String currentRemoteDirectory = getDir();
        Vector emptyDirsToMake = FileTools.getEmptyDirList(dirName);
        makeRemoteDirectories(emptyDirsToMake, dirName);

        for (int i = 0; i <= retries; i++)
        {
            try
            {
                uploadSequentially(currentRemoteDirectory, extension, localToUpload, dirName);
                uploadSuccess = true;
            }
            catch (Exception e)
            {

                if (i >= retries)
                {
                    throw toSftpException(e);
                }

                if (i < retries)
                {

                    try
                    {
                        Thread.sleep(delaySecond * 1000);
                    }
                    catch (InterruptedException threadS)
                    {
                        // can be ignored
                    }
                }

                disconnect();
                connect();
            }

            // break the loop if the upload has been succeeded
            if (uploadSuccess)
            {
                // set old remote/local directories
                setDir(oldRemoteDir);
                setLocalDir(oldLocalDir);
                break;
            }
        }
    }

    /**
     * Sends all files of the local directory to the server using up to
     * <var>maximalThread</var> worker threads.  If an error occurs during
     * transfer, the workers are cancelled, a reconnect is made and the
     * transfer is retried.
     *
     * @param dirName       the directory to send all its files and subdirectories to
     * @param retries       number of retries to attempt
     * @param delaySecond   seconds to wait before reconnecting
     * @param extension     the extension used for temporary upload names
     * @param maximalThread the maximal number of worker threads; 0 or 1 uploads sequentially
     * @throws SftpException              if an IO or protocol error occurs or maximalThread is negative
     * @throws java.lang.IllegalArgumentException if dirName is null, missing or not a directory
     * @throws java.lang.IllegalStateException    if the client is not connected.
     * @see #uploadDir(File)
     * @see #uploadDir(File, int)
     */
    public synchronized void uploadDir(File dirName, int retries, int delaySecond, String extension, int maximalThread)
            throws SftpException
    {
        Assert.notNull(dirName);
        Assert.isTrue(dirName.exists(), dirName + MESSAGES[21]);
        Assert.isTrue(dirName.isDirectory(), dirName + MESSAGES[18]);

        if (maximalThread == 1 || maximalThread == 0)
        {
            uploadDir(dirName, retries, delaySecond, extension);
            return;
        }

        if (maximalThread < 0)
            throw new SftpException(MESSAGES[28] + maximalThread + MESSAGES[27]);

        ensureConnected();

        String oldRemoteDir = getDir();

        if (!dirName.exists())
            throw new SftpException(MESSAGES[29] + dirName.getAbsolutePath() + MESSAGES[26]);

        boolean uploadSuccess = false;

        makeDir(dirName.getName());
        setDir(dirName.getName());

        File oldLocalDir = getLocalDir();
        setLocalDir(dirName);

        Vector localToUpload = FileTools.listFiles(dirName);

        String currentRemoteDirectory = getDir();

        Vector emptyDirsToMake = FileTools.getEmptyDirList(dirName);
        makeRemoteDirectories(emptyDirsToMake, dirName);

        for (int i = 0; i <= retries; i++)
        {
            try
            {
                startUploadThreads(currentRemoteDirectory, extension, localToUpload, dirName, maximalThread);

                uploadSuccess = true;
            }
            catch (Exception e)
            {
                // kill all the threads
                abortUploadThreads();

                if (i >= retries)
                {
                    throw toSftpException(e);
                }

                if (i < retries)
                {

                    try
                    {
                        Thread.sleep(delaySecond * 1000);
                    }
                    catch (Exception threadS)
                    {
                    }
                }

                disconnect();
                connect();
            }

            // break the loop if the upload has been succeeded
            if (uploadSuccess)
            {
                setDir(oldRemoteDir);
                setLocalDir(oldLocalDir);
                break;
            }
        }

    }

    private void uploadSequentially(String startRemoteDir, String extension, Vector localToUpload, File dirName)
            throws IOException
    {
        // uploaded items are removed, so a retry continues with the rest
        while (localToUpload.size() > 0 && !interrupted())
        {
            setDir(startRemoteDir);
            String currentLocalPath = (String)localToUpload.elementAt(0);
            File currentUserFile = new File(currentLocalPath);

            String relativePath = FileTools.getRelativePath(dirName, currentUserFile);

            if (StringTools.isValidString(relativePath))
            {
                String remoteDirectoryToCreate = startRemoteDir + relativePath;
                makeDirRecursive(remoteDirectoryToCreate);
            }
            else
                relativePath = startRemoteDir;

            setDir(relativePath);

            // uploading the selected item
            if (currentUserFile.isFile())
                upload(extension, currentUserFile);

            localToUpload.remove(currentLocalPath);
        }
    }

    private void startUploadThreads(String startRemoteDir, String extension,
                                    Vector localToUpload, File dirName, int maximalThread) throws IOException
    {

        uploadItems.clear();

        int totalFileCount = localToUpload.size();
        int maxThreadCount = maximalThread;

        // one job list per thread
        Vector jobs = new Vector();
        for (int i = 0; i < maxThreadCount; i++)
        {
            jobs.add(new Vector());
        }

        // distribute the files round-robin over the job lists
        int currentThrdIndex = 0;
        for (int i = 0; i < totalFileCount; i++)
        {
            if (currentThrdIndex >= jobs.size())
                currentThrdIndex = 0;

            Vector jobContainer = (Vector)jobs.get(currentThrdIndex);
            jobContainer.add(localToUpload.get(i));

            jobs.setElementAt(jobContainer, currentThrdIndex++);
        }

        // create a worker for each non-empty job list
        for (int i = 0; i < jobs.size(); i++)
        {
            Vector jobContainer = (Vector)jobs.get(i);
            if (jobContainer.size() == 0)
                continue;

            uploadItems.add(new SftpUploadItem(this, extension, jobContainer, startRemoteDir, dirName));
        }

        // execute the threads
        for (int idx = 0; idx < uploadItems.size(); idx++)
        {
            SftpUploadItem item = (SftpUploadItem)uploadItems.get(idx);
            item.start();
        }

        // wait until every worker has finished
        for (int idx = 0; idx < uploadItems.size(); idx++)
        {
            SftpUploadItem item = (SftpUploadItem)uploadItems.get(idx);

            if (interrupted())
                item.cancelTransfer();

            if (item.getConnected())
            {

                try
                {
                    Thread.sleep(100);
                }
                catch (Exception e)
                {
                }
                idx--;
            }
        }
    }

    /**
     * Cancels the active upload worker threads
     */
    public synchronized void abortUploadThreads()
    {
        for (int idx = 0; idx < uploadItems.size(); idx++)
        {
            SftpUploadItem item = (SftpUploadItem)uploadItems.get(idx);
            item.cancelTransfer();
        }
    }

    /**
     * Uploads an entire directory to the current working remote directory.
     *
     * @param localDir  the local directory to upload to the remote host.
     * @param remoteDir the name to use for the new directory on the remote
     *                  host.
     * @throws SftpException
     * @see #uploadDir(File, String, String)
     */
    private synchronized void uploadSubdirectory(File localDir, String remoteDir)
            throws SftpException
    {
        uploadDir(localDir, remoteDir, null);
    }

    /**
     * Uploads an entire directory to the current working remote directory.
     *
     * @param localDir  the local directory to upload to the remote host.
     * @param remoteDir the name to use for the directory on the remote
     *                  host; it is created if missing.
     * @param extension the optional extension used for temporary upload names
     * @throws java.lang.IllegalArgumentException if localDir is null, missing or not a directory
     * @throws java.lang.IllegalArgumentException if remoteDir is null
     * @throws java.lang.IllegalStateException    if the client is not connected.
     * @see #uploadDir(File)
     * @see #makeDir(String)
     */
    public synchronized void uploadDir(File localDir, String remoteDir, String extension)
            throws SftpException
    {

        Assert.notNull(localDir);
        Assert.isTrue(localDir.exists(), localDir + MESSAGES[21]);
        Assert.isTrue(localDir.isDirectory(), localDir + MESSAGES[18]);
        Assert.notNull(remoteDir);
        ensureConnected();

        JFile originalRemoteDir = this.remoteDir;
        JFile originalLocalDir = this.localDir;

        try
        {
            JFile dir = remoteFileSystem.getFile(this.remoteDir, remoteDir);
            if (!dir.exists())
                dir.createNewDirectory();

            setDir(remoteDir);
            setLocalDir(localDir);

            Enumeration listing = getLocalDirListing(MESSAGES[22]);
            while (listing.hasMoreElements() && !interrupted())
            {
                File file = (File)listing.nextElement();
                if (file.isDirectory())
                    uploadDir(file, file.getName(), extension);
                else
                    upload(extension, file);
            }
        }
        catch (SftpException e)
        {
            throw e;
        }
        catch (IOException e)
        {
            throw new SftpException(e.getMessage(), e);
        }
        finally
        {
            this.remoteDir = originalRemoteDir;
            this.localDir = originalLocalDir;
        }
    }

    /**
     * Uploads all files named by the enumeration.
     *
     * @param filenames the list of filenames to upload
     * @throws SftpException              if an IO or protocol error occurs
     * @throws java.lang.IllegalArgumentException if filenames is null
     * @throws java.lang.IllegalStateException    if the client is not connected.
     * @see #mupload(String)
     */
    public synchronized void mupload(Enumeration filenames) throws SftpException
    {
        Assert.notNull(filenames);
        ensureConnected();
        while (filenames.hasMoreElements() && !interrupted())
            upload((String)filenames.nextElement());
    }

    /**
     * Uploads all files that match the specified file filter from
     * the current working local directory to the current working remote
     * directory.
     *
     * @param filter the regular expression that the file names
     *               must match.
     * @throws java.lang.IllegalArgumentException if filter is null.
     * @throws java.lang.IllegalStateException    if the client is not connected.
     * @see #mupload(Enumeration)
     */
    public synchronized void mupload(String filter) throws SftpException
    {
        Assert.notNull(filter);
        ensureConnected();
        Vector files = new Vector();
        for (Enumeration listing = getLocalDirListing(filter); listing.hasMoreElements(); )
        {
            File file = (File)listing.nextElement();
            if (!file.isDirectory())
                files.add(file.getName());
        }
        mupload(files.elements());
    }

    /**
     * Retrieves the SSH host public keys known to the host key verifier.
     *
     * @return the known host keys or <code>null</code> if the key
     *         verifier is not a fingerprint verifier.
     */
    public SshHostKeys getHostKeys()
    {
        HostKeyVerifier verifier = configuration.getSshConfiguration().getTransportConfiguration().getHostKeyVerifier();
        return verifier instanceof HostKeyFingerprintVerifier ?
                ((HostKeyFingerprintVerifier)verifier).getKnownKeys() :
                null;
    }

    /**
     * Signals all listeners of an event.
     *
     * @param e the event to send
     */
    private synchronized void fireEvent(SftpEvent e)
    {
        for (Iterator iterator = sftpListeners.iterator(); iterator.hasNext(); )
        {
            SftpListener l = (SftpListener)iterator.next();
            e.acceptListener(l);
        }
    }

    /**
     * Returns the size of the existing remote file when resuming, 0 otherwise.
     *
     * @param remoteFile the remote file
     * @param resume     whether the upload is resumed
     * @return the offset at which to start writing
     * @throws SftpException if the size cannot be read
     */
    private static long getExistingSize(JFile remoteFile, boolean resume) throws SftpException
    {
        long bytesWritten = 0;

        try
        {
            if (resume && remoteFile.exists())
                bytesWritten = remoteFile.getFilesize();
        }
        catch (IOException e)
        {
            throw new SftpException(e.getMessage(), e);
        }
        return bytesWritten;
    }

    /**
     * Checks whether the given local path is absolute.
     *
     * @param sticky the path to check
     * @return true if the path is taken as absolute
     */
    private boolean isAbsolutePath(String sticky)
    {

        boolean unixAbsolutePath = sticky.startsWith("");
        boolean windowsAbsolutePath =
                sticky.length() > 2 &&
                        Character.isLetter(sticky.charAt(0)) &&
                        sticky.charAt(1) == ':' &&
                        (sticky.charAt(2) == '\\' || sticky.charAt(2) == '/');

        boolean netWindowsAbsolutePath = sticky.startsWith(MESSAGES[7]);
        boolean isVF = sticky.indexOf(MESSAGES[8]) >= 0;

        return
                (unixAbsolutePath ||
                        windowsAbsolutePath ||
                        netWindowsAbsolutePath ||
                        isVF)
                        &&
                        (!sticky.startsWith(MESSAGES[2]) && !sticky.startsWith(""));
    }

    /**
     * Checks whether the given remote directory contains no entries
     * other than the self and parent links.
     *
     * @param dir dir to test if empty
     * @return true if the directory is empty, false otherwise
     * @throws SftpException if an error occurs
     */
    private boolean isDirectoryEmpty(JFile dir) throws SftpException
    {
        boolean empty = true;

        String savedPath = getDir();
        setDir((dir.getFilename()));

        Enumeration files = getDirListing();
        while (files.hasMoreElements())
        {
            JFile file = (JFile)files.nextElement();
            if (!file.getFilename().equals("") &&
                    !file.getFilename().equals(MESSAGES[2]))
            {
                empty = false;
                break;
            }
        }

        setDir(savedPath);

        return empty;
    }

    /**
     * Collects all empty remote directories below the current remote
     * directory recursively.
     *
     * @param fileName the path prefix of the collected names
     * @return a <code>String</code> vector containing all empty directory path names
     * @throws SftpException if an error occurs
     */
    private Vector collectEmptyDirectories(String fileName) throws SftpException
    {
        // to store all the empty directory names under the given path
        Vector emptyDirectoryCollection = new Vector();

        Enumeration contents = this.getDirListing();
        try
        {
            while (contents.hasMoreElements())
            {
                JFile file = (JFile)contents.nextElement();

                if (file.isDirectory() && !file.getFilename().equals("") && !file.getFilename().equals(MESSAGES[2]))
                {
                    if (this.isDirectoryEmpty(file))
                    {
                        String name = fileName + "" + file.getFilename();
                        emptyDirectoryCollection.add(name);
                        continue;
                    }

                    // save the current working directory before recursive call
                    String currentDir = this.getDir();
                    this.setDir(file.getFilename());

                    // recursive call
                    emptyDirectoryCollection.addAll(collectEmptyDirectories(fileName + "" + file.getFilename()));

                    this.setDir(currentDir);
                }
            }
            return emptyDirectoryCollection;
        }
        catch (Exception e)
        {
            throw new SftpException(e.getMessage(), e);
        }
    }

    /**
     * Counts all the files under the remote directory recursively.
     *
     * @param remoteDir remote directory
     * @return the number of files, or the count reached before an error
     */
    public synchronized int getRecursiveDirectoryFileCount(String remoteDir)
    {
        int fileCount = 0;

        try
        {
            String oldRemoteDir = this.getDir();
            this.setDir(remoteDir);
            Vector remoteItems = this.getRemoteFileList("");
            fileCount = remoteItems.size();
            this.setDir(oldRemoteDir);
        }
        catch (SftpException sftpS)
        {
        }

        return fileCount;
    }

    /**
     * Gets the total byte count of all files contained under the
     * remote directory recursively.
     *
     * @param remoteDir remote directory
     * @return the total size, or the size summed before an error
     */
    public synchronized long getRecursiveDirectorySize(String remoteDir)
    {
        long totalByteSize = 0;

        try
        {
            // collect all the remotes in the directory
            String oldRemoteDir = this.getDir();
            this.setDir(remoteDir);
            Vector remoteItems = this.getRemoteFileList("");

            for (int i = 0; i < remoteItems.size(); i++)
            {
                totalByteSize += this.getFilesize(remoteItems.elementAt(i).toString());
            }

            this.setDir(oldRemoteDir);
        }
        catch (SftpException sftpS)
        {
        }

        return totalByteSize;
    }

    /**
     * Returns the paths of all files below the current remote directory,
     * recursively.
     *
     * @param remoteDir not used for the listing itself
     * @return a vector of path names
     * @throws SftpException if an error occurs
     */
    public synchronized Vector getRemoteFileList(String remoteDir) throws SftpException
    {

        Enumeration listing = this.getDirListing();
        Vector fileNames = new Vector();
        String listingDir = this.getDir();

        while (listing.hasMoreElements())
        {
            JFile file = (JFile)listing.nextElement();
            try
            {
                if (file.isDirectory())
                {
                    // do not recurse into the self and parent links
                    if (file.getFilename().equals("") || file.getFilename().equals(MESSAGES[2]))
                        continue;
                    else
                    {

                        // hold the current directory and recurse
                        String currentDir = this.getDir();
                        this.setDir(file.getFilename());

                        // adding the values to the result
                        fileNames.addAll(getRemoteFileList(listingDir + "" + file.getFilename()));

                        // go to previous directory
                        this.setDir(currentDir);
                    }
                }
                else
                    fileNames.add(listingDir + "" + file.getFilename());
            }
            catch (IOException e)
            {
                throw new SftpException(e.getMessage(), e);
            }
        }

        return fileNames;
    }

    /**
     * Lists the files of the current remote directory that pass the filter.
     *
     * @param filter the filter to apply
     * @return an Enumeration of the matching files/directories.
     * @throws java.lang.IllegalStateException if the client is not connected.
     * @throws com.elrorio.inet.sftp.SftpException
     */
    private Enumeration listFiltered(JFileFilter filter) throws SftpException
    {
        ensureConnected();
        try
        {

            JFile[] files = remoteDir.listFiles(filter);

            Vector result = new Vector(Arrays.asList(files));
            fireEvent(new SftpListingEvent(this, result.elements()));
            return result.elements();
        }
        catch (RequestException e)
        {
            throw SftpExceptionFactory.getException(e, remoteDir.getFilename());
        }
        catch (IOException e)
        {
            throw new SftpException(e.getMessage(), e);
        }
    }

    /**
     * Creates the download buffer, sized from the block size or the local
     * packet size of the channel.
     *
     * @return the download buffer.
     */
    private byte[] newDownloadBuffer()
    {
        if (downloadBlockSize != ADAPTIVE_BLOCK_SIZE)
        {

            return new byte[downloadBlockSize];
        }
        else
        {

            if (((SftpClient)remoteFileSystem).getConnection() instanceof SshConnection)
            {

                int bufferSize = (int)((SshConnection)((SftpClient)remoteFileSystem).getConnection()).getChannel().
                        getParameters().getLocalPacketSize() - 13;

                return new byte[bufferSize > 0 ? bufferSize : defaultBufferSize];
            }
            else
                return new byte[defaultBufferSize];
        }
    }

    /**
     * Creates the upload buffer, sized from the block size or the remote
     * packet size of the channel.
     *
     * @return the upload buffer.
     */
    private byte[] newUploadBuffer()
    {
        if (uploadBlockSize != ADAPTIVE_BLOCK_SIZE)
        {

            return new byte[uploadBlockSize];
        }
        else
        {

            if (((SftpClient)remoteFileSystem).getConnection() instanceof SshConnection)
            {

                int bufferSize = (int)((SshConnection)((SftpClient)remoteFileSystem).getConnection()).getChannel().
                        getParameters().getRemotePacketSize() - 45;

                return new byte[bufferSize > 0 ? bufferSize : defaultBufferSize];
            }
            else
                return new byte[defaultBufferSize];
        }
    }

    /**
     * Deletes the given remote file, or the given remote directory with
     * all its contents, firing an event for each deleted entry.
     *
     * @param SftpDeletedir the file or directory to delete
     * @throws com.elrorio.inet.sftp.SftpException
     */
    private void deleteRecursive(JFile SftpDeletedir) throws SftpException
    {

        try
        {
            if (!SftpDeletedir.isDirectory())
            {
                SftpDeletedir.delete();
                fireEvent(new SftpDeleteFileEvent(this, SftpDeletedir.getFilename(),
                    SftpDeletedir.getParentFile().getPath()));
            }
            else
            {
                JFile[] listing = SftpDeletedir.listFiles();

                for (int i = 0; i < listing.length; i++)
                {
                    SftpFile file = (SftpFile)listing[i];
                    // process the subdirectory
                    if (file.isDirectory())
                        deleteRecursive(file);
                    else
                    {
                        // delete each file independently
                        file.delete();
                        fireEvent(new SftpDeleteFileEvent(this, file.getFilename(), file.getParentFile().getPath()));
                    }
                }

                // once all the files have been deleted, delete this directory.
                SftpDeletedir.delete();
            }
            fireEvent(new SftpDeleteDirEvent(this, SftpDeletedir.getFilename(),
                SftpDeletedir.getParentFile().getPath()));
        }
        catch (RequestException e)
        {
            throw SftpExceptionFactory.getException(e, SftpDeletedir.getPath());
        }
        catch (IOException e)
        {
            throw new SftpException(e.getMessage(), e);
        }
    }

    /**
     * Creates the given directories on the server below the current
     * remote directory.
     *
     * @param files   the local directory paths
     * @param baseDir the base directory of the given paths
     * @throws SftpException if a directory could not be created
     */
    private void makeRemoteDirectories(Vector files, File baseDir) throws SftpException
    {
        String oldDir = getDir();

        Enumeration contents = files.elements();
        while (contents.hasMoreElements())
        {
            String fileName = (String)contents.nextElement();
            File file = new File(fileName);
            try
            {
                String subPath = FileTools.getRelativePath(baseDir, file, false);
                // if there is a subpath, create it recursively
                if (StringTools.isValidString(subPath))
                    makeDirRecursive(oldDir + subPath);
            }
            catch (IOException e)
            {
                throw new SftpException(e.getMessage(), e);
            }
        }
    }

    /**
     * Creates the given directories below the current local directory.
     *
     * @param files   the directory paths
     * @param baseDir the base directory of the given paths
     * @throws SftpException if a relative path cannot be computed
     */
    private void makeLocalDirectories(Vector files, File baseDir) throws SftpException
    {

        Enumeration contents = files.elements();
        while (contents.hasMoreElements())
        {
            String fileName = (String)contents.nextElement();
            File file = new File(fileName);
            try
            {
                String subPath = FileTools.getRelativePath(baseDir, file, false);
                // if there is a subpath, create it
                if (StringTools.isValidString(subPath))
                    makeLocalDir(subPath);
            }
            catch (IOException e)
            {
                throw new SftpException(e.getMessage(), e);
            }
        }
    }

    /**
     * Resolves the real path of the given path.
     *
     * @param sticky the path to resolve
     * @return the real path, or the given path if it could not be resolved
     */
    private String resolveRealPath(String sticky)
    {
        String realPath;

        try
        {
            realPath = getRealPath(sticky);
        }
        catch (Exception e)
        {
            // if the real path cannot be retrieved, use the path as given
            realPath = sticky;
        }

        return realPath;
    }

    /**
     * Converts an exception to an {@code SftpException}.
     *
     * @param e the exception
     * @return the exception itself if it is an {@code SftpException}, else a wrapping one
     */
    private SftpException toSftpException(Exception e)
    {
        return e instanceof SftpException ? (SftpException)e : new SftpException(e.getMessage(), e);
    }

    /**
     * Throws an IllegalStateException if the client is not connected.
     */
    private void ensureConnected()
    {
        if (!isConnected())
            throw new IllegalStateException(MESSAGES[13]);
    }

    private SetAttributesRequest getSetAttributesRequest(String sticky)
    {
        Assert.isValidString(sticky);

        SetAttributesRequest request = requestFactory.getSetAttributesRequest(((SftpClient)remoteFileSystem).getVersion());
        request.setPath(resolveRealPath(VirtualPathTools.resolve(remoteDir.getPath(), sticky)));
        return request;
    }

    private AttributesRequest getAttributes(String sticky) throws SftpException
    {
        Assert.isValidString(sticky);

        AttributesRequest request = requestFactory.getAttributesRequest(((SftpClient)remoteFileSystem).getVersion());
        request.setPath(resolveRealPath(VirtualPathTools.resolve(remoteDir.getPath(), sticky)));
        request.execute((SftpClient)remoteFileSystem);
        return request;
    }

    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x72;
        return chars;
    }

    private static String decode(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Worker thread that downloads its share of the files over its own connection.
     */
    private class SftpDownloadItem extends Thread
    {

        private Sftp transferClient = null;
        private File localDir = null;
        private String remoteDir = null;
        private boolean connected = true;
        private java.util.Vector files = null;
        private File remoteBase = null;

        public SftpDownloadItem(Sftp client, File localDir, String remoteDir, Vector files)
        {
            super();

            this.localDir = localDir;
            this.remoteDir = remoteDir;
            this.remoteBase = new File(this.remoteDir);
            this.files = files;
            SshParameters sshParameter = new SshParameters(client.sshParameters);
            transferClient = new Sftp(sshParameter, client.configuration);
            if (client.lineTerminator != null)
                transferClient.setLineTerminator(client.lineTerminator);

            transferClient.setDownloadBlockSize(client.downloadBlockSize);
            transferClient.setReceiveBufferSize(client.receiveBufferSize);
            transferClient.setSendBufferSize(client.sendBufferSize);

            // the worker reports to the listeners of the parent client
            transferClient.sftpListeners = client.sftpListeners;

            transferClient.disableFileAccessLogging();
        }

        public synchronized boolean getConnected()
        {
            return connected;
        }

        public synchronized void cancelTransfer()
        {
            try
            {
                transferClient.interrupt();
                transferClient.disconnect();
            }
            catch (Exception e)
            {
                //not important, ignore
            }
            finally
            {
                connected = false;
            }
        }

        public void run()
        {

            try
            {
                this.transferClient.connect();
                connected = true;

                if (transferClient.getMode() == Sftp.ASCII)
                {
                    transferClient.setAscii();
                }
                else if (transferClient.getMode() == Sftp.BINARY)
                {
                    transferClient.setBinary();
                }
                else if (transferClient.getMode() == Sftp.AUTO)
                {
                    transferClient.setAuto(true);
                }

                Enumeration contents = this.files.elements();
                while (contents.hasMoreElements() && !transferClient.interrupted())
                {

                    transferClient.setDir(this.remoteDir);
                    transferClient.setLocalDir(this.localDir);

                    String currentFilePath = (String)contents.nextElement();
                    File currentFile = new File(currentFilePath);

                    // parse and create path to be downloaded

                    String parent = FileTools.getRelativePath(remoteBase, currentFile);
                    if (parent != null && !parent.equals(""))
                    {

                        transferClient.setDir(parent);
                        File localSubDirectory = transferClient.makeLocalDir(parent);
                        transferClient.setLocalDir(localSubDirectory);

                    }

                    transferClient.download(currentFile.getName());
                }
            }
            catch (Exception e)
            {
                // errors end the worker; the finally block disconnects it
            }
            finally
            {
                this.cancelTransfer();
            }
        }
    }

    /**
     * <p> Base class of the transfer modes; copies data between streams and
     * fires progress, download and upload events. </p>
     */
    private abstract class TransferMode
    {

        protected final int code;
        protected String fileName = null;
        protected int eventMode = 0;
        protected long endTime = 0;
        protected long startTime = 0;
        protected long totalBytes = 0;
        protected long transferredBytes = 0;
        protected long readBytes = 0;

        protected TransferMode(int code)
        {
            this.code = code;
        }

        /**
         * @return the code identifying the transfer mode.
         */
        public final int getCode()
        {
            return code;
        }

        /**
         * Downloads the remote file into the local file, starting at the given offset.
         *
         * @param file   the remote file
         * @param sticky the local file
         * @param offset the offset at which to start
         * @throws SftpException
         */
        public synchronized void download(JFile file, JFile sticky, long offset)
                throws SftpException
        {
            InputStream in = null;
            OutputStream out = null;

            try
            {
                in = openIn(file, offset);
                out = openOut(sticky, offset);

                runDownload(in, out, file.getFilename(), file.getFilesize() - offset);
            }
            catch (RequestException e)
            {
                throw SftpExceptionFactory.getException(e, file.getFilename());
            }
            catch (IOException e)
            {
                throw new SftpException(e.getMessage(), e);
            }
            finally
            {
                IOTools.close(in);
                IOTools.close(out);
            }
        }

        /**
         * Downloads the remote file into the given stream, starting at the given offset.
         *
         * @param file   the remote file
         * @param output the stream to write to
         * @param offset the offset at which to start
         * @throws SftpException
         */
        public synchronized void download(JFile file, OutputStream output, long offset)
                throws SftpException
        {
            JFileInputStream in = null;

            try
            {
                long totalBytes = file.getFilesize();
                in = new JFileInputStream(file, offset);
                runDownload(in, output, file.getFilename(), totalBytes - offset);
            }
            catch (RequestException e)
            {
                throw SftpExceptionFactory.getException(e, file.getFilename());
            }
            catch (IOException e)
            {
                throw new SftpException(e.getMessage(), e);
            }
            finally
            {
                IOTools.close(in);
            }
        }

        public synchronized void upload(JFile sticky, JFile file, long offset)
                throws SftpException
        {
            InputStream in = null;
            OutputStream out = null;

            try
            {
                in = openIn(sticky, offset);
                out = openOut(file, offset);

                runUpload(in, out, sticky.getFilename(), sticky.getFilesize() - offset);
            }
            catch (RequestException e)
            {
                throw SftpExceptionFactory.getException(e, file.getFilename());
            }
            catch (IOException e)
            {
                throw new SftpException(e.getMessage(), e);
            }
            finally
            {
                IOTools.close(in);
                IOTools.close(out);
            }
        }

        public synchronized void upload(InputStream input, JFile file, long offset)
                throws SftpException
        {
            OutputStream out = null;
            try
            {
                out = openOut(file, offset);
                runUpload(input, out, file.getFilename(), input.available());
            }
            catch (RequestException e)
            {
                throw SftpExceptionFactory.getException(e, file.getFilename());
            }
            catch (IOException e)
            {
                throw new SftpException(e.getMessage(), e);
            }
            finally
            {
                IOTools.close(out);
            }
        }

        protected void copy(InputStream input, OutputStream output, byte[] buffer)
                throws SftpException
        {

        }

        protected void fireProgressEvent()
        {
            SftpEvent event = new SftpProgressEvent(Sftp.this, fileName, remoteDir.getPath(),
                eventMode, transferredBytes, readBytes, totalBytes);

            fireEvent(event);
        }

        protected InputStream openIn(JFile file, long offset)
                throws IOException
        {
            return new JFileInputStream(file, offset);
        }

        protected OutputStream openOut(JFile file, long offset)
                throws IOException
        {
            return new JFileOutputStream(file, offset);
        }

        private void runDownload(InputStream input, OutputStream output, String filename, long totalBytes)
                throws SftpException
        {

            this.fileName = filename;
            this.totalBytes = totalBytes;
            // 1 marks a download
            eventMode = 1;

            copy(input, output, newDownloadBuffer());

            fireDownloadEvent();
        }

        private void fireDownloadEvent()
        {
            SftpEvent event = new SftpDownloadEvent(Sftp.this, fileName, remoteDir.getPath(),
                "", transferredBytes, endTime - startTime);

            fireEvent(event);
        }

        private void fireUploadEvent()
        {
            SftpEvent event = new SftpUploadEvent(Sftp.this, fileName, remoteDir.getPath(),
                "", transferredBytes, endTime - startTime);

            fireEvent(event);
        }

        private void runUpload(InputStream input, OutputStream output, String filename, long totalBytes)
                throws SftpException
        {

            this.fileName = filename;
            this.totalBytes = totalBytes;
            // 0 marks an upload
            eventMode = 0;

            copy(input, output, newUploadBuffer());

            fireUploadEvent();
        }
    }

    /**
     * <p> Text transfer mode: copies line by line, converting line terminators
     * between the local and the remote convention. </p>
     */
    private final class TextMode extends TransferMode
    {

        private static final String defaultTerminator;
        private static final int textCode = 1;
        private static final String[] KEYS;

        static
        {
            defaultTerminator = decode(toChars(""));
            KEYS = new String[] { decode(toChars("")), decode(toChars("")) };
        }

        public TextMode()
        {
            super(textCode);
        }

        protected void copy(InputStream input, OutputStream output, byte[] buffer)
                throws SftpException
        {
            this.transferredBytes = 0;
            this.readBytes = 0;
            startTime = System.currentTimeMillis();
            LineReader reader = newLineReader(input);
            LineWriter writer = newLineWriter(output);
            try
            {
                String line = reader.readLine();
                while (line != null && !interrupted())
                {

                    if (reader.hasDelimiter())
                        writer.writeLine(line);
                    else
                        writer.write(line);

                    transferredBytes += line.length();
                    readBytes = line.length();
                    fireProgressEvent();

                    line = reader.readLine();
                }

                endTime = System.currentTimeMillis();
            }
            catch (IOException e)
            {
                throw new SftpException(e.getMessage(), e);
            }
            finally
            {
                reader.safeClose();
                writer.safeClose();
            }
        }

        protected InputStream openIn(JFile file, long offset) throws IOException
        {
            JAcl.Mask acl = new JAcl.Mask();
            acl.setReadData(true);

            JFileOpenFlags flags = new JFileOpenFlags();
            flags.setOpenExisting(true);
            flags.setReadLock(true);
            flags.setText(true);

            JRandomAccessFile jRandomAccessFile = file.getRandomAccessFile(flags, acl);
            jRandomAccessFile.setFilePointer(offset);
            return new JFileInputStream(jRandomAccessFile);
        }

        protected OutputStream openOut(JFile file, long offset) throws IOException
        {
            JAcl.Mask acl = new JAcl.Mask();
            acl.setWriteData(true);

            JFileOpenFlags flags = new JFileOpenFlags();
            flags.setOpenOrCreate(true);
            flags.setCreateTruncate(offset == 0);
            flags.setWriteLock(true);
            flags.setText(true);

            JRandomAccessFile jRandomAccessFile = file.getRandomAccessFile(flags, acl);
            jRandomAccessFile.setFilePointer(offset);
            return new JFileOutputStream(jRandomAccessFile);
        }

        private String resolveDefaultTerminator()
        {
            String systemTerminator = System.getProperty(KEYS[0]);
            return systemTerminator != null ? systemTerminator : defaultTerminator;
        }

        private LineReader newLineReader(InputStream input)
        {
            // uploads read the local convention, downloads the remote one
            String terminator = eventMode == 0 ?
                    resolveDefaultTerminator() :
                    resolveLineTerminator();

            return new LineReader(new BufferedInputStream(input), terminator);
        }

        private String resolveLineTerminator()
        {
            String serverLineTerminator = ((SftpClient)remoteFileSystem).getStringExtension(KEYS[1]);

            if (serverLineTerminator != null)
                return serverLineTerminator;
            else if (lineTerminator != null)
                return lineTerminator;
            else
                return resolveDefaultTerminator();
        }

        private LineWriter newLineWriter(OutputStream output)

        {
            // uploads write the remote convention, downloads the local one
            String terminator = eventMode == 0 ?
                    resolveLineTerminator() :
                    resolveDefaultTerminator();

            return new LineWriter(new BufferedOutputStream(output), terminator);
        }

        private static char[] toChars(String s)
        {
            char[] chars = s.toCharArray();
            if (chars.length == 1)
                chars[0] ^= 3;
            return chars;
        }

        private static String decode(char[] chars)
        {
            for (int i = 0; i < chars.length; i++)
            {
                int key;
                switch (i % 5)
                {
                    case 0:
                        key = 34;
                        break;
                    case 1:
                        key = 58;
                        break;
                    case 2:
                        key = 68;
                        break;
                    case 3:
                        key = 44;
                        break;
                    default:
                        key = 3;
                        break;
                }
                chars[i] = (char)(chars[i] ^ key);
            }
            return new String(chars).intern();
        }

    }

    /**
     * Binary transfer mode, the default transfer mode of the Sftp client.
     */
    private final class BinaryMode extends TransferMode
    {

        private static final int binaryCode = 2;

        public BinaryMode()
        {
            super(binaryCode);
        }

        protected void copy(InputStream input, OutputStream output, byte[] buffer)
                throws SftpException
        {
            this.transferredBytes = 0;
            this.readBytes = 0;
            startTime = System.currentTimeMillis();
            try
            {
                int bytesRead = input.read(buffer);
                while (bytesRead != -1 && !interrupted())
                {

                    output.write(buffer, 0, bytesRead);
                    transferredBytes += bytesRead;
                    readBytes = bytesRead;
                    fireProgressEvent();
                    bytesRead = input.read(buffer);
                }

                endTime = System.currentTimeMillis();
            }
            catch (Exception e)
            {
                throw toSftpException(e);
            }
        }

        protected InputStream openIn(JFile file, long offset) throws IOException
        {
            JAcl.Mask acl = new JAcl.Mask();
            acl.setReadData(true);

            JFileOpenFlags flags = new JFileOpenFlags();
            flags.setOpenExisting(true);
            flags.setReadLock(true);

            JRandomAccessFile jRandomAccessFile = file.getRandomAccessFile(flags, acl);
            jRandomAccessFile.setFilePointer(offset);
            return new JFileInputStream(jRandomAccessFile);
        }

        protected OutputStream openOut(JFile file, long offset) throws IOException
        {
            JAcl.Mask acl = new JAcl.Mask();
            acl.setWriteData(true);

            JFileOpenFlags flags = new JFileOpenFlags();
            flags.setOpenOrCreate(true);
            flags.setCreateTruncate(offset == 0);
            flags.setWriteLock(true);

            JRandomAccessFile jRandomAccessFile = file.getRandomAccessFile(flags, acl);
            jRandomAccessFile.setFilePointer(offset);
            return new JFileOutputStream(jRandomAccessFile);
        }
    }

    /**
     * <p> Automatic transfer mode: chooses text or binary mode per file
     * from the MIME type of its name. </p>
     */
    private final class AutoMode extends TransferMode
    {

        private static final int autoCode = 0;
        private static final String textPrimaryType = decode(toChars(""));

        public AutoMode()
        {
            super(autoCode);
        }

        public void download(JFile file, JFile sticky, long offset)
                throws SftpException
        {
            chooseMode(file.getFilename()).download(file, sticky, offset);
        }

        public void download(JFile file, OutputStream output, long offset)
                throws SftpException
        {
            chooseMode(file.getFilename()).download(file, output, offset);
        }

        public void upload(JFile sticky, JFile file, long offset)
                throws SftpException
        {
            chooseMode(sticky.getFilename()).upload(sticky, file, offset);
        }

        public void upload(InputStream input, JFile file, long offset)
                throws SftpException
        {
            chooseMode(file.getFilename()).upload(input, file, offset);
        }

        private TransferMode chooseMode(String filename)
        {
            return isTextType(filename) ? new TextMode() : new BinaryMode();
        }

        private boolean isTextType(String filename)
        {
            String mimeType = new MimetypesFileTypeMap().getContentType(filename);
            try
            {
                return new MimeType(mimeType).getPrimaryType().equals(textPrimaryType);
            }
            catch (MimeTypeParseException e)
            {
                return false;
            }
        }

        private static char[] toChars(String s)
        {
            char[] chars = s.toCharArray();
            if (chars.length == 1)
                chars[0] ^= 0x43;
            return chars;
        }

        private static String decode(char[] chars)
        {
            for (int i = 0; i < chars.length; i++)
            {
                int key;
                switch (i % 5)
                {
                    case 0:
                        key = 51;
                        break;
                    case 1:
                        key = 111;
                        break;
                    case 2:
                        key = 83;
                        break;
                    case 3:
                        key = 115;
                        break;
                    default:
                        key = 67;
                        break;
                }
                chars[i] = (char)(chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    /**
     * Closes the client's streams and connection when the SSH connection is closed.
     */
    private class SftpConnectionCloser
            implements Connection.ConnectionClosedListener
    {
        public SftpConnectionCloser()
        {
        }

        public void onConnectionClosed(Connection connection)
        {
            try
            {
                // closes the fields of the SftpClient directly
                SftpClient sftpClient = ((SftpClient)remoteFileSystem);
                sftpClient.reader.close();
                sftpClient.writer.close();
                sftpClient.logger.close();
                sftpClient.connection.close();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Worker thread that uploads its share of the files over its own connection.
     */
    private class SftpUploadItem extends Thread
    {

        private Sftp transferClient = null;
        private String extension = null;
        private java.util.Vector files = null;
        private File localDir = null;
        private String remoteDir = null;
        private boolean connected = true;
        private File currentFile = null;

        public SftpUploadItem(Sftp client, String extension, Vector files, String remoteDir, File localDir)
        {
            super();

            SshParameters sshParameter = new SshParameters(client.sshParameters);
            transferClient = new Sftp(sshParameter, client.configuration);
            if (client.lineTerminator != null)
                transferClient.setLineTerminator(client.lineTerminator);

            transferClient.setDownloadBlockSize(client.getDownloadBlockSize());
            transferClient.setReceiveBufferSize(client.receiveBufferSize);
            transferClient.setSendBufferSize(client.sendBufferSize);

            // the worker reports to the listeners of the parent client
            transferClient.sftpListeners = client.sftpListeners;

            transferClient.disableFileAccessLogging();

            this.extension = extension;
            this.files = files;
            this.remoteDir = remoteDir;
            this.localDir = localDir;

        }

        public synchronized boolean getConnected()
        {
            return connected;
        }

        public synchronized void cancelTransfer()
        {
            // cancel the ongoing file transfer
            // and disconnect the thread worker
            try
            {
                transferClient.interrupt();
                transferClient.disconnect();
            }
            catch (Exception e)
            {
                //not important, ignore
            }
            finally
            {
                connected = false;
            }
        }

        public void run()
        {
            try
            {
                transferClient.connect();
                connected = true;

                if (transferClient.getMode() == Sftp.ASCII)
                {
                    transferClient.setAscii();
                }
                else if (transferClient.getMode() == Sftp.BINARY)
                {
                    transferClient.setBinary();
                }
                else if (transferClient.getMode() == Sftp.AUTO)
                {
                    transferClient.setAuto(true);
                }

                Enumeration contents = this.files.elements();
                while (contents.hasMoreElements() && !transferClient.interrupted())
                {

                    transferClient.setDir(this.remoteDir);

                    String currentFilePath = (String)contents.nextElement();
                    this.currentFile = new File(currentFilePath);

                    // parse and create the remote path to upload to

                    File base = this.localDir;
                    String relativePath = FileTools.getRelativePath(base, currentFile);

                    if (StringTools.isValidString(relativePath))
                        transferClient.makeDirRecursive(remoteDir + relativePath);
                    else
                        relativePath = remoteDir;

                    transferClient.setDir(relativePath);
                    transferClient.upload(extension, currentFile);
                }
            }
            catch (Exception e)
            {
                // errors end the worker; the finally block disconnects it
            }
            finally
            {
                this.cancelTransfer();
            }
        }
    }
}
