package com.elrorio.inet.sftp;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.file.JFileSystem;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.packets.SshFxpAttrs;
import com.elrorio.inet.sftp.packets.SshFxpClose;
import com.elrorio.inet.sftp.packets.SshFxpData;
import com.elrorio.inet.sftp.packets.SshFxpFsetstat;
import com.elrorio.inet.sftp.packets.SshFxpFstat;
import com.elrorio.inet.sftp.packets.SshFxpHandle;
import com.elrorio.inet.sftp.packets.SshFxpInit;
import com.elrorio.inet.sftp.packets.SshFxpLstat;
import com.elrorio.inet.sftp.packets.SshFxpMkdir;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.sftp.packets.SshFxpOpen;
import com.elrorio.inet.sftp.packets.SshFxpOpendir;
import com.elrorio.inet.sftp.packets.SshFxpRead;
import com.elrorio.inet.sftp.packets.SshFxpReaddir;
import com.elrorio.inet.sftp.packets.SshFxpRealpath;
import com.elrorio.inet.sftp.packets.SshFxpRemove;
import com.elrorio.inet.sftp.packets.SshFxpRmdir;
import com.elrorio.inet.sftp.packets.SshFxpSetstat;
import com.elrorio.inet.sftp.packets.SshFxpStat;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.sftp.packets.SshFxpVersion;
import com.elrorio.inet.sftp.packets.SshFxpWrite;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This class implements SFTP 1 protocol. It manages underlying connection
 * with server, sends and receives packets, etc.
 * May be inherited to implement later protocol versions which will contain
 * similar routines but with differences in packet structure.
 *
 * @see SftpPacket
 */
public class SftpClient implements JFileSystem {
    private static final Class[] constructorParameterTypes = new Class[]{Connection.class, SftpConfiguration.class};

    public static SftpClient create(Class clientClass, Connection connection, SftpConfiguration configuration)
            throws SftpException {
        try {
            Object[] params = {connection, configuration};
            return (SftpClient) clientClass.getConstructor(constructorParameterTypes).newInstance(
                    params);
        } catch (InvocationTargetException e) {
            connection.close();
            Throwable targetException = e.getTargetException();
            if (targetException instanceof BadVersionException) {
                throw (BadVersionException) targetException;
            }
            throw new SftpException(e.getMessage(), e);
        } catch (Exception e) {
            connection.close();
            Exception exception = e instanceof SftpException ? ((SftpException) e).getException() : e;
            throw new SftpException(e.getMessage(), exception);
        }
    }

    /**
     * sftp protocol version
     */
    public static final int VERSION = 1;

    /**
     * sftp protocol version which is actually used for this sftp session
     */
    protected int version = 0;

    /**
     * connection providing the input and output streams used to exchange packets
     */
    protected Connection connection = null;

    /**
     * reads packets from input stream
     */
    protected PacketReader reader = null;

    /**
     * writes packets to output stream
     */
    protected PacketWriter writer = null;

    /**
     * SFTP extensions
     */
    protected Map serverExtensions = Collections.synchronizedMap(new HashMap());

    /**
     * string encoding set used to cast strings to bytes
     */
    private String charset = SftpClient.strings[5];

    protected final SftpConfiguration.SftpLogger logger;

    private static final String[] strings = {deobfuscate(prepareChars("")),
            deobfuscate(prepareChars("")), deobfuscate(prepareChars("")),
            deobfuscate(prepareChars("")),
            deobfuscate(prepareChars("")), deobfuscate(prepareChars("")),
            deobfuscate(prepareChars(""))};

    /**
     * constructs sftp client. Enters binary transfer mode and sends protocol initialization
     * message to server
     *
     * @param connection connection instance
     * @throws IOException raised if protocol init routine fails
     */
    public SftpClient(Connection connection, SftpConfiguration configuration) throws IOException {
        this(VERSION, connection, configuration);
        setupReader();
        initProtocol();
    }

    /**
     * constructs sftp client
     *
     * @param version       protocol version
     * @param connection    connection instance
     * @param configuration configuration used to create the logger
     */
    protected SftpClient(int version, Connection connection, SftpConfiguration configuration) throws IOException {

        Assert.notNull(connection);

        this.version = version;
        this.connection = connection;

        reader = new PacketReader(this.connection.getInputStream());
        writer = new PacketWriter(this.connection.getOutputStream());

        logger = configuration.createLogger();
        logger.started();
    }

    /**
     * the purpose of this method is specification of sftp packets known by this sftp client
     *
     * @see #registerPacket
     * @see #unregisterPacket
     */
    protected void setupReader() {
        registerPacket(105, SshFxpAttrs.class);
        registerPacket(103, SshFxpData.class);
        registerPacket(102, SshFxpHandle.class);
        registerPacket(104, SshFxpName.class);
        registerPacket(101, SshFxpStatus.class);
        registerPacket(2, SshFxpVersion.class);
    }

    /**
     * registers sftp packet notifying reader which packets may be handled
     *
     * @param packetType  packet type constant
     * @param packetClass packet class
     */
    public void registerPacket(int packetType, Class packetClass) {
        reader.registerPacket(packetType, packetClass);
    }

    /**
     * unregisters sftp packet notifying reader which packets should not be handled
     *
     * @param packetType packet type constant
     */
    public void unregisterPacket(int packetType) {
        reader.unregisterPacket(packetType);
    }

    /**
     * returns <code>true</code> if the packet is known by this sftp client
     *
     * @param packetType packet type constant
     * @return <code>true</code> if the packet is known by this sftp client
     */
    public boolean knowsPacket(int packetType) {
        return reader.knowsPacket(packetType);
    }

    /**
     * protocol init routine sends SSH_FXP_INIT packet and expects to receive SSH_FXP_VERSION packet from server
     * in response
     *
     * @throws RequestException    raised if sftp version packet not received
     * @throws BadVersionException raised if client and server versions are not the same
     */
    protected void initProtocol() throws SftpException {

        SshFxpInit initPkt = new SshFxpInit(this.version);
        SftpPacket response = sendRequest(initPkt);
        if (!(response instanceof SshFxpVersion)) {
            close();
            throw new RequestException(strings[0], initPkt, response);
        }

        SshFxpVersion versionPkt = (SshFxpVersion) response;

        assertCompatibleVersion(versionPkt.getVersion());

        // initialization of server extensions
        serverExtensions.putAll(versionPkt.getExtensions());
    }

    protected void assertCompatibleVersion(int serverVersion) throws BadVersionException {
        if (version != serverVersion) {
            close();
            throw new BadVersionException(version, serverVersion);
        }
    }

    /**
     * finalizes this object: closes connection with server if it is opened
     *
     * @throws Throwable raised if <code>Object.finalize()</code> throws exception
     */
    @Override
    protected void finalize() throws Throwable {
        if (!isClosed()) {
            close();
        }
        super.finalize();
    }

    /**
     * disconnects from the sftp server.
     */
    public synchronized void close() {

        if (isClosed()) {
            return;
        }

        reader.close();
        writer.close();

        connection.close();

        logger.closed();
    }

    /**
     * returns <code>true</code> if this <code>SftpClient</code> is closed.
     *
     * @return <code>true</code> if this <code>SftpClient</code> is closed
     */
    public synchronized boolean isClosed() {
        return connection.isClosed();
    }

    public int getVersion() {
        return version;
    }

    public Connection getConnection() {
        return connection;
    }

    /**
     * checks whether server has extension
     *
     * @param extensionName name of extension
     * @return <code>true</code> if extension exists on the server
     */
    public boolean containsExtension(String extensionName) {
        return serverExtensions.containsKey(extensionName);
    }

    public byte[] getExtension(String extensionName) {
        return (byte[]) serverExtensions.get(extensionName);
    }

    public String getStringExtension(String extensionName) {
        byte[] extension = getExtension(extensionName);
        return extension != null ? new String(extension) : null;
    }

    /**
     * gets sftp file on existing remote directory
     *
     * @param path pathname
     * @return sftp file
     */
    public JFile getFile(String path) {
        Assert.notNull(path);
        return new SftpFile(path, this);
    }

    /**
     * gets sftp file on existing remote directory
     *
     * @param parent parent file
     * @param path   pathname
     * @throws NullPointerException
     * @throws IllegalArgumentException
     * @return sftp file
     */
    public JFile getFile(JFile parent, String path) {
        Assert.notNull(parent);
        Assert.notNull(path);
        Assert.isTrue(parent instanceof SftpFile, strings[2]);
        return new SftpFile((SftpFile) parent, path, this);
    }

    /**
     * gets sftp file
     *
     * @param parent     parent file
     * @param path       pathname
     * @param attributes file attributes
     * @throws NullPointerException
     * @throws IllegalArgumentException
     * @return sftp file
     */
    public JFile getFile(JFile parent, String path, SftpFileAttributes attributes) {

        Assert.notNull(parent);
        Assert.notNull(path);

        Assert.isTrue(parent instanceof SftpFile, strings[2]);

        return new SftpFile((SftpFile) parent, path, attributes, this);
    }

    /**
     * sends request to sftp server and returns server response
     *
     * @param request request packet
     * @return server response
     * @throws SftpException raised if an error occurs during sending and receiving operation
     */
    public synchronized SftpPacket sendRequest(SftpPacket request) throws SftpException {
        Assert.notNull(request);
        sendPacket(request);
        return receivePacket();
    }

    /**
     * sends request to sftp server and checks that the response is a successful status packet
     *
     * @throws SftpException    raised if an error occurs during sending and receiving operation
     * @throws RequestException raised if server response is not a successful status packet
     */
    protected synchronized void sendStatusRequest(SftpPacket request) throws SftpException {
        SftpPacket response = sendRequest(request);
        assertStatusOK(request, response);
    }

    protected void sendPacket(SftpPacket packet) throws SftpException {
        try {
            logger.packetSent(packet);
            writer.writePacket(packet, charset);
        } catch (Exception e) {
            logger.error(strings[4], e);

            if (e instanceof SftpException) {
                throw (SftpException) e;
            } else {
                throw new SftpException(e.getMessage(), e);
            }
        }
    }

    protected SftpPacket receivePacket() throws SftpException {
        try {
            SftpPacket response = reader.readPacket(charset);
            logger.packetReceived(response);
            return response;
        } catch (IOException e) {
            logger.error(strings[3], e);
            throw new SftpException(e.getMessage(), e);
        }
    }

    // non-wrapped routines

    public byte[] open(String path, JFileOpenFlags openFlags, JAcl.Mask acl, SftpFileAttributes attributes)
            throws SftpException {
        return open(new SshFxpOpen(path, openFlags, acl, attributes));
    }

    protected byte[] open(SshFxpOpen packet) throws SftpException {

        SftpPacket response = sendRequest(packet);

        assertNoError(packet, response);

        if (response instanceof SshFxpHandle) {
            return ((SshFxpHandle) response).getHandle();
        } else {
            throw new RequestException(strings[0], packet, response);
        }
    }

    public void close(byte[] handle) throws SftpException {
        sendStatusRequest(new SshFxpClose(handle));
    }

    public byte[] read(byte[] handle, long offset, int len) throws SftpException {

        SshFxpRead packet = new SshFxpRead(handle, offset, len);
        SftpPacket response = sendRequest(packet);

        if (response instanceof SshFxpStatus) {
            assertEofReached(packet, response);
            return null;
        }

        if (response instanceof SshFxpData) {
            return ((SshFxpData) response).getData();
        } else {
            throw new RequestException(strings[0], packet, response);
        }
    }

    public void write(byte[] handle, long offset, byte[] data) throws SftpException {
        sendStatusRequest(new SshFxpWrite(handle, offset, data));
    }

    public void remove(String path) throws SftpException {
        try {
            sendStatusRequest(new SshFxpRemove(path));
        } catch (RequestException e) {
            throw SftpExceptionFactory.getException(e, path);
        }
    }

    public void mkdir(String path, SftpFileAttributes attributes) throws SftpException {
        sendStatusRequest(new SshFxpMkdir(path, attributes));
    }

    public void rmdir(String path) throws SftpException {
        sendStatusRequest(new SshFxpRmdir(path));
    }

    public byte[] opendir(String path) throws SftpException {

        SshFxpOpendir packet = new SshFxpOpendir(path);
        SftpPacket response = sendRequest(packet);

        assertNoError(packet, response);

        if (response instanceof SshFxpHandle) {
            return ((SshFxpHandle) response).getHandle();
        } else {
            throw new RequestException(strings[0], packet, response);
        }
    }

    public SftpName[] readdir(byte[] handle) throws SftpException {

        SshFxpReaddir packet = new SshFxpReaddir(handle);
        SftpPacket response = sendRequest(packet);

        if (response instanceof SshFxpStatus) {
            assertEofReached(packet, response);
            return null;
        }

        if (response instanceof SshFxpName) {
            return ((SshFxpName) response).getNames();
        } else {
            throw new RequestException(strings[0], packet, response);
        }
    }

    public SftpFileAttributes stat(String path) throws SftpException {
        return getStat(new SshFxpStat(path));
    }

    public SftpFileAttributes lstat(String path) throws SftpException {
        return getStat(new SshFxpLstat(path));
    }

    public SftpFileAttributes fstat(byte[] handle) throws SftpException {
        return getStat(new SshFxpFstat(handle));
    }

    protected SftpFileAttributes getStat(SftpPacket packet) throws SftpException {

        SftpPacket response = sendRequest(packet);

        assertNoError(packet, response);

        if (response instanceof SshFxpAttrs) {
            return ((SshFxpAttrs) response).getAttrs();
        } else {
            throw new RequestException(strings[0], packet, response);
        }
    }

    public void setStat(String path, SftpFileAttributes attributes) throws SftpException {
        sendStatusRequest(new SshFxpSetstat(path, attributes));
    }

    public void setFstat(byte[] handle, SftpFileAttributes attributes) throws SftpException {
        sendStatusRequest(new SshFxpFsetstat(handle, attributes));
    }

    public String realPath(String path) throws SftpException {

        SshFxpRealpath packet = new SshFxpRealpath(path);
        SftpPacket response = sendRequest(packet);

        assertNoError(packet, response);

        if (!(response instanceof SshFxpName)) {
            throw new RequestException(strings[0], packet, response);
        }

        SftpName[] names = ((SshFxpName) response).getNames();

        if (names.length == 0) {
            throw new SftpException(strings[6]);
        }

        return names[0].getFileName(charset);
    }

    protected void assertNoError(SftpPacket request, SftpPacket response) throws RequestException {
        if (response instanceof SshFxpStatus) {
            SshFxpStatus status = (SshFxpStatus) response;
            throw new RequestException(strings[1] + status.getCode(),
                    request,
                    response);
        }
    }

    protected void assertStatusOK(SftpPacket request, SftpPacket response) throws RequestException {

        if (!(response instanceof SshFxpStatus)) {
            throw new RequestException(strings[0], request, response);
        }

        SshFxpStatus status = (SshFxpStatus) response;

        if (status.getCode() != 0) {
            throw new RequestException(strings[1] + status.getCode(),
                    request,
                    response);
        }
    }

    protected void assertEofReached(SftpPacket request, SftpPacket response) throws RequestException {
        if (!(response instanceof SshFxpStatus)) {
            throw new RequestException(strings[0], request, response);
        }

        int code = ((SshFxpStatus) response).getCode();

        if (code != 1) {
            throw new RequestException(strings[1] + code,
                    request,
                    response);
        }
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        Assert.isValidString(charset);
        this.charset = charset;
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x76;
        }
        return chars;
    }

    private static String deobfuscate(char[] obfuscated) {
        for (int index = 0; index < obfuscated.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 118;
                    break;
            }
            obfuscated[index] = (char) (obfuscated[index] ^ key);
        }

        return new String(obfuscated).intern();
    }
}
