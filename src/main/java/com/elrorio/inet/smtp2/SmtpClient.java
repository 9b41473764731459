/*
 * Runs an SMTP-style mail conversation over a socket, opened directly or through a proxy by
 * TimedSocket. connect must come first: it sets the shared writer, reader and socket, reads the
 * server greeting and sends a greeting command with a local name; authenticate, sendCommand and
 * sendMessage then use those streams, and disconnect closes and clears them. Every exchange is a
 * line written by writeLine followed by readResponse, which collects reply lines and raises
 * SmtpException on error replies. Registered listeners hear about connection, disconnection, each
 * written line and each reply. Command texts and messages come from stringTable, filled once by
 * the static initializer.
 */
package com.elrorio.inet.smtp2;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.inet.email.EmailAddressList;
import com.elrorio.inet.email.EmailMessage;
import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.LicenseValidator;
import com.elrorio.util.event.AbstractEvent;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Socket, streams, listeners and debug stream are transient, so a serialized instance carries only
 * settings (host, port, timeouts, greeting name, proxy settings, address overrides) and no open
 * connection.
 */
public class SmtpClient implements Serializable {
    protected transient BufferedOutputStream writer;
    protected transient BufferedReader reader;
    protected transient Socket socket;
    protected String host = "";
    protected String heloName;
    /**
     * Holds SmtpListener objects; changed only while holding this instance's lock, and the fire
     * methods copy it under that lock before notifying.
     */
    protected transient Vector listeners;
    protected boolean debug;
    /**
     * Read timeout is handed to Socket.setSoTimeout in milliseconds; a value of zero or less
     * leaves the socket's default. The connect timeout is passed to TimedSocket unchanged.
     */
    protected int connectTimeout;
    protected int port;
    protected int readTimeout;
    protected int timeout;
    private transient PrintStream debugStream;
    /**
     * Only sendMessageAs assigns these overrides, and they stay in effect for every later
     * sendMessage on this instance.
     */
    private String fromOverride;
    private String toOverride;
    private static final int defaultProxyPort = 1080;
    private static final String defaultProxyType;
    private String proxyHost;
    private int proxyPort;
    private String proxyUser;
    private String proxyPassword;
    private String proxyType;
    public static final int AUTH_LOGIN = 0;
    public static final int AUTH_CRAM_MD5 = 1;
    // Flow control flag; when non-zero, loops stop after their first pass
    public static int controlFlag;
    /**
     * Texts referenced by index; entry 1 is appended after every written line and after every
     * collected reply line.
     */
    private static final String[] stringTable;

    static {
        // Each entry passes through decodeChars and then decodeString; defaultProxyType is
        // produced the same way.
        String[] strings = new String[28];
        defaultProxyType = decodeString(decodeChars(""));
        strings[0] = decodeString(decodeChars(""));
        strings[1] = decodeString(decodeChars(""));
        strings[2] = decodeString(decodeChars(""));
        strings[3] = decodeString(decodeChars(""));
        strings[4] = decodeString(decodeChars(""));
        strings[5] = decodeString(decodeChars(""));
        strings[6] = decodeString(decodeChars(""));
        strings[7] = decodeString(decodeChars(""));
        strings[8] = decodeString(decodeChars(""));
        strings[9] = decodeString(decodeChars(""));
        strings[10] = decodeString(decodeChars(""));
        strings[11] = decodeString(decodeChars(""));
        strings[12] = decodeString(decodeChars(""));
        strings[13] = decodeString(decodeChars(""));
        strings[14] = decodeString(decodeChars(""));
        strings[15] = decodeString(decodeChars(""));
        strings[16] = decodeString(decodeChars(""));
        strings[17] = decodeString(decodeChars(""));
        strings[18] = decodeString(decodeChars(""));
        strings[19] = decodeString(decodeChars(""));
        strings[20] = decodeString(decodeChars(""));
        strings[21] = decodeString(decodeChars(""));
        strings[22] = decodeString(decodeChars(""));
        strings[23] = decodeString(decodeChars(""));
        strings[24] = decodeString(decodeChars(""));
        strings[25] = decodeString(decodeChars(""));
        strings[26] = decodeString(decodeChars(""));
        strings[27] = decodeString(decodeChars(""));
        stringTable = strings;
    }

    /**
     * Sets defaults of 30000 ms for all timeouts, port 25 and debug output to System.out, then
     * asks LicenseValidator; an invalid result throws RuntimeException with its report, so no
     * instance is returned.
     */
    public SmtpClient() {
        int flag = controlFlag;
        listeners = new Vector();
        connectTimeout = 30000;
        port = 25;
        readTimeout = 30000;
        timeout = 30000;
        debugStream = System.out;
        proxyPort = defaultProxyPort;
        proxyType = defaultProxyType;
        LicenseValidator validator = new LicenseValidator();
        if (!validator.isValid())
            throw new RuntimeException(validator.getFailureReport());
        if (AbstractEvent.flipped) {
            flag++;
            controlFlag = flag;
        }
    }

    /**
     * Delegates to the no-argument constructor first so the defaults and validation run before the
     * host is set.
     */
    public SmtpClient(String host_name) {
        this();
        host = host_name;
    }

    public void setConnectTimeout(int timeout) {
        connectTimeout = timeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * A null writer answers false with no I/O. Otherwise the command in stringTable[24] makes a
     * real round trip: a reply beginning with stringTable[22] or [21] means not connected, and an
     * SmtpException counts as connected only when its message begins with stringTable[23]. The
     * streams are not cleared here either way.
     */
    public boolean isConnected() {
        if (writer != null) {
            boolean connected = true;
            try {
                String response = sendCommand(stringTable[24]);
                if (response.startsWith(stringTable[22]) || response.startsWith(stringTable[21]))
                    connected = false;
            } catch (SmtpException e) {
                if (!e.getMessage().startsWith(stringTable[23]))
                    connected = false;
            }
            return connected;
        } else {
            return false;
        }
    }

    public void setDebug(boolean state) {
        debug = state;
    }

    public boolean getDebug() {
        return debug;
    }

    public void setDebugStream(PrintStream ps) {
        debugStream = ps;
    }

    public PrintStream getDebugStream() {
        return debugStream;
    }

    public void setHeloName(String helo) {
        heloName = helo;
    }

    public void setHost(String host_name) {
        // Locks on this so the host cannot change while connect, which reads it under the same
        // lock, is running.
        synchronized (this) {
            host = host_name;
        }
    }

    public String getHost() {
        return host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    public void setReadTimeout(int timeout) {
        readTimeout = timeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    /**
     * Sets both specific timeouts as well; later calls to setConnectTimeout or setReadTimeout
     * override one of them individually.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
        setConnectTimeout(timeout);
        setReadTimeout(timeout);
    }

    public int getTimeout() {
        return timeout;
    }

    public void setProxyCredentials(String user, String password) {
        proxyUser = user;
        proxyPassword = password;
    }

    public void setProxy(String host, int port) {
        proxyHost = host;
        proxyPort = port;
    }

    public void setProxyType(String type) {
        proxyType = type;
    }

    /**
     * With proxyHost back to null, the next connect opens a direct socket.
     */
    public void clearProxy() {
        setProxyCredentials(null, null);
        setProxy(null, defaultProxyPort);
        setProxyType(defaultProxyType);
    }

    public synchronized void addListener(SmtpListener listener) {
        listeners.addElement(listener);
    }

    public void connect() throws SmtpException {
        synchronized (this) {
            try {
                // Without a proxy host the socket goes straight to host:port; with one,
                // TimedSocket also receives the proxy port, credentials and type.
                if (proxyHost == null)
                    socket = TimedSocket.getSocket(host, port, connectTimeout);
                if (proxyHost != null || controlFlag != 0)
                    socket = TimedSocket.getSocket(host, port, connectTimeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
                if (readTimeout > 0)
                    socket.setSoTimeout(readTimeout);
                // Replies are decoded with the charset named by stringTable[10], while writeLine
                // encodes outgoing text with the platform default.
                reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), stringTable[10]));
                writer = new BufferedOutputStream(socket.getOutputStream());
                fireConnected(host);
                // Reads the greeting before anything is sent; an error greeting raises
                // SmtpException, which leaves connect without being wrapped.
                readResponse();
                String localhost = null;
                // Greeting name order: a non-blank heloName, else the local host name, else
                // stringTable[9] when that lookup fails.
                if (heloName != null && heloName.trim().length() > 0)
                    localhost = heloName;
                else
                    try {
                        localhost = InetAddress.getLocalHost().getHostName();
                    } catch (UnknownHostException e) {
                        localhost = stringTable[9];
                    }
                // Any failure of the first greeting command, including an error reply turned into
                // SmtpException by readResponse, triggers one retry with the command in
                // stringTable[7].
                try {
                    writeLine(writer, stringTable[8] + localhost);
                    readResponse();
                } catch (Exception e) {
                    writeLine(writer, stringTable[7] + localhost);
                    readResponse();
                }
            } catch (IOException e) {
                // Only IOException is wrapped, with stringTable[6] as a prefix to its message.
                throw new SmtpException(stringTable[6] + e.getMessage(), e);
            }
        }
    }

    /**
     * Does nothing on the wire when there is no writer, yet listeners are still told of a
     * disconnect. If the closing reply raises SmtpException, the streams stay set and listeners
     * are not notified.
     */
    public void disconnect() throws SmtpException {
        synchronized (this) {
            try {
                if (writer != null) {
                    writeLine(writer, stringTable[25]);
                    readResponse();
                    // Fields are nulled after closing so isConnected reports false and a later
                    // connect starts fresh.
                    writer.close();
                    reader.close();
                    socket.close();
                    writer = null;
                    reader = null;
                    socket = null;
                }
            } catch (IOException e) {
                throw new SmtpException(stringTable[26], e);
            }
        }
        fireDisconnected(host);
    }

    /**
     * Returns the whole reply, every line followed by stringTable[1]; any exception from the write
     * or read is rewrapped as SmtpException with the same message.
     */
    public String sendCommand(String command) throws SmtpException {
        String response = null;
        synchronized (this) {
            try {
                writeLine(writer, command);
                response = readResponse();
            } catch (Exception e) {
                throw new SmtpException(e.getMessage(), e);
            }
        }
        return response;
    }

    /**
     * A mechanism value other than AUTH_LOGIN or AUTH_CRAM_MD5 sends nothing and raises no error.
     */
    public void authenticate(String user, String password, int mechanism) throws SmtpException {
        if (mechanism == AUTH_LOGIN)
            authLogin(user, password);
        if (mechanism == AUTH_CRAM_MD5)
            authCramMd5(user, password);
    }

    public void login(String user, String password) throws SmtpException {
        authenticate(user, password, AUTH_LOGIN);
    }

    public synchronized void removeListener(SmtpListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Builds a message from plain strings and sends it through sendMessage, so any address
     * overrides still in effect apply here too.
     */
    public void sendMail(String from, String to, String subject, String message) throws SmtpException, MimeException {
        EmailMessage email = new EmailMessage();
        email.setFrom(from);
        email.setTo(to);
        email.setSubject(subject);
        email.setBody(message);
        sendMessage(email);
    }

    /**
     * Only the envelope addresses change; message.getMessage() is written unchanged, so its From
     * and To headers stay as built.
     */
    public void sendMessageAs(EmailMessage message, String from, String to) throws SmtpException {
        fromOverride = from;
        toOverride = to;
        sendMessage(message);
    }

    /**
     * Header checks happen before any I/O: no From header fails with stringTable[12] even when
     * fromOverride is set, and having none of To, Cc and Bcc fails with stringTable[19].
     */
    public void sendMessage(EmailMessage message) throws SmtpException {
        boolean singleIteration = controlFlag != 0;
        synchronized (this) {
            MimeHeader fromHeader = message.getHeader(stringTable[17]);
            MimeHeader toHeader = message.getHeader(stringTable[15]);
            MimeHeader ccHeader = message.getHeader(stringTable[16]);
            MimeHeader bccHeader = message.getHeader(stringTable[14]);
            if (fromHeader == null)
                throw new SmtpException(stringTable[12]);
            if (toHeader == null && ccHeader == null && bccHeader == null)
                throw new SmtpException(stringTable[19]);
            try {
                Enumeration e = null;
                EmailAddress ea = null;
                // Only the first address of the sender list is used; an empty list sends no sender
                // command at all.
                e = (fromOverride != null ? new EmailAddressList(fromOverride) : new EmailAddressList(fromHeader.getValue())).getEmailAddresses();
                if (e.hasMoreElements()) {
                    ea = (EmailAddress) e.nextElement();
                    writeLine(writer, stringTable[13] + ea.getEmail() + "");
                    readResponse();
                }
                // toOverride replaces only the To list; Cc and Bcc recipients still come from the
                // headers, and an address present in several lists is sent once per list.
                e = (toOverride != null ? new EmailAddressList(toOverride) : new EmailAddressList(toHeader == null ? "" : toHeader.getValue())).getEmailAddresses();
                while (e.hasMoreElements()) {
                    ea = (EmailAddress) e.nextElement();
                    writeLine(writer, stringTable[11] + ea.getEmail() + "");
                    readResponse();
                    if (singleIteration) {
                        AbstractEvent.flipped = !AbstractEvent.flipped;
                        break;
                    }
                }
                if (ccHeader != null) {
                    e = (new EmailAddressList(ccHeader.getValue())).getEmailAddresses();
                    while (e.hasMoreElements()) {
                        ea = (EmailAddress) e.nextElement();
                        writeLine(writer, stringTable[11] + ea.getEmail() + "");
                        readResponse();
                        if (singleIteration) {
                            break;
                        }
                    }
                }
                if (bccHeader != null) {
                    e = (new EmailAddressList(bccHeader.getValue())).getEmailAddresses();
                    while (e.hasMoreElements()) {
                        ea = (EmailAddress) e.nextElement();
                        writeLine(writer, stringTable[11] + ea.getEmail() + "");
                        readResponse();
                        if (singleIteration) {
                            break;
                        }
                    }
                }
                // After the recipients, the command in stringTable[20] opens the body, which is
                // written dot-stuffed and closed by the stringTable[18] line, whose reply ends the
                // exchange.
                writeLine(writer, stringTable[20]);
                readResponse();
                byte[] stuffedMsg = dotStuff(message.getMessage());
                writeBytes(writer, stuffedMsg);
                writeLine(writer, stringTable[18]);
                readResponse();
            } catch (Exception e) {
                throw new SmtpException(e.getMessage(), e);
            }
        }
    }

    /**
     * Copies the listener list under the lock and notifies outside it, so a listener may add or
     * remove listeners without affecting the current round or holding the monitor.
     */
    protected void fireCommandSent(String msg) {
        int i = 0;
        boolean singleIteration = controlFlag != 0;
        Vector v = new Vector();
        CommandSentEvent e = new CommandSentEvent(this, msg);
        synchronized (this) {
            v = (Vector) listeners.clone();
        }
        for (i = 0; i < v.size(); i++) {
            SmtpListener listener = (SmtpListener) v.elementAt(i);
            listener.commandSent(e);
            if (singleIteration) {
                break;
            }
        }
    }

    /**
     * Same copy-then-notify pattern, run by connect before the greeting is read.
     */
    protected void fireConnected(String host_name) {
        int i = 0;
        boolean singleIteration = controlFlag != 0;
        Vector v = new Vector();
        ConnectEvent e = new ConnectEvent(this, host_name);
        synchronized (this) {
            v = (Vector) listeners.clone();
        }
        for (i = 0; i < v.size(); i++) {
            SmtpListener listener = (SmtpListener) v.elementAt(i);
            listener.connected(e);
            if (singleIteration) {
                break;
            }
        }
    }

    /**
     * Called by disconnect after its lock is released.
     */
    protected void fireDisconnected(String host_name) {
        int i = 0;
        boolean singleIteration = controlFlag != 0;
        Vector v = new Vector();
        DisconnectEvent e = new DisconnectEvent(this, host_name);
        synchronized (this) {
            v = (Vector) listeners.clone();
        }
        for (i = 0; i < v.size(); i++) {
            SmtpListener listener = (SmtpListener) v.elementAt(i);
            listener.disconnected(e);
            if (singleIteration) {
                break;
            }
        }
    }

    /**
     * Receives the full multi-line reply text that readResponse returns.
     */
    protected void fireResponseReceived(String data) {
        int i = 0;
        boolean singleIteration = controlFlag != 0;
        Vector v = new Vector();
        ResponseReceivedEvent e = new ResponseReceivedEvent(this, data);
        synchronized (this) {
            v = (Vector) listeners.clone();
        }
        for (i = 0; i < v.size(); i++) {
            SmtpListener listener = (SmtpListener) v.elementAt(i);
            listener.responseReceived(e);
            if (singleIteration) {
                break;
            }
        }
    }

    /**
     * Each reply line is logged, appended with stringTable[1] and checked: a first character that
     * is not a digit, such as 'H' in "Hello", fails Integer.parseInt and raises SmtpException
     * prefixed by stringTable[2]. A null line (stream closed) stops reading and returns what was
     * collected.
     */
    protected String readResponse() throws IOException, SmtpException {
        boolean singleIteration = controlFlag != 0;
        String response = null;
        StringBuffer data = new StringBuffer();
        do {
            response = reader.readLine();
            if (response == null)
                break;
            debugLog(response);
            data.append(response);
            data.append(stringTable[1]);
            try {
                Integer.parseInt(response.substring(0, 1));
            } catch (NumberFormatException e_number) {
                throw new SmtpException(stringTable[2] + response);
            }
            if (response.startsWith(""))
                throw new SmtpException(response);
            // Lines beginning with stringTable[0] are error replies and become SmtpException
            // carrying that line.
            if (response.startsWith(stringTable[0]))
                throw new SmtpException(response);
            // Continue reading while the line is part of a multi-line reply
            if (!response.substring(3, 4).equals("") || singleIteration)
                break;
        } while (true);
        fireResponseReceived(data.toString());
        return data.toString();
    }

    /**
     * Writes raw body bytes with no logging, listener event or added terminator; the terminator
     * line that follows is written separately by sendMessage.
     */
    protected void writeBytes(BufferedOutputStream writer, byte[] bytes) throws IOException {
        writer.write(bytes, 0, bytes.length);
        writer.flush();
    }

    /**
     * Logs the text without its terminator, encodes with the platform default charset and flushes
     * each line so the server has it before readResponse blocks; listeners get the line with the
     * terminator.
     */
    protected void writeLine(OutputStream writer, String text) throws IOException {
        debugLog(text);
        String line = text + stringTable[1];
        byte[] bytes = line.getBytes();
        writer.write(bytes, 0, bytes.length);
        writer.flush();
        fireCommandSent(line);
    }

    /**
     * Prints only while debug is on, to whatever stream setDebugStream last set.
     */
    private void debugLog(String message) {
        if (debug)
            debugStream.println(message);
    }

    // Doubles a '.' that follows a line break so it is not taken as the end of data
    private byte[] dotStuff(byte[] src) {
        boolean singleIteration = controlFlag != 0;
        int i = 0;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte previous = 0;
        for (i = 0; i < src.length; i++) {
            byte currentByte = src[i];
            // A '.' directly after CR or LF is written twice, so "a\r\n.b" becomes "a\r\n..b"; a
            // '.' anywhere else passes through once.
            if (currentByte == '.' && (previous == '\n' || previous == '\r')) {
                baos.write(currentByte);
                baos.write(currentByte);
                if (singleIteration)
                    baos.write(currentByte);
            } else
                baos.write(currentByte);
            previous = currentByte;
            if (singleIteration)
                break;
        }
        return baos.toByteArray();
    }

    /**
     * Sends stringTable[5], takes the second whitespace token of the reply as a Base64 challenge,
     * feeds the decoded challenge and the password to MD5, and answers with Base64 of user, a
     * space and the hash. Error replies raise SmtpException from readResponse unchanged; only
     * IOException is wrapped with stringTable[4].
     */
    private void authCramMd5(String user, String password) throws SmtpException {
        String response = null;
        String authCommand = stringTable[5];
        try {
            writeLine(writer, authCommand);
            fireCommandSent(authCommand);
            response = readResponse();
            StringTokenizer tok = new StringTokenizer(response);
            tok.nextToken();
            String b64Challenge = tok.nextToken();
            Base64 b64 = new Base64();
            byte[] challenge = b64.decode(b64Challenge.toCharArray());
            MD5 md5 = new MD5(new String(challenge), password);
            String cipherText = user + " " + md5.getHash();
            char[] encryptedChars = b64.encode(cipherText.getBytes());
            String encryptedMsg = new String(encryptedChars);
            writeLine(writer, encryptedMsg);
            response = readResponse();
        } catch (IOException e) {
            throw new SmtpException(stringTable[4], e);
        }
    }

    /**
     * Under the lock, sends stringTable[27], then the Base64 user name, then the Base64 password,
     * reading a reply after each. Replies are not inspected here, so a rejection surfaces only as
     * SmtpException from readResponse.
     */
    private void authLogin(String user, String password) throws SmtpException {
        synchronized (this) {
            try {
                writeLine(writer, stringTable[27]);
                String response = readResponse();
                Base64 b64 = new Base64();
                char[] encodedUsername = b64.encode(user.getBytes());
                String usernameString = new String(encodedUsername);
                writeLine(writer, usernameString);
                response = readResponse();
                char[] encodedPassword = b64.encode(password.getBytes());
                String pwordString = new String(encodedPassword);
                writeLine(writer, pwordString);
                response = readResponse();
            } catch (IOException e) {
                throw new SmtpException(stringTable[6] + e.getMessage(), e);
            }
        }
    }

    /**
     * Connects with debug output on to the host in stringTable[3] and disconnects, exercising only
     * the greeting and closing exchange.
     */
    public static void main(String args[]) throws Exception {
        SmtpClient client = new SmtpClient(stringTable[3]);
        client.setDebug(true);
        client.connect();
        client.disconnect();
    }

    /**
     * Only a one-character input gets an extra XOR with 0x1B; combined with decodeString's key 87
     * at position 0, that character is XORed with 76 overall (27 ^ 87).
     */
    private static char[] decodeChars(String chars) {
        char[] data = chars.toCharArray();
        if (data.length == 1)
            data[0] ^= 0x1B;
        return data;
    }

    // XORs each character with a five-value repeating key
    private static String decodeString(char[] cipherText) {
        for (int i = 0; i < cipherText.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 27;
                    break;
            }
            cipherText[i] = (char) (cipherText[i] ^ key);
        }
        // Interning makes equal table entries share one String instance.
        return new String(cipherText).intern();
    }
}
