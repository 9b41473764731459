/*
 * Drives an FTP session over a control socket that is either encrypted from the start or upgraded
 * later by authorize, and that clear can switch back to plain. Each command goes out through
 * sendCommand. readResponse skips preliminary replies, keeps the final one in lastResponse and
 * turns a negative one into FtpException, and sendRequest pairs the two calls. Transfers go
 * through the shared dataConnector: passive installs a PassiveConnector that connects to the
 * address parsed from the server's reply, while dataPort installs an ActiveConnector that listens
 * and announces its own address and port. The connector sends the transfer command, opens the data
 * socket (wrapping it in SSL when useSsl is set) and reads a reply before handing the socket back.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpCommandEvent;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpResponseEvent;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.util.ServerSocketUtil;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger;
import com.elrorio.util.StringTools;
import com.elrorio.util.Timeout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * One control connection lives in socket, with at most one data connector beside it.
 * Control-channel methods are synchronized on the instance, and the nested connectors call back
 * into sendCommand and readResponse under the same lock, which works because Java monitors are
 * reentrant.
 */
public class FtpsClient  {

    /**
     * Byte counts returned by InetAddress.getAddress for each address family. isValidAddress also
     * reuses the IPv4 value as the expected token count of an address string.
     */
    private static final int IPV4_ADDRESS_LENGTH = 4;
    private static final int IPV6_ADDRESS_LENGTH = 16;

    public static final int DEFAULT_PORT = 21;
    /**
     * Port 0 goes to the first PassiveConnector made in the constructor, before any passive reply
     * has supplied a real data port.
     */
    public static final int DEFAULT_DATA_PORT = 0;

    /**
     * Protection codes for protectionLevel. Only DATA_PRIVATE switches later data connections to
     * SSL; the other codes leave them plain.
     */
    public static final char DATA_CLEAR = 'C';
    public static final char DATA_SAFE = 'S';
    public static final char DATA_CONFIDENTIAL = 'E';
    public static final char DATA_PRIVATE = 'P';
    /**
     * Line terminator appended to every command in sendCommand, decoded once when the class loads.
     */
    public static final String EOL = xorDecode(toXorChars(""));

    private Ftps ftps = null;
    /**
     * Current control socket. After authorize it is the SSL layer, after clear it may be the plain
     * socket again, and null means the client is closed.
     */
    private Socket socket = null;
    /**
     * The unencrypted control socket kept by authorize so that clear can fall back to it. It stays
     * null for clients built by createProtected.
     */
    private Socket plainSocket = null;
    /**
     * Receives the SSL control socket when clear switches socket back to plainSocket.
     */
    private Socket sslSocket;
    private SSLContext sslContext = null;
    /**
     * Used by every transfer method and replaced by passive and dataPort. Its command always
     * travels over this client's control socket.
     */
    private DataConnector dataConnector = null;
    /**
     * Decides whether new data connectors wrap their sockets in SSL. It is set from the factory
     * choice and changed later by protectionLevel.
     */
    private boolean useSsl = false;
    /**
     * These two flags are both user settings and computed results: passive and sendActiveCommand
     * overwrite them from address and feature checks.
     */
    private boolean useEPSV = false;
    private boolean useEPRT = false;
    /**
     * Optional address whose bytes replace the control socket's local address in the active-mode
     * announcement.
     */
    private String portAddress = null;
    /**
     * Set by a PassiveConnector once its first connect has failed and its fallback host was used.
     * After that, passive puts ftps.getHostname() first and the reply host second.
     */
    protected String serverHost = null;
    /**
     * When true, clear closes the SSL control socket before switching back to the plain one.
     */
    protected boolean shutdownCCC = true;
    private boolean connectBeforeCommand = false;
    private String[] cipherSuites;
    private FtpsCertificateVerifier certificateVerifier = null;
    /**
     * The most recent final reply, stored even when it was negative.
     */
    private Response lastResponse = null;
    /**
     * Socket buffer sizes handed to ConnectionParameters for each passive data socket. They stay
     * -1 until a setter is called.
     */
    private int sendBufferSize = -1;
    private int receiveBufferSize = -1;
    /**
     * When set, passive connects data sockets to this address instead of the control connection's
     * peer.
     */
    private String natAddress = null;

    private String proxyHost = null;
    /**
     * Placeholder value. The constructor overwrites all five proxy fields from the connection
     * parameters.
     */
    private int proxyPort = 1080;
    private String proxyUserId = null;
    private String proxyPassword = null;
    private String proxyType = strings[58];

    private Logger logger = null;
    private boolean autoDetectIpv6 = false;

    /**
     * Builds a client whose control connection stays plain until authorize is called.
     */
    public static FtpsClient createUnprotected(Ftps ftps, ConnectionParameters connectionParameters, SSLContext sslContext, String[] cipherSuites, Logger logger) throws FtpException{
        return new FtpsClient(ftps, connectionParameters, sslContext, cipherSuites, logger, false);
    }

    /**
     * Builds a client whose control socket is wrapped in SSL right after connecting, before the
     * greeting is read.
     */
    public static FtpsClient createProtected(Ftps ftps, ConnectionParameters connectionParameters, SSLContext sslContext, String[] cipherSuites, Logger logger) throws FtpException{
        return new FtpsClient(ftps, connectionParameters, sslContext, cipherSuites, logger, true);
    }

    /**
     * The socket is created, and wrapped for implicit SSL, before the greeting is read, so with
     * useSsl the server's first reply already travels over SSL. Any failure, including a negative
     * greeting, surfaces as FtpException with the cause attached. ftps must not be null, since its
     * verifier, hostname and timeout are read here.
     */
    protected FtpsClient(Ftps ftps, ConnectionParameters connectionParameters, SSLContext sslContext, String[] cipherSuites, Logger logger, boolean useSsl) throws FtpException {
        Assert.notNull(connectionParameters);
        Assert.notNull(sslContext);
        Assert.notNull(logger);

        this.ftps = ftps;
        this.logger = logger;
        this.sslContext = sslContext;
        this.cipherSuites = cipherSuites;
        setFtpsCertificateVerifier(ftps.getFtpsCertificateVerifier());

        try {
            socket = connectionParameters.createSocket();
            if (useSsl) {
                // The true argument reaches createSocket as autoClose, so closing this SSL socket
                // also closes the one underneath.
                socket = wrapWithSsl(socket, true);
            }
            loadProxySettings(connectionParameters);
            if (serverHost != null) {
                // A provisional passive connector on port 0 keeps dataConnector non-null. passive
                // or dataPort normally replaces it before a transfer.
                dataConnector = new PassiveConnector(this,ftps.getHostname(), connectionParameters.getHost(), DEFAULT_DATA_PORT, ftps.getTimeout(), useSsl, connectBeforeCommand);
            } else {
                dataConnector = new PassiveConnector(this, connectionParameters.getHost(), ftps.getHostname(), DEFAULT_DATA_PORT, ftps.getTimeout(), useSsl, connectBeforeCommand);
            }
            this.useSsl = useSsl;

            // Applies ftps.getTimeout() as the read timeout, so reading the greeting cannot block
            // longer than that.
            setDataTimeout(socket);
            // Reads the greeting; a negative reply makes construction fail.
            readResponse();
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Closes both control sockets and the data connector. The fields are then nulled, so isClosed
     * reports true and sendRequest refuses any further use.
     */
    public void close() {
        closeQuietly(socket);
        closeQuietly(plainSocket);
        if (dataConnector != null) {
            dataConnector.close();
        }
        socket = null;
        plainSocket = null;
        dataConnector = null;
    }

    public synchronized void setAutoDetectIpv6(boolean autoDetectIpv6) {
        this.autoDetectIpv6 = autoDetectIpv6;
    }

    public synchronized boolean getAutoDetectIpv6() {
        return autoDetectIpv6;
    }

    /**
     * A null socket raises NullPointerException inside the try, and the catch absorbs it, so close
     * works even when plainSocket was never set.
     */
    private void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (Exception e) {
            // do nothing
        }
    }

    public boolean isClosed(){
        return socket == null;
    }

    /**
     * Guard used by sendRequest. Once close has run it throws IllegalStateException rather than
     * FtpException.
     */
    private void checkConnected(){
        if(isClosed()){
            throw new IllegalStateException(strings[63]);
        }
    }

    /**
     * Accepts the address when tokenizing the whole string yields exactly four tokens. Nothing
     * checks the value range of each token.
     */
    private boolean isValidAddress(String address)
    {
        StringTokenizer tokens = new StringTokenizer(address.substring(0,address.length()),"");
        return tokens.countTokens() == IPV4_ADDRESS_LENGTH;
    }

    /**
     * Copies the proxy settings so that passive can hand them to each new PassiveConnector. A null
     * proxyHost later selects the constructors that take no proxy arguments.
     */
    private void loadProxySettings(ConnectionParameters connectionParameters) {
        proxyHost = connectionParameters.getProxyHost();
        proxyPort = connectionParameters.getProxyPort();
        proxyUserId = connectionParameters.getProxyUserId();
        proxyPassword = connectionParameters.getProxyPassword();
        proxyType = connectionParameters.getProxyType();
    }

    public String getPortAddress() {
        return portAddress;
    }

    public void setPortAddress(String portAddress) {
        this.portAddress = portAddress;
    }

    /**
     * Also updates the current passive connector, so the next transfer uses the new order. An
     * active connector ignores this flag and always sends its command before accepting.
     */
    public synchronized void setConnectBeforeCommand(boolean connectBeforeCommand) {
        this.connectBeforeCommand = connectBeforeCommand;
        if (dataConnector != null && dataConnector instanceof PassiveConnector) {
            ((PassiveConnector) dataConnector).setConnectBeforeCommand(connectBeforeCommand);
        }
    }

    /**
     * Uses the same four-token test as passive. A failing address throws strings[18] and leaves
     * the previous NAT address in place.
     */
    public void setNATAddress(String address) throws FtpException
    {
        if(isValidAddress(address)){
            this.natAddress = address;
        }else{
            throw new FtpException(strings[18]);
        }
    }

    public String getNATAddress()
    {
        return natAddress;
    }

    public synchronized boolean getConnectBeforeCommand()
    {
        return connectBeforeCommand;
    }

    /**
     * The usual round trip: fails fast when closed, writes the command, then waits for its final
     * reply, which throws FtpException when negative.
     */
    public synchronized Response sendRequest(String command) throws FtpException {
        checkConnected();
        sendCommand(command);
        return readResponse();
    }

    public synchronized Response getLastResponse() {
        return lastResponse;
    }

    /**
     * Encodes with ftps.getWireEncoding() when set and otherwise with the platform default
     * charset. readResponse makes the same choice, so both directions agree.
     */
    public synchronized void sendCommand(String command) throws FtpException {
        Assert.notNull(command);
        try {
            OutputStream outputStream = socket.getOutputStream();

            if(ftps.getWireEncoding() != null){
                outputStream.write((command + EOL).getBytes(ftps.getWireEncoding()));
            }else{
                outputStream.write((command + EOL).getBytes());
            }
            // The flush happens before the event fires, so listeners see the command only after it
            // has left the buffer.
            outputStream.flush();
            ftps.fireEvent(new FtpCommandEvent(ftps, command));
            // Commands with this prefix are logged as the fixed text at strings[59] instead of
            // their own text. The event above still carries the full command.
            if (command != null && command.startsWith(strings[60])) {
                logger.info(strings[59]);
            } else {
                logger.info(command);
            }
        } catch (Exception ex) {
            // Any write failure, including a null socket after close, is logged and rethrown as
            // FtpException.
            logger.error(ex);
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    /**
     * Reads replies until one is not preliminary, logging each preliminary reply on the way; only
     * the final reply is fired as an event. lastResponse is set before checkResponse, so a caller
     * that catches the exception can still inspect the negative reply through getLastResponse.
     */
    public synchronized Response readResponse() throws FtpException {
        try {
            BufferedReader reader = null;

            if(ftps.getWireEncoding() != null){
                // A fresh reader is built on each call, using the same charset rule as
                // sendCommand.
                reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), ftps.getWireEncoding())); 
            }else{
                reader = new BufferedReader(new InputStreamReader(socket.getInputStream())); 
            }

            Response response = Response.readFrom(reader);
            while (response.isPreliminary()) {
                logger.info(response.toString());
                response = Response.readFrom(reader);
            }
            ftps.fireEvent(new FtpResponseEvent(ftps, response.toString()));
            logger.info(response.toString());
            lastResponse = response;
            checkResponse(response);
            return response;
        } catch (Exception ex) {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    /**
     * A negative reply becomes an FtpException whose message is the reply text. Positive and
     * intermediate replies pass through.
     */
    private static void checkResponse(Response response) throws FtpException {
        if (response.isNegative()) {
            throw new FtpException(response.toString());
        }
    }

    public boolean isShutdownCCC() {
        return shutdownCCC;
    }

    public void setShutdownCCC(boolean shutdownCCC) {
        this.shutdownCCC = shutdownCCC;
    }

    public synchronized void setUseEPSV(boolean useEPSV) {
        this.useEPSV = useEPSV;
    }

    public synchronized boolean getUseEPSV() {
        return useEPSV;
    }

    public synchronized void setUseEPRT(boolean useEPRT)
    {
        this.useEPRT = useEPRT;
    }

    public synchronized boolean getUseEPRT()
    {
        return useEPRT;
    }

    /**
     * Sends the prefix at strings[11] followed by the name and returns the final reply so the
     * caller can see whether more input is expected.
     */
    public Response userName(String userName) throws FtpException {
        Assert.notNull(userName);
        return sendRequest(strings[11] + userName);
    }

    public Response password(String password) throws FtpException {
        Assert.notNull(password);
        return sendRequest(strings[8] + password);
    }

    public void account(String account) throws FtpException {
        sendRequest(strings[52] + account);
    }

    public void changeWorkingDirectory(String path) throws FtpException {
        Assert.notNull(path);
        sendRequest(strings[5] + path);
    }

    public void changeToParentDirectory() throws FtpException {
        sendRequest(strings[43]);
    }

    public void structureMount(String path) throws FtpException {
        Assert.notNull(path);
        sendRequest(strings[33] + path);
    }

    public void reinitialize() throws FtpException {
        sendRequest(strings[56]);
    }

    /**
     * A negative reply is swallowed, so callers can quit without handling errors. A closed client
     * still throws IllegalStateException from sendRequest.
     */
    public void quit() throws FtpException {
        try {
            sendRequest(strings[1]);
        } catch (FtpException ignored) {
        }
    }

    /**
     * Address test used for EPRT and EPSV detection. A string that starts with one of three
     * prefixes and whose tail splits into four tokens counts as IPv6 at once. Otherwise, two or
     * more matches of the strings[49] pattern reject the string. A string with no match must split
     * into exactly eight tokens, and every character of every token must match the strings[48]
     * pattern.
     */
    private boolean isIpv6Address(String addr)
    {
        if (addr.startsWith(strings[49])||
            addr.startsWith(strings[51])||
            addr.startsWith(strings[50])) {

            String ipv4Address = addr.substring(addr.indexOf("")-3);

            StringTokenizer tokens = new StringTokenizer(ipv4Address.substring(0,ipv4Address.length()),"");
            if(tokens.countTokens() == IPV4_ADDRESS_LENGTH){
                return true;
            }
        }

        // Counting the matches limits how often this pattern may appear in the address.
        Pattern markerPattern = Pattern.compile(strings[49]);
        Matcher markerMatcher = markerPattern.matcher(addr);
        int found = 0;
        while (markerMatcher.find()) {
            found ++;
        }

        if (found > 1) {
            return false;
        }

        StringTokenizer tokens = new StringTokenizer(addr, "", false);

        Vector tokenList = new Vector();
        while (tokens.hasMoreElements()) {
            tokenList.add(tokens.nextToken());
        }

        // When the pattern never occurs, the address must have all eight tokens.
        if (found == 0 && tokenList.size() != 8) {
            return false;
        }

        // Each character is tested on its own, so a single character that fails the pattern
        // rejects the whole address.
        Pattern pattern = Pattern.compile(strings[48]);
        for (int i = 0; i < tokenList.size(); i++) {
            String str = (String) tokenList.get(i);

            for (int j = 0; j < str.length(); j++) {
                String character = Character.toString(str.charAt(j));
                if (!pattern.matcher(character).find()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds the announcement from the local address and the active connector's port, then picks
     * the command. When EPRT use or IPv6 auto-detection is on, useEPRT is recomputed: it becomes
     * true only if the host looks IPv6 or the server lists the strings[46] feature, and the data
     * also reports that EPRT is required. The data was built before this update, so the new flag
     * decides the command sent now and what later calls start from.
     */
    private void sendActiveCommand() throws FtpException {

        ActiveModeData activeData = createActiveModeData();

        if(useEPRT || autoDetectIpv6) {
            boolean ipv6 = isIpv6Address(activeData.getHostname());

            if (ipv6) {
                logger.fine(strings[47] + activeData.getHostname());
            }

            useEPRT = (ipv6 || ftps.isFeatureSupported(strings[46])) &&
                    activeData.isEPRTRequired();
        }

        if (useEPRT) {
            sendEprtCommand(activeData.getCommandData());
        } else {
            sendPortCommand(activeData.getCommandData());
        }
    }

    /**
     * The rethrow passes the FtpException on unchanged. Negative replies are already turned into
     * exceptions by sendRequest.
     */
    private void sendEprtCommand(String commandData) throws FtpException {
        try {
            sendRequest(strings[10] + commandData);
        } catch (FtpException ex){
            throw ex;
        }
    }

    private void sendPortCommand(String commandData) throws FtpException {
        try {
            sendRequest(strings[7] + commandData);
        } catch (FtpException ex){
            throw ex;
        }

    }

    /**
     * Chooses the argument format from the address length and useEPRT. Sixteen bytes require EPRT
     * and otherwise throw strings[17]; four bytes use either the EPRT IPv4 form or the PORT form.
     * Any other length leaves the result null.
     */
    private ActiveModeData createActiveModeData() throws FtpException {

        ActiveModeData activeModeData = null;

        byte [] myAddress = getLocalAddressBytes();
        int addrLen = myAddress.length;

        if(addrLen == IPV6_ADDRESS_LENGTH && !useEPRT) {
            throw new FtpException(strings[17]);
        }

        if(addrLen == IPV6_ADDRESS_LENGTH && useEPRT){
            activeModeData = createEprtIpv6Data(myAddress);
        } else if (addrLen == IPV4_ADDRESS_LENGTH && useEPRT) {
            activeModeData = createEprtIpv4Data(myAddress);
        } else if (addrLen == IPV4_ADDRESS_LENGTH && !useEPRT) {
            activeModeData = createPortModeData(myAddress);
        }

        return activeModeData;
    }

    /**
     * Builds the PORT-style argument: each address byte as an unsigned decimal (byte -64 becomes
     * 192 through &0xff), then the port split into a high and a low byte. For port 5001 the high
     * part is 5001 >> 8 = 19 and the low part is 5001 & 0xff = 137, since 19 * 256 + 137 = 5001.
     */
    private ActiveModeData createPortModeData(byte [] myAddress) {

        String commandData = "";
        for (int i = 0; i < myAddress.length; i++) {
            commandData += (myAddress[i]&0xff) + "";
        }
        // dataConnector must be an ActiveConnector at this point; dataPort installs one before
        // this path runs.
        int portValue = ((ActiveConnector) dataConnector).getLocalPort();

        // The hostname is captured before the port parts are appended, so it holds only the
        // address part.
        String hostname = commandData;
        commandData += Integer.toString((portValue >> 8) & 0xff) +
                "" + Integer.toString(portValue & 0xff);

        return new ActiveModeData(hostname, commandData);
    }

    /**
     * Renders the bytes as unsigned decimals, as the PORT form does. The host keeps all but the
     * last character of that text, and the port is appended as one decimal number from
     * getLocalPortValue.
     */
    private ActiveModeData createEprtIpv4Data(byte [] myAddress) {
        String commandData = "";
        for (int i = 0; i < myAddress.length; i++) {
            commandData += (myAddress[i]&0xff) + "";
        }
        String hostname =  commandData.substring(0, commandData.length()-1);
        commandData = strings[14] + hostname + "" + getLocalPortValue() + "";
        return new ActiveModeData(hostname, commandData);
    }

    private ActiveModeData createEprtIpv6Data(byte [] myAddress) {
        String commandData = "";
        // Walks the 16 bytes two at a time, so each pass renders one 16-bit group of the address.
        for (int i = 0; i < myAddress.length; i += 2) {
            // Adding 0x100 forces three hex digits, and substring(1) keeps the last two, giving a
            // zero-padded byte: byte 10 becomes 0x10a, then the text 10a, then 0a.
            String hexByte1 = Integer.toString((myAddress[i] & 0xff) + 0x100, 16).substring(1);
            String hexByte2 = Integer.toString((myAddress[i + 1] & 0xff) + 0x100, 16).substring(1);
            commandData += hexByte1 + hexByte2 + "";
        }
        // Drops the last character of the built text to form the host.
        String hostname = commandData.substring( 0 , commandData.length() -1 );
        commandData = strings[45] + commandData
                + "" + getLocalPortValue() + "";

        return new ActiveModeData(hostname, commandData);

    }

    /**
     * Splits the listener port into its high and low bytes and recombines them, so the result
     * equals the port. For example, 5001 gives 19 and 137, and 19 * 256 + 137 = 5001.
     */
    private int getLocalPortValue() {
        int localPort = ((ActiveConnector) dataConnector).getLocalPort();
        String firstHex = Integer.toString((localPort >> 8) & 0xff);
        String secondHex = Integer.toString(localPort & 0xff);

        return Integer.parseInt(firstHex)*0x100 + Integer.parseInt(secondHex);
    }

    /**
     * Switches to active mode. The previous connector is closed first, then a listener is bound to
     * a free port in the given range and its address is announced to the server. Whether the
     * listener uses SSL is fixed by useSsl at this moment.
     */
    public synchronized void dataPort(int startPort, int endPort) throws FtpException {
        dataConnector.close();
        dataConnector = new ActiveConnector(startPort, endPort, useSsl, sslContext);
        sendActiveCommand();
    }

    /**
     * portAddress, when set, overrides the control socket's local address. Resolving it may need
     * DNS, and any failure becomes FtpException. The length of the array (4 or 16) decides the
     * announcement format in createActiveModeData.
     */
    private byte[] getLocalAddressBytes() throws FtpException {
        byte[] bytes = null;
        try {
            if (getPortAddress() != null) {
                bytes = InetAddress.getByName(getPortAddress()).getAddress();
            } else {
                bytes = socket.getLocalAddress().getAddress();
            }
        } catch (Exception ex) {
            throw new FtpException(ex.getMessage(), ex);
        }

        return bytes;
    }

    /**
     * Requests a passive data address and installs a new PassiveConnector for the next transfer.
     * When the useEPSV field or autoDetectIpv6 is set, the field is recomputed from the server
     * hostname and the strings[36] feature before any command is sent.
     */
    public synchronized void passive(boolean useEPSV) throws FtpException {
        if (this.useEPSV || autoDetectIpv6)
        {
            // The hostname is classified first. A name that is neither IPv6 nor a four-token
            // address is resolved to an address, so the IPv6 test can be repeated on the result.
            boolean ipv6 = isIpv6Address(ftps.getHostname());
            boolean ipv4 = isValidAddress(ftps.getHostname());

            if (!ipv6 && !ipv4)
            {
                try {
                    AsyncReverseDNSLookup hLookup = new AsyncReverseDNSLookup(ftps.getHostname());

                    // Waits at most 1000 ms for the lookup thread, polling every millisecond. On
                    // success the hostname in ftps is replaced by the resolved address, and the
                    // elapsed time is logged.
                    Timeout timeout = new Timeout(1000);
                    hLookup.start();

                    while (!timeout.isExceeded())
                    {
                        Thread.sleep(1);
                        if (hLookup.lookupDone)
                        {
                            ftps.setHostname(hLookup.hostAddress, false);
                            logger.fine(strings[37] + (timeout.getValue() - timeout.remainedTime()) + strings[41] + ftps.getHostname() + "");
                            break;
                        }
                    }

                    // A lookup that did not finish is only logged, with extra text when the
                    // timeout was reached. The thread is not stopped.
                    if (!hLookup.lookupDone)
                    {
                        String logMessage = strings[40];
                        if (timeout.isExceeded())
                        {
                            logMessage += strings[38];
                        }
                        logger.fine(logMessage);
                    }

                    // Any exception in this block is absorbed, so a failed lookup falls back to
                    // the earlier classification.
                    ipv6= isIpv6Address(ftps.getHostname());
                }
                catch (Exception t)
                {

                }
            }
            // EPSV is used when the host looks IPv6 or the server lists the feature. The result
            // persists for later passive calls.
            this.useEPSV = ipv6 || ftps.isFeatureSupported(strings[36]);
        }
        Response response;
        if (!this.useEPSV) {
            response = sendRequest(strings[39]);

        } else {
            response = sendRequest(strings[36]);

        }
        // Only the message part of the reply is parsed below, into a host and a port.
        String responseStr = response.getMessage();

        String host = "";
        int port;
        if (!this.useEPSV) {
            // Without parentheses, the message must tokenize into six parts or strings[35] is
            // thrown. With them, only the text between the first '(' and the following ')' is
            // kept.
            if (responseStr.indexOf('(') == -1) {
                StringTokenizer tokenizer = new StringTokenizer(responseStr, "");
                if (tokenizer.countTokens() != 6) {
                    throw new FtpException(strings[35]);
                }
            } else {
                responseStr = responseStr.substring(responseStr.indexOf('(') + 1, responseStr.indexOf(')'));
            }

            // A set NAT address replaces the host taken from the reply, but it must still pass the
            // four-token test. In that case the four address fields of the reply are cut off all
            // the same, leaving only the two port fields.
            if(StringTools.isValidString(natAddress)==true){

                if(isValidAddress(natAddress)==true){
                   host = natAddress;

                   //Strip off host info from response string
                   for(int i=0;i<4;i++){
                       responseStr = responseStr.substring(responseStr.indexOf(',')+1,responseStr.length());
                   }

                }else{
                    //Invalid Host Address
                    throw new FtpException(strings[18]);
                }
            }else{
                //Host address is not (Network Address Translation NAT) enabled
                //Data connections go to the host of the control connection; the address in the reply is skipped
                host = socket.getInetAddress().getHostAddress();
                // Each pass cuts through the next comma, so for 10,0,0,5,19,137 four passes leave
                // 19,137.
                for (int i = 0; i < 4; i++) {
                    responseStr = responseStr.substring(responseStr.indexOf(',') + 1, responseStr.length());
                }
            }
            // The port is high * 256 + low, so 19,137 gives 19 * 256 + 137 = 5001.
            port = Integer.parseInt(responseStr.substring(0, responseStr.indexOf(',')))*256
                    + Integer.parseInt(responseStr.substring(responseStr.indexOf(',') + 1, responseStr.length()));

        } else {
            // The extended reply carries only a port, so the host is always the control
            // connection's peer.
            host = socket.getInetAddress().getHostAddress();
            port = Integer.parseInt(parseExtendedPort(responseStr));
        }

        // The first host argument is the address connected to, and the second is the fallback
        // tried after an IOException. Once an earlier fallback has set serverHost,
        // ftps.getHostname() goes first and the reply host becomes the fallback; otherwise the
        // reply host goes first.
        if (serverHost != null){
            if (proxyHost == null) {
                // Proxy settings are passed only when a proxy host was configured.
                dataConnector = new PassiveConnector(this, ftps.getHostname(), host, port, ftps.getTimeout(), useSsl, connectBeforeCommand);
            } else {
                dataConnector = new PassiveConnector(this, ftps.getHostname(), host, port, ftps.getTimeout(), useSsl, connectBeforeCommand, proxyHost, proxyPort, proxyUserId, proxyPassword, proxyType);
            }
        } else {
            if (proxyHost == null) {            
                dataConnector = new PassiveConnector(this, host, ftps.getHostname(), port, ftps.getTimeout(), useSsl, connectBeforeCommand);
            } else {
                dataConnector = new PassiveConnector(this, host, ftps.getHostname(), port, ftps.getTimeout(), useSsl, connectBeforeCommand, proxyHost, proxyPort, proxyUserId, proxyPassword, proxyType);
            }
        }

    }

    public void transferMode(String mode) throws FtpException {
        Assert.notNull(mode);
        sendRequest(strings[23] + mode);
    }

    public void representationType(String code) throws FtpException {
        Assert.notNull(code);
        sendRequest(strings[16] + code);
    }

    public void fileStructure(char code) throws FtpException {
        sendRequest(strings[42] + code);
    }

    public void allocate(int pages) throws FtpException {
        sendRequest(strings[6] + pages);
    }

    public void allocate(int pages, int recordSize) throws FtpException {
        sendRequest(strings[6] + pages + strings[30] + recordSize);
    }

    public void restart(String offset) throws FtpException {
        sendRequest(strings[62] + offset);
    }

    /**
     * Sends the transfer command through the current data connector and returns the opened data
     * socket. A null path fails the assertion with strings[25].
     */
    public synchronized Socket retrieve(String pathName) throws FtpException {
        Assert.notNull(pathName, strings[25]);
        return dataConnector.openConnection(strings[24] + pathName);
    }

    public synchronized Socket store(String pathName) throws FtpException {
        Assert.notNull(pathName, strings[25]);
        return dataConnector.openConnection(strings[29] + pathName);
    }

    /**
     * A null path sends the command at strings[13] alone, without any argument.
     */
    public synchronized Socket storeUnique(String pathName) throws FtpException {
        if (pathName != null) {
            return dataConnector.openConnection(strings[12] + pathName);
        } else {
            return dataConnector.openConnection(strings[13]);
        }
    }

    public synchronized Socket append(String pathName) throws FtpException {
        return dataConnector.openConnection(strings[32] + pathName);
    }

    /**
     * Sends two requests in order. If the first reply is negative, sendRequest throws and the
     * second is never sent.
     */
    public synchronized void rename(String origin, String destination) throws FtpException {
        Assert.notNull(origin);
        Assert.notNull(destination);
        sendRequest(strings[54] + origin);
        sendRequest(strings[53] + destination);
    }

    public void abort() throws FtpException {
        sendRequest(strings[61]);
    }

    public void delete(String pathName) throws FtpException {
        Assert.notNull(pathName);
        sendRequest(strings[34] + pathName);
    }

    public void removeDirectory(String path) throws FtpException {
        Assert.notNull(path);
        sendRequest(strings[4] + path);
    }

    public void makeDirectory(String path) throws FtpException {
        Assert.notNull(path);
        sendRequest(strings[55] + path);
    }

    /**
     * Returns only the message of the reply.
     */
    public String printWorkingDirectory() throws FtpException {
        return sendRequest(strings[28]).getMessage();
    }

    /**
     * The path is appended after a space only when it is non-empty; an empty path sends the bare
     * command.
     */
    public synchronized Socket list(String pathName) throws FtpException {
        Assert.notNull(pathName);
        String command = strings[0];
        command += (pathName != null && pathName.length() > 0) ? " " + pathName : "";
        return dataConnector.openConnection(command);
    }

    /**
     * Follows the same rule as list. A null path fails in Assert before the length check is
     * reached.
     */
    public synchronized Socket nameList(String pathName) throws FtpException {
        Assert.notNull(pathName);
        String command = strings[57];
        command += (pathName.length() > 0) ? " " + pathName : "";
        return dataConnector.openConnection(command);
    }

    public String siteParameters() throws FtpException {
        return sendRequest(strings[44]).getMessage();
    }

    public String system() throws FtpException {
        return sendRequest(strings[26]).getMessage();
    }

    public String status(String path) throws FtpException {
        return sendRequest(strings[21] + path).getMessage();
    }

    public String help(String string) throws FtpException {
        return sendRequest(strings[9] + string).getMessage();
    }

    public Response noop() throws FtpException {
        return sendRequest(strings[3]);
    }

    /**
     * Sends the command, keeps the current socket as plainSocket and layers SSL over it. autoClose
     * is false here, so closing the SSL layer leaves the plain socket open, which clear relies on
     * to fall back. The handshake happens when the verifier requests the session, or otherwise on
     * first use of the socket.
     */
    public synchronized void authorize(String mechanism) throws FtpException {
        sendRequest(strings[15] + mechanism);
        plainSocket = socket;

        socket = wrapWithSsl(socket, false);
    }

    /**
     * Finds the port text by searching the message for marker strings and cutting from one
     * position past the start marker up to the end position, then returns the first token. A
     * message with neither marker throws strings[22].
     */
    private String parseExtendedPort(String response) throws FtpException {
        int start = 0;
        int end = 0;

        if (response.indexOf("") != -1) {
            start = response.indexOf("");
            end = response.indexOf("");
        } else if (response.indexOf("") != -1) {
            start = response.indexOf("");
            end = response.length();
        } else {
            throw new FtpException(strings[22]);
        }

        // start + 1 skips the marker character itself.
        String portStr = response.substring(start + 1, end);

        StringTokenizer tokenizer = new StringTokenizer(portStr.substring(0,portStr.length()), "");

        return tokenizer.nextToken();
    }

    /**
     * Layers an SSLSocket over an already connected socket, reusing its remote host name and port.
     * The boolean is passed to createSocket as autoClose, so it decides whether closing the SSL
     * socket also closes the wrapped one; the socket is put in client mode either way.
     */
    private Socket wrapWithSsl(Socket socket, boolean clientMode) throws FtpException {
        SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
        SSLSocket sslSocket;
        String hostName = socket.getInetAddress().getHostName();
        int port = socket.getPort();

        try {
            sslSocket = (SSLSocket)
                    sslSocketFactory.createSocket(socket, hostName, port, clientMode);
            sslSocket.setUseClientMode(true);
            // verify is called only while the verifier reports that it is not yet authorized.
            // Requesting the session performs the handshake if none has happened yet.
            if(certificateVerifier != null && !certificateVerifier.authorized()){
               certificateVerifier.verify(sslSocket.getSession());
            }

            // A null array keeps the factory's default cipher suites.
            if(cipherSuites != null){
                sslSocket.setEnabledCipherSuites(cipherSuites);
            }
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
        return sslSocket;
    }

    /**
     * Sends the command at strings[27], then drops SSL from the control connection through
     * shutdownSsl. A negative reply throws before any socket changes.
     */
    public void clear() throws FtpException {
        sendRequest(strings[27]);
        shutdownSsl();
    }

    /**
     * With shutdownCCC set, the SSL socket is closed; because authorize wrapped it with autoClose
     * false, the plain socket underneath stays open. If plainSocket exists, the SSL socket is
     * saved and socket points at the plain one again.
     */
    private void shutdownSsl() throws FtpException {
        if (shutdownCCC) {
            if (socket instanceof SSLSocket) {
                try {
                    socket.close();
                } catch (Exception e) {
                    throw new FtpException(e.getMessage());
                }
            }
        }

        if (plainSocket != null) {
            try {
                saveSslSocket();
                socket = plainSocket;
            } catch (Exception e) {
                throw new FtpException(e.getMessage(), e);
            }
        }
    }

    private void saveSslSocket() {
        if (socket instanceof SSLSocket) {
            sslSocket = socket;
        }
    }

    /**
     * A negative reply whose message starts with strings[20] is tolerated; any other failure is
     * rethrown.
     */
    public void bufferSize() throws FtpException {
        try {
            sendRequest(strings[19]);
        } catch (FtpException e) {
            if (!e.getMessage().startsWith(strings[20])) {
                throw e;
            }
        }
    }

    /**
     * useSsl becomes true only for DATA_PRIVATE. The current connector keeps the value it was
     * built with, so the change takes effect at the next passive or dataPort call.
     */
    public synchronized void protectionLevel(char code) throws FtpException {
        sendRequest(strings[2] + code);
        useSsl = (code == DATA_PRIVATE);
    }

    /**
     * Applied to the control socket and to every data socket, so reads on each of them fail after
     * ftps.getTimeout() milliseconds.
     */
    private void setDataTimeout(Socket socket) throws FtpException {
        try {
            socket.setSoTimeout(ftps.getTimeout());
        } catch (Exception ex) {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    /**
     * Common shape of the passive and active data paths. openConnection sends the given command
     * over the control connection and returns the connected data socket; close releases whatever
     * the connector holds.
     */
    private interface DataConnector {
        Socket openConnection(String command) throws FtpException;
        void close();
    }

    /**
     * Connects out to the address the server reported. As an inner class it reads sendBufferSize,
     * receiveBufferSize and logger from the enclosing client, and calls its sendCommand,
     * readResponse and wrapWithSsl.
     */
    private class PassiveConnector implements DataConnector {

        /**
         * Log texts used when the first connect fails, decoded by this class's own xorDecode.
         */
        private static final String[] strings =
        {xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
        };

        private ConnectionParameters connectionParameters;
        private final boolean useSsl;
        private String serverHost;
        private FtpsClient ftpsClient;
        private boolean connectBeforeCommand = false;

        /**
         * localFtpsHost is the address the data socket connects to. host is kept as serverHost and
         * is used only as the fallback.
         */
        public PassiveConnector(FtpsClient ftpsClient, String localFtpsHost, String host, int port, int timeout, boolean useSsl, boolean connectBeforeCommand) {
            this.ftpsClient = ftpsClient;
            this.connectionParameters = new ConnectionParameters(localFtpsHost, port, timeout);
            this.useSsl = useSsl;
            this.serverHost = host;
            this.connectBeforeCommand = connectBeforeCommand;
        }

        public PassiveConnector(FtpsClient ftpsClient, String localFtpsHost, String host, int port, int timeout, boolean useSsl, boolean connectBeforeCommand,
                String proxyHost, int proxyPort, String proxyUserId, String proxyPassword, String proxyType) {
            this.ftpsClient = ftpsClient;
            this.connectionParameters = new ConnectionParameters(localFtpsHost, port, timeout, proxyHost, proxyPort, proxyUserId, proxyPassword, proxyType);
            this.useSsl = useSsl;
            this.serverHost = host;
            this.connectBeforeCommand = connectBeforeCommand;
        }

        /**
         * By default the command goes out before the data socket connects; with
         * connectBeforeCommand the socket is connected and SSL-negotiated first. The finally block
         * reads a reply in every case, even after a failure. If that read throws, its exception
         * replaces the one from the try.
         */
        public Socket openConnection(String command) throws FtpException {
            try {
                if(!connectBeforeCommand){
                    sendCommand(command);
                }

                Socket dataSocket = createDataSocket();
                if (useSsl) {
                    // Data sockets get autoClose true and an explicit handshake, so an SSL failure
                    // shows up here rather than on the first read.
                    dataSocket = wrapWithSsl(dataSocket, true);
                    ((SSLSocket) dataSocket).startHandshake();
                }
                setDataTimeout(dataSocket);

                if(connectBeforeCommand){
                    sendCommand(command);
                }

                return dataSocket;
            } catch (Exception e) {
                throw new FtpException(e.getMessage(), e);
            } finally {
                readResponse();
            }
        }

        /**
         * Applies the buffer sizes to the parameters and connects. On IOException, if the host
         * differs from serverHost, it logs the switch and records serverHost on the client so the
         * next passive call puts the other host first. It then retries once to serverHost with the
         * same port and timeout, using the three-argument constructor that takes no proxy
         * arguments. If the hosts are equal, strings[1] plus the host is thrown.
         */
        private Socket createDataSocket() throws FtpException {
            try{
                connectionParameters.setSendBuffer(sendBufferSize);
                connectionParameters.setReceiveBuffer(receiveBufferSize);
                return connectionParameters.createSocket();
            }catch (IOException e){
                if (!connectionParameters.getHost().equals(serverHost)) {
                    logger.fine(strings[1] + connectionParameters.getHost() + strings[0] + serverHost);

                    ftpsClient.serverHost = serverHost;
                    try {
                        connectionParameters = new ConnectionParameters(serverHost, connectionParameters.getPort(), connectionParameters.getConnectionTimeout());
                        connectionParameters.setSendBuffer(sendBufferSize);
                        connectionParameters.setReceiveBuffer(receiveBufferSize);
                        return connectionParameters.createSocket();
                    } catch (Exception ex2) {
                        // The retry's message is reported, but the first IOException stays the
                        // cause.
                        throw new FtpException(ex2.getMessage(), e);
                    }
                } else {
                    throw new FtpException(strings[1] + connectionParameters.getHost(), e);
                }
            }
        }

        /**
         * Holds no listening socket, so there is nothing to release; returned data sockets belong
         * to the caller.
         */
        public void close() {

        }

		/**
		 * Lets the enclosing client change the connect order on an existing connector.
		 */
		public void setConnectBeforeCommand(boolean connectBeforeCommand){
            this.connectBeforeCommand = connectBeforeCommand;
        }

		public boolean getConnectBeforeCommand(){
            return connectBeforeCommand;
        }

        /**
         * Turns a literal into the char array that xorDecode works on. A single-character literal
         * first gets an extra XOR with 'J'.
         */
        private static char[] toXorChars(String raw) {
            char[] chars = raw.toCharArray();

            if (chars.length == 1)
                chars[0] ^= 'J';

            return chars;
        }

        /**
         * XORs each char with a repeating five-char key, so index 7 uses key[2] because 7 % 5 = 2.
         * The array is changed in place, and the resulting string is interned.
         */
        private static String xorDecode(char[] chars) {
            
            final char[] key = { '\\', '?', '\1', '\30', 'J' };

            for (int i=0,n=chars.length; n>i; i++) 
                chars[i] ^= key[i % key.length];

            return new String(chars).intern();
        }
    }

    /**
     * Runs InetAddress.getByName on a separate thread so that passive can stop waiting after its
     * timeout. On success hostAddress holds the textual address and lookupDone is true. On failure
     * lookupDone stays false and hostAddress keeps the original text.
     */
    private class AsyncReverseDNSLookup extends Thread
    {
        private String hostAddress = null;
        private boolean lookupDone = false;

        public AsyncReverseDNSLookup(String originalAddress)
        {
            this.hostAddress = originalAddress;
        }

        public void run()
        {
            boolean exception = false;
            try
            {
                hostAddress = InetAddress.getByName(hostAddress).getHostAddress();
            }

            catch (Exception e)
            {
                exception = true;
                lookupDone = false;
                return;
            }
            finally
            {
                // The exception flag lets the finally block mark success only when no exception
                // was caught.
                if (exception == false)
                    lookupDone = true;
            }

        }
    }

    /**
     * Listens for the server to connect back. The listener is bound at construction so its port
     * can be announced before any transfer command is sent.
     */
    private class ActiveConnector implements DataConnector {

        private final ServerSocket serverSocket;

        /**
         * The SSL listener is put in client mode, so the sockets it accepts act as the TLS client
         * during the handshake. Any bind failure becomes FtpException.
         */
        public ActiveConnector(int beginPort, int endPort,boolean useSsl, SSLContext context) throws FtpException {
            try {
                if(!useSsl) {
                    serverSocket = ServerSocketUtil.createServerSocket(beginPort, endPort);
                } else {
                    serverSocket = ServerSocketUtil.createServerSocket(context.getServerSocketFactory(), beginPort, endPort);
                    ((SSLServerSocket)serverSocket).setUseClientMode(true);
                }
                setServerTimeout();
            } catch (Exception ex) {
                throw new FtpException(ex.getMessage(), ex);
            }
        }

        /**
         * Limits how long accept waits for the server to connect.
         */
        private void setServerTimeout() throws FtpException {
            try {
                serverSocket.setSoTimeout(ftps.getTimeout());
            } catch (Exception ex) {
                throw new FtpException(ex.getMessage(), ex);
            }
        }

        /**
         * The command must go out first, because the server connects back only after receiving it;
         * accept then waits up to the timeout. The finally block reads a reply whether or not
         * accept succeeded.
         */
        public Socket openConnection(String command) throws FtpException {

            sendCommand(command);

            try {
                try {
                    Socket dataSocket = serverSocket.accept();
                    // Accepted SSL sockets are handshaken immediately, so negotiation errors
                    // surface here.
                    if (dataSocket instanceof SSLSocket) {
                        ((SSLSocket) dataSocket).startHandshake();
                    }
                    return dataSocket;
                } catch (Exception ex) {
                    throw new FtpException(ex.getMessage(), ex);
                }
            } finally {
                readResponse();
            }
        }

        /**
         * The port announced in the active-mode command data.
         */
        public int getLocalPort() {
            return serverSocket.getLocalPort();
        }

        /**
         * Closing the listener is best effort; any error is ignored.
         */
        public void close() {
            try {
                serverSocket.close();
            } catch (Exception ignored) {
            }
        }
    }

    public void setSendBufferSize(int bufferSize){
        sendBufferSize = bufferSize;
    }

    public void setReceiveBufferSize(int bufferSize){
        receiveBufferSize = bufferSize;
    }

    /**
     * Follows the same pattern as list. The path must not be null, since its length is read.
     */
    public Socket mlsd(String pathName) throws FtpException {
        String command = strings[31];
        command += (pathName.length() > 0) ? " " + pathName : "";
        return dataConnector.openConnection(command);
    }

    public FtpsCertificateVerifier getFtpsCertificateVerifier() {
        return certificateVerifier;
    }

    /**
     * wrapWithSsl consults this verifier for every later SSL layer; null turns the check off.
     */
    public void setFtpsCertificateVerifier(FtpsCertificateVerifier certificateVerifier) {
        this.certificateVerifier = certificateVerifier;
    }

    /**
     * Pairs the host text used for IPv6 detection with the full argument sent after the command
     * prefix.
     */
    private class ActiveModeData {
        private String hostname = null;
        private String commandData = null;

        public ActiveModeData(String hostname,  String commandData) {
            this.hostname = hostname;
            this.commandData = commandData;
        }

        public String getHostname() {
            return hostname;
        }

        public String getCommandData() {
            return commandData;
        }

        /**
         * Reports whether the command data starts with the tested prefix; sendActiveCommand
         * requires this before it uses EPRT.
         */
        public boolean isEPRTRequired() {

            if (getCommandData().startsWith("")) {
                return true;
            }

            return false;
        }
    }

    /**
     * Works like PassiveConnector's helper, but a single-character literal is XORed with '\20' and
     * the decoding below uses a different key.
     */
    private static char[] toXorChars(String raw) {
        char[] chars = raw.toCharArray();

        if (chars.length == 1)
            chars[0] ^= '\20';

        return chars;
    }

    /**
     * Decodes in place with a repeating five-char key, where char i uses key[i % 5], and interns
     * the result.
     */
    private static String xorDecode(char[] chars) {

        final char[] key = {'6', '$', '\27', '5', '\20'};

        for (int i=0,n=chars.length; n>i; i++) 
            chars[i] ^= key[i % key.length];

        return new String(chars).intern();
    }

    /**
     * Table of command prefixes, log texts and error messages indexed throughout the class. It is
     * built when the class loads, before any instance exists, so instance field initializers such
     * as proxyType can read it.
     */
    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

}
