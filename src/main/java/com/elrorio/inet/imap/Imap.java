package com.elrorio.inet.imap;

import com.elrorio.inet.email.EmailMessage;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.LicenseValidator;
import com.elrorio.util.event.AbstractEvent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The Imap class implements methods to communicate with an Imap server.
 */
public class Imap implements Serializable {

    /**
     * Used as the terminator on every command and as the delimiter set for StringTokenizer. The
     * tokenizer splits on each of these characters separately and drops empty tokens.
     */
    private static final String CRLF = decrypt(toXorChars("")); //$NON-NLS-1$
    private static final int DEFAULT_PROXY_PORT = 1080;
    /**
     * Restored by clearProxySettings together with DEFAULT_PROXY_PORT.
     */
    private static final String DEFAULT_PROXY_TYPE = decrypt(toXorChars("")); //$NON-NLS-1$

    public static final int AUTH_LOGIN = 0;
    public static final int AUTH_CRAM_MD5 = 1;
    /**
     * The FLAG_MODE_* values index FLAG_MODE_NAMES, so renumbering them changes the command store
     * builds.
     */
    public static final int FLAG_MODE_REPLACE = 0;
    public static final int FLAG_MODE_ADD = 1;
    public static final int FLAG_MODE_DELETE = 2;
    /**
     * The FLAG_* values index FLAG_NAMES in the same order.
     */
    public static final int FLAG_SEEN = 0;
    public static final int FLAG_ANSWERED = 1;
    public static final int FLAG_FLAGGED = 2;
    public static final int FLAG_DELETED = 3;
    public static final int FLAG_DRAFT = 4;
    public static final int FLAG_RECENT = 5;

    /**
     * Streams, socket, listeners and the debug stream are transient, so only settings are
     * serialized. isConnected looks at input alone, so input, output and socket are always reset
     * together.
     */
    protected transient BufferedInputStream input;
    protected transient Vector imapListeners = new Vector();
    protected transient BufferedOutputStream output;
    protected String currentMailbox = ""; //$NON-NLS-1$
    protected String hostname = ""; //$NON-NLS-1$
    protected String password = ""; //$NON-NLS-1$
    protected String username = ""; //$NON-NLS-1$
    protected int authMode = AUTH_LOGIN;
    /**
     * All timeouts are in milliseconds. setTimeout overwrites both connectTimeout and readTimeout.
     */
    protected int connectTimeout = 30000;
    protected int port = 143;
    protected int readTimeout = 30000;
    protected int timeout = 30000;
    private transient PrintStream debugStream = System.out;
    private transient Socket socket;


    private boolean debug = false;
    private boolean deleteAfterRetrieve;
    /**
     * Each command takes the next value as its tag. The reply line starting with that tag plus
     * strings[6] is how the end of its response is found.
     */
    private int commandCounter = 0;

    /** proxy configuration attributes. */
    private String proxyHost = null;
    private int proxyPort = DEFAULT_PROXY_PORT;
    private String proxyUsername = null;
    private String proxyPassword = null;
    private String proxyType = DEFAULT_PROXY_TYPE;

    /** constants. */
    private static final byte CR = '\r';
    private static final byte LF = '\n';
    /**
     * The order must follow FLAG_MODE_REPLACE, FLAG_MODE_ADD, FLAG_MODE_DELETE, because store
     * indexes this array by mode.
     */
    private static final String[] FLAG_MODE_NAMES = { decrypt(toXorChars("")), //$NON-NLS-1$
                                                      decrypt(toXorChars("")), //$NON-NLS-1$
                                                      decrypt(toXorChars("")) }; //$NON-NLS-1$
    /**
     * The order must follow FLAG_SEEN through FLAG_RECENT, because store indexes this array by
     * flag type.
     */
    private static final String[] FLAG_NAMES = { decrypt(toXorChars("")), //$NON-NLS-1$
                                                 decrypt(toXorChars("")), //$NON-NLS-1$
                                                 decrypt(toXorChars("")), //$NON-NLS-1$
                                                 decrypt(toXorChars("")), //$NON-NLS-1$
                                                 decrypt(toXorChars("")), //$NON-NLS-1$
                                                 decrypt(toXorChars("")) }; //$NON-NLS-1$

    /**
     * Referenced by position throughout the class. Inserting or reordering an entry shifts every
     * use after it.
     */
    private static final String[] strings = { decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")), //$NON-NLS-1$
                                              decrypt(toXorChars("")) }; //$NON-NLS-1$

    /** Instantiate a new Imap client. */
    public Imap() {
        // Every constructor reaches this check through this(). An invalid license throws
        // RuntimeException with the validator's report, so no instance is created.
        LicenseValidator licenseValidator = new LicenseValidator();

        if (!licenseValidator.isValid()) {
            throw new RuntimeException(licenseValidator.getFailureReport());
        }
    }

    /**
     * Instantiate a new Imap client with the hostname, username and password
     * parameters.
     * 
     * @param hostname The server to connect to.
     * @param username The user to authenticate as.
     * @param password The password to use for authentication.
     */
    public Imap(String hostname, String username, String password) {
        this();
        this.hostname = hostname;
        this.username = username;
        setPassword(password);
    }

    /**
     * Sets the authentication method used when logging into the server.
     * 
     * @param authMode The authentication method used when logging into the
     *            server; valid values are: AUTH_LOGIN (use PASS login method),
     *            AUTH_CRAM_MD5 (Use CRAM-MD5 as the login method)
     */
    public void setAuthMode(int authMode) {
        // Any value other than AUTH_LOGIN or AUTH_CRAM_MD5 falls back to AUTH_LOGIN instead of
        // being rejected.
        boolean bool = loopBreak;

        switch (authMode) {
        case AUTH_CRAM_MD5:
        case AUTH_LOGIN:
            this.authMode = authMode;
            if (!bool) {
                break;
            }
        default:
            this.authMode = AUTH_LOGIN;
        }
    }

    /**
     * return the current authentication method.
     * 
     * @return The current authentication method.
     * @see #setAuthMode
     */
    public int getAuthMode() {
        return authMode;
    }

    /**
     * Sets the connect timeout used when establishing a connection with the IMAP server.
     * 
     * @param connectTimeout The connect timeout in milliseconds.
     */
    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * Returns the connect timeout in milliseconds.
     * 
     * @return connectTimeout.
     * @see #setConnectTimeout
     */
    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Specifies whether or not an Imap connection is currently active.
     * 
     * @return True if an Imap connection is currently active.
     */
    public boolean isConnected() {
        // True from a successful connect until disconnect or a failed login clears input.
        return (input != null);
    }

    /**
     * Turns on and off debugging output. If debugging is enabled, all debugging
     * information will get shipped to a PrintStream. By default, this
     * outputstream is System.out. This can be reset by using the setDebugStream
     * method.
     * 
     * @param debug If true, debugging will be turned on, false otherwise.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Returns true if debugging output is enabled, false otherwise.
     * 
     * @return Returns the debug.
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * Sets the PrintStream on which to send debugging output if debugging is
     * enabled.
     * 
     * @param printStream The PrintStream on which to send debugging output if
     *            debugging is enabled.
     */
    public void setDebugStream(PrintStream printStream) {
        this.debugStream = printStream;
    }

    /**
     * Returns the PrintStream on which debugging output will be shipped.
     * 
     * @return The PrintStream on which debugging output will be shipped.
     */
    public PrintStream getDebugStream() {
        return debugStream;
    }

    /**
     * Sets the deleteAfterRetrieve attribute. A true value indicates that the
     * message should be deleted after retrieval.
     * 
     * @param deleteAfterRetrieve If true, Imap will delete messages after
     *            retrieval, false otherwise.
     */
    public void setDelete(boolean deleteAfterRetrieve) {
        this.deleteAfterRetrieve = deleteAfterRetrieve;
    }

    /**
     * Returns true if messages are to be deleted after retrieval.
     * 
     * @return True if messages are to be deleted after retrieval,
     *         false otherwise.
     */
    public boolean isDelete() {
        return deleteAfterRetrieve;
    }

    /**
     * Sets the host to use for IMAP connections.
     * 
     * @param hostname The host to use for IMAP connections.
     */
    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    /**
     * return the current host.
     * 
     * @return The current host.
     * @see #setHostname
     */
    public String getHostname() {
        return hostname;
    }

    /**
     * Returns an Enumeration of the mailboxes that are on the IMAP server.
     * 
     * @return An Enumeration of the mailboxes that are on the IMAP server.
     * @throws ImapException
     */
    public Enumeration getMailboxes() throws ImapException {
        boolean bool = loopBreak;
        String string;
        StringTokenizer stringtokenizer;

        // Each line of the response is one candidate. The first 10 characters are dropped, and
        // lines of 10 characters or fewer are skipped. For example, a 25-character line yields its
        // last 15 characters.
        string = issueCommand(strings[18]);
        stringtokenizer = new StringTokenizer(string, CRLF);
        Vector vector = new Vector();
        while (stringtokenizer.hasMoreTokens()) {
            string = stringtokenizer.nextToken();
            if (string != null && string.length() > 10) {
                // skip the first 10 characters of the line
                vector.addElement(string.substring(10));
            }
            if (bool) {
                break;
            }
        }
        return vector.elements();
    }

    /**
     * Lists the mailboxes using the default reference and pattern.
     * 
     * @return An enumeration of String mailbox names.
     * @throws ImapException
     */
    public Enumeration listMailboxes() throws ImapException {
        return listMailboxes(null, null);
    }

    /**
     * lists the mailboxes matching the given reference and pattern.
     * 
     * @param rootreference The reference name; a default is used if null or empty.
     * @param matchstring The mailbox name pattern; an empty pattern is used if null.
     * @return An enumeration of String mailbox names.
     * @throws ImapException
     */
    public Enumeration listMailboxes(String rootreference, String matchstring) throws ImapException {
        boolean bool = loopBreak;
        String boxes;
        StringTokenizer stringtokenizer;

        if (rootreference == null || rootreference.length() == 0) {
            // A null or empty reference is replaced by strings[48]. The pattern is sent after one
            // space.
            rootreference = strings[48];
        }

        if (matchstring == null || matchstring.length() == 0) {
            matchstring = ""; //$NON-NLS-1$
        }

        boxes = issueCommand(strings[47] + rootreference + " " + matchstring); //$NON-NLS-1$
        stringtokenizer = new StringTokenizer(boxes, CRLF);
        Vector vector = new Vector();
        String line = ""; //$NON-NLS-1$
        while (stringtokenizer.hasMoreElements()) {
            line = stringtokenizer.nextToken();
            if (line.endsWith("")) {
                /*
                 * take the text after the last quote before the final character.
                 */
                int index = -1;
                char[] linearray = line.toCharArray();
                // Scans backwards from the second-last character down to index 1. For `* LIST ()
                // "/" "Inbox"` it stops at the quote before Inbox, so the text up to the final
                // character is "Inbox". With no quote found, index stays -1 and everything but the
                // final character is kept.
                for (int i = linearray.length - 2; i > 0; i--) {
                    if (linearray[i] == '"') {
                        index = i;
                        if (!bool) {
                            break;
                        }
                    }
                }
                line = line.substring(index + 1, line.length() - 1);
            }
            else {
                line = line.substring(line.lastIndexOf(" ")).trim(); //$NON-NLS-1$
            }
            if (line.startsWith("") && line.endsWith("")) {
                /* strip the surrounding quotes. */
                line = line.substring(1, line.lastIndexOf(""));
            }

            vector.addElement(line);
            if (bool) {
                break;
            }
        }
        return vector.elements();
    }

    /**
     * Downloads the message from the server specified in messageNumber.
     * 
     * @param messageNumber The number of the message to download.
     * @return The message downloaded.
     * @throws ImapException
     * @see #deleteMessage
     */
    public EmailMessage getMessage(int messageNumber) throws ImapException {
        boolean bool = loopBreak;
        String mailboxInfo = null;
        EmailMessage emailMessage = null;
        // The whole exchange runs under this monitor, so another command cannot interleave its
        // lines with this response.
        synchronized (this) {
            String commandTag = String.valueOf(commandCounter++);
            String command = commandTag + " " + strings[13] + messageNumber + strings[44];

            // execute command
            try {
                if (!isConnected()) {
                    throw new ImapException(strings[3]);
                }

                output.write((command + CRLF).getBytes());
                output.flush();
                fireImapCommand(command);
                debug(strings[0] + command);

                String line = readLine(input);
                debug(strings[4] + line);

                // A tagged line with strings[5] or strings[2] right after the command is a
                // failure. Its text becomes the exception message.
                if (line.startsWith(commandTag + strings[5])
                || line.startsWith(commandTag + strings[2]))
                {
                    throw new ImapException(line);
                }

                // Untagged lines are skipped until the line that carries this message's data.
                while (!line.startsWith(strings[9] + messageNumber + strings[8])) {
                    line = readLine(input);
                    debug(strings[4] + line);
                    if (bool) {
                        break;
                    }
                }
                // The size in braces gives the byte count, e.g. "{2048}" means 2048 raw bytes
                // follow. A missing or non-numeric size throws, and the catch below turns that
                // into ImapException.
                int startIndex = line.indexOf('{');
                int endIndex = line.indexOf('}', startIndex);
                int byteCount = Integer.parseInt(line.substring(startIndex + 1, endIndex));

                ByteArrayOutputStream messageBytes = new ByteArrayOutputStream();
                // The body is read as exactly byteCount raw bytes, because it may contain line
                // breaks that readLine would consume. An early end of stream fails instead of
                // returning a short message.
                for (int i = 0; i < byteCount; i++) {
                    int b = input.read();
                    if (b == -1) {
                        throw new IOException("Unexpected end of stream");
                    }
                    messageBytes.write((byte) b);
                    // Progress fires every 1024 bytes, never at byte 0. A final event with the
                    // total follows, so listeners see completion even for messages under 1 KiB.
                    if (i != 0 && ((i % 1024) == 0)) {
                        fireImapMessageProgress(messageNumber, i, byteCount);
                    }
                    if (bool) {
                        break;
                    }
                }
                fireImapMessageProgress(messageNumber, byteCount, byteCount);

                EmailMessage email = new EmailMessage(messageBytes.toByteArray());
                emailMessage = email;
                fireImapMessageRetrieved(email);

                // The lines after the body are discarded up to the tagged completion line. Only
                // that completion line is reported to listeners.
                do {
                    mailboxInfo = readLine(input);
                } while (!mailboxInfo.startsWith(commandTag + strings[6]));
                debug(strings[4] + mailboxInfo);
                fireImapResponse(mailboxInfo);

                if (deleteAfterRetrieve) {
                    // This only sets the deleted flag; expunge removes the message. The nested
                    // command runs while this monitor is still held. Java monitors are reentrant,
                    // so it does not block.
                    deleteMessage(messageNumber);
                }
            }
            catch (Exception e) {
                // Every failure, including the ImapException thrown above, is rewrapped with the
                // original exception as cause.
                throw new ImapException(e.getMessage(), e);
            }
        }
        if (AbstractEvent.flipped) {
            loopBreak = !bool;
        }
        return emailMessage;
    }

    /**
     * Returns the number of email messages available in the current mailbox.
     * 
     * @return The number of email messages available in the current mailbox.
     * @throws ImapException
     */
    public int getMessageCount() throws ImapException {
        int result = -1;
        String command = strings[24];
        String parameters = quoteIfNeeded(currentMailbox) + strings[25];

        synchronized (this) {
            // The count is the number after the first space inside the first parenthesized group,
            // e.g. "(NAME 42)" gives 42. If the response lacks the command text or the group, -1
            // is returned.
            String status = extractParenthesized(command, issueCommand(command + " " + parameters));

            if (status != null) {
                status = status.substring(status.indexOf(' ') + 1);
                result = Integer.parseInt(status);
            }

            return result;
        }
    }

    /**
     * Returns the header with the given name from message specified in messageNumber.
     * 
     * @param messageNumber The number of the message.
     * @param headerName Name of the header to download
     * @return The matching header, or null if there is none
     */
    public MimeHeader getMessageHeader(int messageNumber, String headerName) throws ImapException {
        // A null name is rejected before any server traffic. Matching lowercases both sides and
        // returns the first match.
        if (headerName == null) {
            throw new ImapException(strings[16] + headerName);
        }
        headerName = headerName.toLowerCase();

        MimeHeader result = null;
        // Fetches and parses all headers of the message on every call.
        Enumeration headers = getMessageHeaders(messageNumber);
        while (headers.hasMoreElements()) {
            MimeHeader header = (MimeHeader)headers.nextElement();
            if (header.getName().toLowerCase().equals(headerName)) {
                result = header;
                break;
            }
        }
        return result;
    }

    /**
     * Returns all headers from message specified in messageNumber.
     * 
     * @param messageNumber The number of the message.
     * @return Enumeration of headers downloaded
     */
    public Enumeration getMessageHeaders(int messageNumber) throws ImapException {
        // Same exchange as getMessage, but without progress or retrieved events and without
        // delete-after-retrieve.
        boolean bool = loopBreak;
        synchronized (this) {
            String commandTag = String.valueOf(commandCounter++);
            String command = commandTag + strings[10] + messageNumber + strings[7];
            String mailboxInfo = null;
            EmailMessage myMessage = null;

            // execute command
            try {
                if (!isConnected()) {
                    throw new ImapException(strings[3]);
                }

                output.write((command + CRLF).getBytes());
                output.flush();
                fireImapCommand(command);
                debug(strings[0] + command);

                String line = readLine(input);
                debug(strings[4] + line);
                if (line.startsWith(commandTag + strings[5])
                || line.startsWith(commandTag + strings[2]))
                {
                    throw new ImapException(line);
                }

                while (!line.startsWith(strings[9] + messageNumber + strings[8])) {
                    line = readLine(input);
                    debug(strings[4] + line);
                    if (bool) {
                        break;
                    }
                }
                int startIndex = line.indexOf('{');
                int endIndex = line.indexOf('}', startIndex);
                int byteCount = Integer.parseInt(line.substring(startIndex + 1, endIndex));
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                for (int i = 0; i < byteCount; i++) {
                    int b = input.read();
                    if (b == -1) {
                        throw new IOException("Unexpected end of stream");
                    }
                    bytes.write((byte) b);
                    if (bool) {
                        break;
                    }
                }

                myMessage = new EmailMessage(bytes.toByteArray());

                do {
                    mailboxInfo = readLine(input);
                } while (!mailboxInfo.startsWith(commandTag + strings[6]));
                debug(strings[4] + mailboxInfo);
                fireImapResponse(mailboxInfo);
            }
            catch (Exception e) {
                throw new ImapException(e.getMessage(), e);
            }
            return myMessage.getHeaders();
        }
    }

    /**
     * Retrieves the message ids for the search criteria given in the
     * parameter searchStr.
     * 
     * @param searchStr The search criteria.
     * @return An int array of the message ids found, or null if there are none.
     * 
     * @throws ImapException
     */
    public int[] getMessageID(String searchStr) throws ImapException {
        boolean bool = loopBreak;
        String commandStatus;
        StringTokenizer tokenizer;
        Vector messageids = new Vector();
        int[] result = null;

        synchronized (this) {
            // search messages
            commandStatus = issueCommand(strings[28] + searchStr);

            // get message id
            int startIndex = commandStatus.indexOf(strings[27]);
            // The numbers are taken from the position of strings[27] up to the next terminator.
            // The first token of that span is the marker itself and is skipped.
            int endIndex = commandStatus.indexOf(CRLF, startIndex);
            tokenizer = new StringTokenizer(commandStatus.substring(startIndex, endIndex));
            tokenizer.nextToken();
            while (tokenizer.hasMoreTokens()) {
                messageids.add(new Integer(tokenizer.nextToken()));
            if (bool) { break; } }

            // store in array
            if (messageids.size() != 0) {
                result = new int[messageids.size()];
            }
            for (int i = 0; i < messageids.size(); i++) {
                result[i] = ((Integer) messageids.elementAt(i)).intValue();
            if (bool) { break; } }
        }
        return result;
    }

    /**
     * Downloads the message from the server specified in messageNumber.
     * Unlike the method getMessage this returns an instance of ImapMessage.
     * 
     * @param messageNumber The number of the message to download.
     * @return The message downloaded.
     * @throws ImapException
     * @see #deleteMessage
     */
    public ImapMessage getMessageWithFlags(int messageNumber) throws ImapException {
        // Flags are fetched by a separate command before the body. The body fetch may then mark
        // the message deleted if deleteAfterRetrieve is set.
        String flagsReturnVal = issueCommand(strings[13] + messageNumber + strings[14]);
        EmailMessage myMessage = getMessage(messageNumber);
        return new ImapMessage(myMessage, messageNumber, flagsReturnVal);
    }

    /**
     * Downloads messages from the server with a message number contained in the
     * msgs array.
     * 
     * @param msgs An array of message numbers to download.
     * @return An Enumeration of the messages downloaded.
     * @throws ImapException
     * @see #getMessage
     * @see #deleteMessage
     */
    public Enumeration getMessages(int[] msgs) throws ImapException {
        boolean bool = loopBreak;
        Vector vector = new Vector();
        synchronized (this) {
            // Messages are fetched one command at a time. The first failure propagates, and
            // messages already fetched in this call are not returned.
            if (msgs != null) {
                for (int i = 0; i < msgs.length; i++) {
                    vector.add(getMessage(msgs[i]));
                if (bool) { break; } }
            }
            return vector.elements();
        }
    }

    /**
     * get messages matching the search string.
     * 
     * @param searchstr The search criteria.
     * @return An Enumeration of the messages downloaded.
     * @throws ImapException
     */
    public Enumeration getMessages(String searchstr) throws ImapException {
        return getMessages(getMessageID(searchstr));
    }

    /**
     * Downloads all messages from the current mailbox.
     * 
     * @return An Enumeration of the messages downloaded.
     * @throws ImapException
     */
    public Enumeration getMessages() throws ImapException {
        boolean bool = loopBreak;
        Vector vector = new Vector();
        synchronized (this) {
            // Message numbers are 1-based. A count of -1 from an unparsed status fetches nothing.
            int messageCount = getMessageCount();
            for (int i = 1; i <= messageCount; i++) {
                vector.addElement(getMessage(i));
            if (bool) { break; } }
            return vector.elements();
        }
    }

    /**
     * Downloads messages from the server with a message number contained in the
     * msgs array.
     * Unlike the method getMessages this returns an instance of ImapMessage.
     * 
     * @param msgs An array of message numbers to download.
     * @return An Enumeration of the messages downloaded.
     * @throws ImapException
     * @see #getMessage
     * @see #deleteMessage
     */
    public Enumeration getMessagesWithFlags(int[] msgs) throws ImapException {
        boolean bool = loopBreak;
        Vector vector = new Vector();
        synchronized (this) {
            if (msgs != null) {
                for (int i = 0; i < msgs.length; i++) {
                    vector.add(getMessageWithFlags(msgs[i]));
                if (bool) { break; } }
            }
            return vector.elements();
        }
    }

    /**
     * Downloads messages from the server, matching search string.
     * 
     * @param searchstr The search criteria.
     * @return An Enumeration of the messages downloaded.
     * @throws ImapException
     * @see #getMessage
     * @see #getMessages(String)
     * @see #deleteMessage
     */
    public Enumeration getMessagesWithFlags(String searchstr) throws ImapException {
        return getMessagesWithFlags(getMessageID(searchstr));
    }

    /**
     * Downloads all messages from the current mailbox.
     * Unlike the method getMessages this returns an instance of ImapMessage.
     * 
     * @return An Enumeration of the messages downloaded.
     * @throws ImapException
     * @see #getMessage
     * @see #deleteMessage
     */

    public Enumeration getMessagesWithFlags() throws ImapException {
        boolean bool = loopBreak;
        Vector vector = new Vector();
        synchronized (this) {
            int messageCount = getMessageCount();
            for (int i = 1; i <= messageCount; i++) {
                vector.addElement(getMessageWithFlags(i));
            if (bool) { break; } }
            return vector.elements();
        }
    }

    /**
     * Returns the message ids of new messages.
     * 
     * @return An int array of the message ids found, or null if there are none.
     * @throws ImapException
     * @see #getMessageID(String)
     */
    public int[] getNewMessageID() throws ImapException {
        return getMessageID(strings[46]);
    }

    /**
     * Downloads new messages.
     * 
     * @return An Enumeration of the messages downloaded.
     * @throws ImapException
     * @see #getMessage
     * @see #getMessages(String)
     * @see #deleteMessage
     */
    public Enumeration getNewMessages() throws ImapException {
        return getMessages(getNewMessageID());
    }

    /**
     * Downloads new messages, returns all as
     * ImapMessages
     * 
     * @throws ImapException
     * @see #getMessage
     * @see #getMessages(String)
     * @see #deleteMessage
     */
    public Enumeration getNewMessagesWithFlags() throws ImapException {
        return getMessagesWithFlags(getNewMessageID());
    }

    /**
     * Sets the password used to connect to the IMAP server.
     * 
     * @param password Password used to connect to the IMAP server.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Sets the TCP/IP port used when connecting to an IMAP server. The default
     * is 143.
     * 
     * @param port The port used to connect to an IMAP server.
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Gets the TCP/IP port used to connect to the IMAP server.
     * 
     * @return The port used to connect to the IMAP server
     */
    public int getPort() {
        return port;
    }

    /**
     * Gets the TCP/IP read timeout used to wait for input from the IMAP server.
     * 
     * @return The read timeout used to wait for input from the IMAP server.
     */
    public int getReadTimeout() {
        return readTimeout;
    }

    /**
     * Sets the TCP/IP read timeout used to wait for input from the IMAP server.
     * 
     * @param readTimeout The read timeout used to wait for input from the IMAP
     *            server.
     */
    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * Sets the timeout used when establishing a connection and reading
     * input from the IMAP server.
     * 
     * @param timeout The timeout used when establishing a connection and reading
     * input from the IMAP server.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
        // The single timeout overrides both the connect and read timeouts set earlier.
        this.setConnectTimeout(timeout);
        this.setReadTimeout(timeout);
    }

    /**
     * Returns The timeout used when establishing a connection and reading
     * input from the IMAP server.
     * 
     * @return The timeout used when establishing a connection and reading
     *         input from the IMAP server.
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * get a message uid for message id.
     * 
     * @param messageID The message id to get the UID for.
     * @throws ImapException
     * @return The uid for that message.
     */
    public int getUid(int messageID) throws ImapException {
        try {
            String status = issueCommand(strings[19] + messageID);
            StringTokenizer parser = new StringTokenizer(status);
            // skip the first two tokens
            parser.nextToken();
            parser.nextToken();
            status = parser.nextToken();
            int uid = Integer.parseInt(status);

            return uid;
        }
        catch (Exception e) {
            throw new ImapException(e.getMessage(), e);
        }
    }

    /**
     * get a list of uids from a range of message ids.
     * 
     * @param start The starting messageid in the range to obtain UID's for (inclusive).
     * @param end The ending messageid in the range to obtain UID's for (inclusive).
     * @throws ImapException
     * @return A list of the uids.
     */
    public int[] getUid(int start, int end) throws ImapException {
        boolean bool = loopBreak;
        try {
            String status = issueCommand(strings[19] + start + "" + end);
            StringTokenizer parser = new StringTokenizer(status);
            Vector tokens = new Vector();

            // skip the first two tokens
            parser.nextToken();
            parser.nextToken();
            // Every token after the first two must be an integer, e.g. "a b 7 9" gives [7, 9]. Any
            // other token aborts the call with ImapException.
            while (parser.hasMoreElements()) {
                tokens.addElement(new Integer(parser.nextToken()));
            if (bool) { break; } }

            int[] uids = new int[tokens.size()];
            for (int i = 0; i < tokens.size(); i++) {
                uids[i] = ((Integer) tokens.elementAt(i)).intValue();
            if (bool) { break; } }

            return uids;
        }
        catch (Exception e) {
            throw new ImapException(e.getMessage(), e);
        }
    }

    /**
     * Sets the username used to connect to the IMAP server.
     * 
     * @param username The Username used to connect to the IMAP server.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * return the current username.
     * 
     * @return The current username.
     * @see #setUsername
     */
    public String getUsername() {
        return username;
    }

    /**
     * add an imapListener to the vector.
     * 
     * @param listener An ImapListener to add to the vector.
     * @see #removeImapListener
     */
    public synchronized void addImapListener(ImapListener listener) {
        // Guarded by the same monitor the fire methods use when copying the listener list.
        imapListeners.addElement(listener);
    }

    /**
     * specifies username and password for proxy authentication.
     * 
     * @param proxyUsername The username to be used for proxy authentication.
     * @param proxyPassword The password to be used for proxy authentication.
     */
    public void setProxyAuthentication(String proxyUsername, String proxyPassword) {
        this.proxyUsername = proxyUsername;
        this.proxyPassword = proxyPassword;
    }

    /**
     * specifies the host parameters for a proxy connection.
     * 
     * @param proxyHost The host where the proxy server is located.
     * @param proxyPort The port used to connect to the proxy server on the proxy host.
     */
    public void setProxyHost(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    /**
     * specifies the proxy tunneling protocol.
     * 
     * @param proxyType The proxy tunneling protocol.
     */
    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    /**
     * remove all proxy settings.
     */
    public void clearProxySettings() {
        setProxyAuthentication(null, null);
        // A null proxyHost makes connect open a direct socket.
        setProxyHost(null, DEFAULT_PROXY_PORT);
        setProxyType(DEFAULT_PROXY_TYPE);
    }

    /**
     * append the email messages to the mail server.
     * 
     * @param mailbox The mailbox where to store the email message on the mail server.
     * @param emails An Enumeration of the email messages to append to the mail server.
     * @throws ImapException
     */
    public void append(String mailbox, Enumeration emails) throws ImapException {
        boolean bool = loopBreak;
        synchronized (this) {
            // Each message is appended with its own command. A failure stops the loop, and
            // messages already appended stay on the server.
            while (emails.hasMoreElements()) {
                EmailMessage email = (EmailMessage) emails.nextElement();
                append(mailbox, email);
            if (bool) { break; } }
        }
    }

    /**
     * appends the email messages to the mailserver.
     * 
     * @param mailbox The mailbox where to store the email message on the mail server.
     * @param email A EmailMessage object to append to the mail server.
     * @throws ImapException
     */
    public void append(String mailbox, EmailMessage email) throws ImapException {
        String commandTag = String.valueOf(commandCounter++);
        String status;

        StringBuffer completeResponse = new StringBuffer();
        mailbox = quoteIfNeeded(mailbox);

        try {
            byte[] messageData = email.getMessage();
            // The announced size is the byte length of messageData. It must equal the exact number
            // of bytes written below, or the server reads past or short of the message.
            String command = commandTag + " " + strings[40] + mailbox + strings[39] + messageData.length + "";

            output.write(((command + CRLF).getBytes()));
            output.flush();
            debug(strings[0] + command);
            fireImapCommand(command);

            // get response
            status = readLine(input);
            // Collects both the reply to the announcement and the final reply, for the single
            // response event.
            completeResponse.append(status + CRLF);

            // check if there was a problem
            if (status.startsWith(commandTag + strings[5])
            || status.startsWith(commandTag + strings[2]))
            {
                // The message bytes are only sent after the server's first reply is neither
                // failure form.
                throw new ImapException(status);
            }
            debug(strings[4] + status);

            // send message
            output.write(messageData);
            // The terminator after the message bytes ends the command line that the size
            // announcement opened.
            output.write((CRLF.getBytes()));
            output.flush();

            // get response
            status = readLine(input);
            completeResponse.append(status + CRLF);

            // check if there was a problem
            if (status.startsWith(commandTag + strings[5])
            || status.startsWith(commandTag + strings[2]))
            {
                throw new ImapException(status);
            }
            debug(strings[4] + status);
            fireImapResponse(completeResponse.toString());
        }
        catch (Exception e) {
            throw new ImapException(e.getMessage(),e);
        }
    }

    /**
     * connects and logs in to the IMAP server.
     * 
     * @throws ImapException
     */
    public void connect() throws ImapException {
        boolean bool = loopBreak;
        String loginResponse = null;

        synchronized (this) {
            if (isConnected()) {
                // A second connect fails instead of replacing the open socket.
                throw new ImapException(strings[23] + hostname + "" + port);
            }

            // Make a connection to our host.
            try {
                // Without a proxy host the socket goes straight to hostname. Otherwise the proxy
                // overload of TimedSocket is used with the proxy settings.
                if (proxyHost == null) {
                    socket = TimedSocket.getSocket(hostname, port, connectTimeout);
                }

                if (proxyHost != null || bool) {
                    socket = TimedSocket.getSocket(hostname, port, connectTimeout, proxyHost, proxyPort, proxyUsername, proxyPassword, proxyType);
                }

                // A value of zero or less leaves the socket's default timeout, which for
                // java.net.Socket means reads block indefinitely.
                if (readTimeout > 0) {
                    socket.setSoTimeout(readTimeout);
                }
                input = new BufferedInputStream(socket.getInputStream());
                output = new BufferedOutputStream(socket.getOutputStream());
                // Listeners hear of the connection before login. A failed login below closes the
                // socket without firing a disconnected event.
                fireImapConnected(hostname);
            }
            catch (UnknownHostException uhe) {
                throw new ImapException(strings[20] + hostname, uhe);
            }
            catch (IOException ioe) {
                throw new ImapException(ioe.toString(),ioe);
            }

            // Attempt to authorize.
            try {
                // The server greeting is read and logged before any authentication command is
                // sent.
                loginResponse = readLine(input);
                debug(strings[4] + loginResponse);

                if (authMode == AUTH_CRAM_MD5) {
                    loginCRAMMD5();
                    if (bool) {
                        loginPASS();
                    }
                }
                else {
                    loginPASS();
                }

                // After login this command runs and currentMailbox is set to strings[22], so
                // getMessageCount has a mailbox to query.
                loginResponse = issueCommand(strings[21]);
                currentMailbox = strings[22];
            }
            catch (IOException e1) {
                throw new ImapException(e1.getMessage(),e1);
            }
            catch (ImapException e) {
                // On a login failure the socket is closed and all three connection fields are
                // cleared. This makes isConnected false, so connect can be called again.
                try {
                    socket.close();
                }
                catch (IOException ioe) {
                }
                input = null;
                output = null;
                socket = null;
                throw e;
            }
        }
    }

    /**
     * creates a mailbox on the IMAP4 server.
     * 
     * @param mailboxName The name of the mailbox to create.
     * @throws ImapException
     */
    public void createMailbox(String mailboxName) throws ImapException {
        String command = strings[17] + quoteIfNeeded(mailboxName);

        issueCommand(command);
    }

    /**
     * Deletes a mailbox from the IMAP4 server.
     * 
     * @param mailboxName The name of the mailbox to delete
     * @throws ImapException
     */
    public void deleteMailbox(String mailboxName) throws ImapException {
        String command = strings[45] + quoteIfNeeded(mailboxName);

        issueCommand(command);
    }

    /**
     * marks the message specified in messageNumber for deletion.
     * 
     * @param messageNumber The message number to mark for deletion.
     * @throws ImapException
     * @see #deleteMessages
     */
    public void deleteMessage(int messageNumber) throws ImapException {
        store(messageNumber, FLAG_MODE_ADD, FLAG_DELETED);
    }

    /**
     * marks the messages with message numbers between startNumber and endNumber
     * for deletion.
     * 
     * @param startNumber The number at which to begin deleting messages.
     * @param endNumber The number at which to stop deleting messages.
     * @throws ImapException
     * @see #deleteMessage
     */
    public void deleteMessages(int startNumber, int endNumber) throws ImapException {
        store(startNumber, endNumber, FLAG_MODE_ADD, FLAG_DELETED);
    }

    /**
     * disconnects from the IMAP server.
     * 
     * @throws ImapException
     */
    public void disconnect() throws ImapException {
        if (isConnected()) {
            String status;
            try {
                // Two commands are sent before closing. If either throws ImapException, the
                // finally block still clears the fields and fires the disconnected event before
                // the exception propagates.
                status = issueCommand(strings[43]);
                status = issueCommand(strings[42]);
                socket.close();
            }
            catch (IOException e) {
                // An IOException from close is swallowed. The connection is treated as closed
                // either way.
                return;
            }
            finally {
                input = null;
                output = null;
                socket = null;
                fireImapDisconnected(hostname);
            }
        }
    }

    /**
     * expunges messages from the IMAP server.
     * 
     * @throws ImapException
     */
    public void expunge() throws ImapException {
        issueCommand(strings[26]);
    }

    /**
     * Issues a command on the IMAP server.
     * 
     * @param command The command to send to the IMAP server.
     * @return The return status of the command executed.
     * @throws ImapException
     */
    public String issueCommand(String command) throws ImapException {
        StringBuffer completeResponse = new StringBuffer();
        String status = null;
        String response = null;
        String commandTag = String.valueOf(commandCounter++);

        command = commandTag + " " + command;

        synchronized (this) {
            if (!isConnected()) {
                throw new ImapException(strings[3]);
            }

            try {
                output.write((command + CRLF).getBytes());
                output.flush();
            }
            catch (java.io.IOException e) {
                throw new ImapException(e.getMessage(), e);
            }
            fireImapCommand(command);
            debug(strings[0] + command);

            try {
                status = readLine(input);

                // A failure on the first line is thrown only after that line has been logged and
                // added to the response.
                if (status.startsWith(commandTag + strings[5])
                || status.startsWith(commandTag + strings[2]))
                {
                    response = status;
                }

                completeResponse.append(status);
                completeResponse.append(CRLF);

                debug(strings[4] + status);
            }
            catch (java.io.IOException e) {
                throw new ImapException(e.getMessage(), e);
            }

            if (response != null) {
                throw new ImapException(response);
            }
            // Reading stops at the tagged completion line or at a blank line. readLine returns an
            // empty string at end of stream, so a closed connection ends the loop here.
            while (!status.startsWith(commandTag + strings[6]) && !status.trim().equals("")) {
                try {
                    status = readLine(input);
                    debug(strings[4] + status);

                    // The tagged completion line is left out of the returned text unless it was
                    // the first line read.
                    if (!status.startsWith(commandTag + strings[6])) {
                        completeResponse.append(status);
                        completeResponse.append(CRLF);
                    }
                }
                catch (IOException e1) {
                    throw new ImapException(strings[1] + e1.toString());
                }
            }

            fireImapResponse(completeResponse.toString());
            return completeResponse.toString();
        }
    }

    /**
     * Removes a given ImapListener from the vector.
     * 
     * @param listener An ImapListener to remove from the vector.
     * @see #addImapListener
     */
    public synchronized void removeImapListener(ImapListener listener) {
        imapListeners.removeElement(listener);
    }

    /**
     * renames the specified mailbox.
     * 
     * @param oldMailboxName The mailbox to rename.
     * @param newMailboxName The new mailbox name of the mailbox.
     * @throws ImapException
     */
    public void renameMailbox(String oldMailboxName, String newMailboxName) throws ImapException {
        String command = strings[15] + quoteIfNeeded(oldMailboxName) + " " + quoteIfNeeded(newMailboxName);

        issueCommand(command);
    }

    /**
     * select the specified mailbox the mailbox.
     * 
     * @param mailbox The mailbox to select to retrieve the messages from.
     * @throws ImapException
     */
    public void selectMailbox(String mailbox) throws ImapException {
        synchronized (this) {
            issueCommand(strings[41] + quoteIfNeeded(mailbox));
            // currentMailbox changes only after the server accepts the command. A failed select
            // keeps the previous mailbox.
            currentMailbox = mailbox;
        }
    }

    /**
     * Alter flag(s) for a single message.
     * 
     * @param messageNumber The message whose flags will be altered.
     * @param flagChangeMode Indicates whether the flag(s) specified will replace the current ones,
     *            be added to them, or be removed from the message. Valid values
     *            are: FLAG_MODE_REPLACE, FLAG_MODE_ADD, FLAG_MODE_DELETE
     * @param flagType The type of flag(s) to alter for the message.
     * @throws ImapException
     */
    public void store(int messageNumber, int flagChangeMode, int flagType) throws ImapException {
        store(messageNumber, messageNumber, flagChangeMode, flagType);
    }

    /**
     * Alter flag(s) for a message or group of messages. This is a convenience
     * method; one could do the same with issueCommand(), but one would need to
     * know the appropriate format for the "flags" parameter.
     * 
     * @param startMessage The first message whose flags will be altered. Must not be
     *            greater than endMessage.
     * @param endMessage The last message whose flags will be altered.
     * @param flagChangeMode Indicates whether the flag(s) specified will replace the current ones,
     *            be added to them, or be removed from each message. Valid values
     *            are: FLAG_MODE_REPLACE, FLAG_MODE_ADD, FLAG_MODE_DELETE
     * @param flagType The type of flag(s) to alter for the range of message(s) specified.
     * @throws ImapException
     */
    public void store(int startMessage, int endMessage, int flagChangeMode, int flagType) throws ImapException {
        StringBuffer command = new StringBuffer();

        // set up range of message number(s)
        if (startMessage > endMessage) {
            // A reversed range is rejected before anything is sent.
            throw new ImapException(strings[30]);
        }
        if (startMessage == endMessage) {
            command.append(strings[31] + startMessage);
        }
        if (startMessage != endMessage || loopBreak) {
            command.append(strings[31] + startMessage + "" + endMessage);
        }

        // flag mode.
        try {
            // A negative or too-large mode index raises ArrayIndexOutOfBoundsException, which is
            // turned into ImapException naming the bad value.
            command.append(" " + FLAG_MODE_NAMES[flagChangeMode]);
        }
        catch (ArrayIndexOutOfBoundsException aioobe) {
            throw new ImapException(strings[34] + flagChangeMode + strings[33]);
        }

        // flag.
        try {
            // flagType is checked the same way against FLAG_NAMES.
            command.append(strings[29] + FLAG_NAMES[flagType] + "");
        }
        catch (ArrayIndexOutOfBoundsException aioobe) {
            throw new ImapException(strings[32] + flagType + strings[33]);
        }

        // execute command
        issueCommand(command.toString());
    }

    /**
     * if debugging is enabled, send the information to the PrintStream
     * debugStream.
     * 
     * @param str A string of debug data to send to the PrintStream debugStream.
     */
    protected void debug(String str) {
        boolean bool = loopBreak;
        if (debug) {
            // A line that starts with strings[36], contains strings[37] and has exactly five
            // tokens is printed with its last token replaced by strings[35]. Lines with any other
            // token count are printed unchanged.
            if (str.indexOf(strings[37]) != -1
            && str.startsWith(strings[36])) {
                // print a five-token line with its last token replaced
                StringTokenizer stringTokenizer = new StringTokenizer(str);
                if (stringTokenizer.countTokens() == 5) {
                    String firstToken = stringTokenizer.nextToken();
                    String secondToken = stringTokenizer.nextToken();
                    String thirdToken = stringTokenizer.nextToken();
                    String fourthToken = stringTokenizer.nextToken();
                    debugStream.println(firstToken + " " + secondToken + " " + thirdToken + " " + fourthToken + strings[35]);
                    if (bool) {
                        debugStream.println(str);
                    }
                }
                else {
                    debugStream.println(str);
                }
                if (!bool) {
                    return;
                }
            }
            debugStream.println(str);
        }
    }

    /**
     * fire an imap command issued event.
     * 
     * @param command The command issued to fire with the event.
     */
    protected void fireImapCommand(String command) {
        boolean bool = loopBreak;
        Vector listeners = new Vector();
        ImapCommandEvent event = new ImapCommandEvent(this, command);
        synchronized (this) {
            // Listeners are dispatched from a snapshot, so a listener may add or remove listeners
            // without affecting the current round. Callers such as issueCommand may still hold
            // this monitor during dispatch.
            listeners = (Vector) imapListeners.clone();
        }
        for (int i = 0; i < listeners.size(); i++) {
            ((ImapListener) listeners.elementAt(i)).commandSent(event);
        if (bool) { break; } }
    }

    /**
     * fire the imap connected event.
     * 
     * @param host The host connected to.
     */
    protected void fireImapConnected(String host) {
        boolean bool = loopBreak;
        Vector listeners = new Vector();
        ImapConnectedEvent event = new ImapConnectedEvent(this, host);
        synchronized (this) {
            listeners = (Vector) imapListeners.clone();
        }
        for (int i = 0; i < listeners.size(); i++) {
            ((ImapListener) listeners.elementAt(i)).connected(event);
        if (bool) { break; } }
    }

    /**
     * fire the imap disconnected event.
     * 
     * @param host The host that was disconnected from.
     */
    protected void fireImapDisconnected(String host) {
        boolean bool = loopBreak;
        Vector listeners = new Vector();
        ImapDisconnectedEvent event = new ImapDisconnectedEvent(this, host);
        synchronized (this) {
            listeners = (Vector) imapListeners.clone();
        }
        for (int i = 0; i < listeners.size(); i++) {
            ((ImapListener) listeners.elementAt(i)).disconnected(event);
        if (bool) { break; } }
    }

    /**
     * fire an imap message progress event.
     * 
     * @param messageNumber The message number used to fire the event.
     * @param bytesProcessed Bytes processed so far.
     * @param bytesTotal Total bytes possible.
     */
    protected void fireImapMessageProgress(int messageNumber, long bytesProcessed, long bytesTotal) {
        boolean bool = loopBreak;
        Vector listeners = new Vector();
        // bytesProcessed runs from 1024 in steps of 1024, then ends with an event where it equals
        // bytesTotal.
        ImapMessageProgressEvent event = new ImapMessageProgressEvent(this, messageNumber, bytesProcessed, bytesTotal);
        synchronized (this) {
            listeners = (Vector) imapListeners.clone();
        }
        for (int i = 0; i < listeners.size(); i++) {
            ((ImapListener) listeners.elementAt(i)).progress(event);
        if (bool) { break; } }
    }

    /**
     * fire an imap messageRetrieved event.
     * 
     * @param message The message retrieved event to fire.
     */
    protected void fireImapMessageRetrieved(EmailMessage message) {
        boolean bool = loopBreak;
        Vector listeners = new Vector();
        ImapMessageEvent event = new ImapMessageEvent(this, message);
        synchronized (this) {
            listeners = (Vector) imapListeners.clone();
        }
        for (int i = 0; i < listeners.size(); i++) {
            ((ImapListener) listeners.elementAt(i)).messageRetrieved(event);
        if (bool) { break; } }
    }

    /**
     * fire an imap response event.
     * 
     * @param response The response received used to fire the event.
     */
    protected void fireImapResponse(String response) {
        boolean bool = loopBreak;
        Vector listeners = new Vector();
        ImapResponseEvent event = new ImapResponseEvent(this, response);
        synchronized (this) {
            listeners = (Vector) imapListeners.clone();
        }
        for (int i = 0; i < listeners.size(); i++) {
            ((ImapListener) listeners.elementAt(i)).responseReceived(event);
        if (bool) { break; } }
    }

    /**
     * logs in using the CRAM-MD5 (keyed-MD5) method.
     * 
     * @throws ImapException
     */
    protected void loginCRAMMD5() throws ImapException {
        boolean bool = loopBreak;
        String status = null; // response to the issued command.
        String loginResponse = null;
        StringBuffer completeResponse = new StringBuffer();
        String commandTag = String.valueOf(commandCounter++);
        // The CRAM-MD5 exchange is written out here rather than through issueCommand, because the
        // second step is an untagged line.
        String command = commandTag + " " + strings[12];

        synchronized (this) {
            if (!isConnected()) {
                throw new ImapException(strings[3]);
            }

            try {
                output.write((command + CRLF).getBytes());
                output.flush();
            }
            catch (java.io.IOException ioe) {
                throw new ImapException(ioe.getMessage(), ioe);
            }
            fireImapCommand(command);
            debug(strings[0] + command);

            // A tagged failure at either step is remembered and thrown only after both reads are
            // done.
            try {
                status = readLine(input);
                if (status.startsWith(commandTag + strings[5])
                || status.startsWith(commandTag + strings[2]))
                {
                    loginResponse = status;
                }

                debug(strings[4] + status);

                // parse the challenge from the response.
                StringTokenizer st = new StringTokenizer(status);
                st.nextToken(); // take next token.
                // The challenge is the second whitespace-separated token of the first reply line,
                // and it is Base64-decoded. new String uses the platform default charset.
                String digestChallenge = st.nextToken();

                // retrieve plain text from base encoded.
                Base64 base64 = new Base64();
                byte[] md5ByteArray = base64.decode(digestChallenge.toCharArray());
                String info = new String(md5ByteArray);

                // generate our own kMD5 response
                MD5 md5 = new MD5(info, password);
                // The answer is the username, a space and the MD5 hash of the challenge keyed with
                // the password, all Base64-encoded.
                String byteEncodedData = username + " " + md5.getHash();

                // base encode the response.
                byte[] unEncodedData = byteEncodedData.getBytes();
                char[] charArray = base64.encode(unEncodedData);
                String base64EncodedData = new String(charArray);

                debug(strings[0] + base64EncodedData);
                // send the base encoded response to the server.
                output.write((base64EncodedData + CRLF).getBytes());
                output.flush();

                status = readLine(input);
                debug(status);
                if (status.startsWith(commandTag + strings[5])
                || status.startsWith(commandTag + strings[2]))
                {
                    loginResponse = status;
                }
            }
            catch (IOException e) {
                // Every IOException in the exchange is reported as ImapException with strings[11]
                // and the original as cause.
                throw new ImapException(strings[11], e);
            }

            if (loginResponse != null) {
                throw new ImapException(loginResponse);
            }

            // Unlike issueCommand, this loop also keeps the tagged completion line in the reported
            // response.
            while (!status.startsWith(commandTag + strings[6])) {
                try {
                    status = readLine(input);
                    debug(strings[4] + status);
                    completeResponse.append(status);
                    completeResponse.append(CRLF);
                }
                catch (IOException e1) {
                    throw new ImapException(strings[1] + e1.toString());
                }
            }

            fireImapResponse(completeResponse.toString());
        }

        if (bool) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    /**
     * logs in by sending the username and password in a single command.
     * 
     * @throws ImapException
     */
    protected void loginPASS() throws ImapException {
        // The credentials go through issueCommand, so a rejected login throws ImapException
        // carrying the server's line.
        issueCommand(strings[38] + username + " " + password);
    }

    /**
     * Reads one byte at a time up to LF, which is why callers pass the buffered stream. A CR is
     * dropped wherever it appears in the line. End of stream returns what was read so far, or an
     * empty string. Bytes are converted with the platform default charset.
     */
    protected static String readLine(InputStream inputStream) throws IOException {
        boolean bool = loopBreak;
        int b;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        while (((b = inputStream.read()) != LF) && (b != -1)) {
            if (b == CR) {
                continue;
            }
            output.write((byte) b);
            if (bool) {
                break;
            }
        }
        return output.toString();
    }

    /**
     * Returns null when lookFor is absent. Only the first '(' and the first ')' after it are used,
     * so nested groups are cut short. For example, "* X (A 3)" gives "A 3".
     */
    private static String extractParenthesized(String lookFor, String response) {
        String result = null;
        if (response.indexOf(lookFor) != -1) {
            int pStart = response.indexOf('(');
            int pEnd = response.indexOf(')', pStart + 1);

            if ((pStart != -1) && (pEnd > pStart)) {
                result = response.substring(pStart + 1, pEnd);
            }
        }
        return result;
    }

    /**
     * Only names containing a space are altered. Other characters pass unchanged, and a null name
     * throws NullPointerException.
     */
    private static String quoteIfNeeded(String str) {
        if (str.indexOf(" ") != -1) {
            return "" + str + "";
        }
        else {
            return str;
        }
    }

    /**
     * Works in place on the given array, choosing the key by position modulo 5. The result is
     * interned.
     */
    private static String decrypt(char[] input) {
        for (int i = 0, length = input.length; i < length; i++) {
            int mask = 0;
            switch (i % 5) {
            case 1:
                mask = 80;
                break;
            case 0:
                mask = 82;
                break;
            case 2:
                mask = 63;
                break;
            case 3:
                mask = 22;
                break;
            default:
                mask = 74;
                break;
            }
            input[i] = (char) (input[i] ^ mask);
        }

        return new String(input).intern();
    }

    /**
     * Only a one-character input is changed here, by XOR with 74, before decrypt applies its
     * positional keys.
     */
    private static char[] toXorChars(String str) {
        char[] weirdChars = str.toCharArray();
        if (weirdChars.length == 1) {
            char first = weirdChars[0];
            first ^= 74;
            weirdChars[0] = first;
        }
        return weirdChars;
    }

    public static boolean loopBreak = false;
}
