/*
 * Sends one HTTP request at a time over a raw socket, directly or through a proxy, and returns the
 * response as a MimeEnvelope. The entry points send, executeMultipart and sendToFile lock the
 * client, store the request in the shared request field and choose a sending routine. Each routine
 * calls openConnection, writes the request line and body to the shared output stream, reads the
 * status line and then the rest of the input until end of stream, and calls closeConnection in a
 * finally block. Registered listeners get a status event on connect, progress events while bytes
 * move and a data event on close.
 */
package com.elrorio.inet;

import com.elrorio.inet.mime.MimeMessage;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.LineReader;
import com.elrorio.util.Validator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class HttpClient implements Serializable {
    /**
     * Timeout in milliseconds. It is always passed to TimedSocket, but only a positive value is
     * also set as the socket read timeout.
     */
    protected int timeout;
    /**
     * Registered ConnectionListeners. Each fire method clones this list under the lock and
     * delivers the event to the clone.
     */
    protected transient Vector listeners = new Vector();
    /**
     * The request being sent. openConnection, closeConnection and the fire calls read its URL, so
     * it must be set before any of them run.
     */
    protected HttpRequest request;
    /**
     * Socket for the current exchange; each openConnection replaces it along with the input and
     * output streams.
     */
    protected transient Socket socket;
    protected transient InputStream input;
    protected transient OutputStream output;
    /**
     * When true, debugLog prints to debugStream; when false, debugLog output is dropped.
     */
    protected boolean debug;
    private transient PrintStream debugStream = System.out; // Debugging
    /**
     * Chunk size for body writes in sendMessage and for reads from the attachment file in execute.
     */
    private int readBufferSize = 1024;
    /**
     * Buffer size for reading the response from the socket in every sending routine.
     */
    private int writeBufferSize = 1024;
    private static final int DEFAULT_PROXY_PORT = 1080;
    private static final String DEFAULT_PROXY_TYPE;

    static {
        DEFAULT_PROXY_TYPE = decodeString(xorChars(""));
    }

    /**
     * A null proxyHost makes openConnection connect directly. Otherwise the proxy host, port,
     * user, password and type are all passed to TimedSocket.
     */
    private String proxyHost = null;
    private int proxyPort = DEFAULT_PROXY_PORT;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyType = DEFAULT_PROXY_TYPE;

    /**
     * Used by index: 0 to 2 are compared with the request method in send, 7 is written after the
     * request line, 9 is the error text when no part has a file, 10 marks where the file content
     * is spliced into a multipart message, and the rest are debug messages.
     */
    private static final String[] strings = new String[]{
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),

    };


    public HttpClient() {
        // No client is created if the Validator check fails: the constructor throws a
        // RuntimeException carrying the Validator's message.
        Validator checker = new Validator();
        if (!checker.isValid()) throw new RuntimeException(checker.getMessage());
    }

    protected void openConnection() throws IOException {
        synchronized (this) {
            URLParser url = new URLParser(request.getUrl());
            String host = url.getHost();
            // A port of -1 from URLParser is replaced by 80.
            int port = url.getPort();
            if (port == -1)
                port = 80;             // Default HTTP port
            // Without a request body the socket targets the URL's host and port. With one,
            // getRequestBody() and getPort() are passed to TimedSocket in their place.
            if (request.getRequestBody() == null) {
                if (proxyHost == null) {
                    socket = TimedSocket.getSocket(host, port, timeout);
                } else {
                    socket = TimedSocket.getSocket(host, port, timeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
                }
                // When the timeout is zero or negative, the socket's read timeout is left as
                // TimedSocket set it.
                if (timeout > 0) {
                    socket.setSoTimeout(timeout);
                }
                output = socket.getOutputStream();
                input = socket.getInputStream();
            } else {
                if (proxyHost == null) {
                    socket = TimedSocket.getSocket(request.getRequestBody(), request.getPort(), timeout);
                } else {
                    socket = TimedSocket.getSocket(request.getRequestBody(), request.getPort(), timeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
                }
                if (timeout > 0) {
                    socket.setSoTimeout(timeout);
                }
                output = socket.getOutputStream();
                input = socket.getInputStream();
            }
            // Fires only after both streams are obtained. If connecting throws, listeners get no
            // status event.
            fireStatusEvent(request.getUrl());
        }
    }

    protected void closeConnection() {
        synchronized (this) {
            // An exception from close is swallowed and sets socket to null. The finally block
            // fires the data event with the URL whether or not close succeeded.
            try {
                socket.close();
            } catch (Exception e) {
                socket = null;
            } finally {
                fireMessageEvent(request.getUrl());
            }
        }
    }

    public synchronized void addListener(ConnectionListener client) {
        listeners.addElement(client);
    }

    public synchronized void removeListener(ConnectionListener client) {
        listeners.removeElement(client);
    }

    /**
     * Copies the listeners and builds the event under the lock, then calls onStatus on each entry
     * of the copy. A listener that adds or removes listeners during delivery therefore changes
     * only later events.
     */
    protected void fireStatusEvent(String msg) {
        Vector listenersCopy;
        MessageEvent event;

        synchronized (this) {
            listenersCopy = (Vector) listeners.clone();
            event = new MessageEvent(this, msg);
        }
        for (int i = 0; i < listenersCopy.size(); i++) {
            ((ConnectionListener) listenersCopy.elementAt(i)).onStatus(event);
        }
    }

    /**
     * Progress events reach listeners through onError. The callers here pass type 1 while sending
     * and 0 while receiving.
     */
    protected void fireProgressEvent(String msg, long bytes, int type) {
        Vector listenersCopy;
        ConnectionEvent event;
        synchronized (this) {
            listenersCopy = (Vector) listeners.clone();
            event = new ConnectionEvent(this, msg, bytes, type);
        }

        for (int i = 0; i < listenersCopy.size(); i++) {
            ((ConnectionListener) listenersCopy.elementAt(i)).onError(event);
        }
    }

    /**
     * Delivers a NameEvent through onData. closeConnection is the only caller, so this event marks
     * the end of an exchange.
     */
    protected void fireMessageEvent(String msg) {
        Vector listenersCopy;
        NameEvent event;
        synchronized (this) {
            listenersCopy = (Vector) listeners.clone();
            event = new NameEvent(this, msg);
        }

        for (int i = 0; i < listenersCopy.size(); i++) {
            ((ConnectionListener) listenersCopy.elementAt(i)).onData(event);
        }
    }

    /**
     * When randomSuffix() is false the work goes to sendMessage. Otherwise the full message is
     * split at the first strings[10] marker: the text before it is sent, then the first part with
     * a body file is copied in readBufferSize chunks, then the text after the marker. Unlike
     * sendMessage, this path sets no status or reason on the returned envelope.
     */
    protected MimeEnvelope execute(MultipartMessage request)
            throws WrappedException {
        if (!request.randomSuffix())
            return sendMessage(request);
        Socket socket = null;
        try {
            openConnection();
            String requestLine = request.buildGetUrl() + strings[7];
            output.write(requestLine.getBytes());
            File attachFile = null;
            for (Enumeration e = request.getParts(); e.hasMoreElements(); ) {
                MimeMessage part = (MimeMessage) e.nextElement();
                if (part.getBodyAsFile() != null) {
                    attachFile = part.getBodyAsFile();
                    break;
                }
            }
            if (attachFile == null) {
                // Thrown inside the try, so the catch below prints its stack trace and wraps it
                // again in a new WrappedException.
                throw new WrappedException(strings[9]);
            }
            byte[] data = request.getMessage();
            String message = new String(data);
            // For a message of A, then the marker, then B, preParts is A and postParts is B. If
            // the marker is absent, indexOf returns -1, substring throws, and the failure surfaces
            // as a WrappedException.
            String preParts = message.substring(0, message.indexOf(strings[10]));
            String postParts = message.substring(
                    preParts.length() + strings[10].length());
            byte[] preBytes = preParts.getBytes();
            output.write(preBytes, 0, preBytes.length);
            fireProgressEvent(request.getUrl(), preBytes.length, 1);
            int sent = preBytes.length;
            FileInputStream fIn = new FileInputStream(attachFile);
            byte[] buf = new byte[readBufferSize];
            int read;
            while ((read = fIn.read(buf, 0, buf.length)) != -1) {
                output.write(buf, 0, read);
                sent += read;
                fireProgressEvent(request.getUrl(), sent, 1);
            }
            fIn.close();
            output.flush();
            byte[] postBytes = postParts.getBytes();
            output.write(postBytes, 0, postBytes.length);
            fireProgressEvent(request.getUrl(), postBytes.length, 1);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // The status line is taken through LineReader before the loop below collects the rest
            // of the input.
            String statusLine = new LineReader(input).readLine();
            debugLog(strings[6]);
            debugLog(statusLine);
            byte[] readBuf = new byte[writeBufferSize];
            long received = 0;
            int bytesRead;
            // Reads until the server closes the stream, reporting the cumulative byte count after
            // each read.
            while ((bytesRead = input.read(readBuf)) != -1) {
                buffer.write(readBuf, 0, bytesRead);
                received += bytesRead;
                fireProgressEvent(request.getUrl(), received, 0);
            }
            byte[] response = buffer.toByteArray();
            debugLog(strings[8]);
            debugLog(new String(response));
            MimeEnvelope envelope = new MimeEnvelope(response);
            debugLog(strings[3]);
            return envelope;
        } catch (Exception e) {
            e.printStackTrace();
            throw new WrappedException(e.getMessage(), e);
        } finally {
            closeConnection();
        }
    }

    /**
     * Writes the request line and strings[7], then the body in chunks of at most readBufferSize
     * bytes, reporting the running total after each chunk. For example, 2500 bytes with a 1024
     * buffer are written as 1024, 1024 and 452, with progress reported at 1024, 2048 and 2500.
     */
    protected MimeEnvelope sendMessage(HttpRequest request)
            throws WrappedException {
        Socket socket = null;
        try {
            openConnection();
            String requestLine = request.buildGetUrl() + strings[7];
            output.write(requestLine.getBytes());
            byte[] bytes = request.getMessage();
            int limit = bytes.length;
            int sent = 0;
            while (sent < limit) {
                long toWrite = limit - sent;
                if (toWrite >= readBufferSize) {
                    output.write(bytes, sent, readBufferSize);
                    sent += readBufferSize;
                    fireProgressEvent(request.getUrl(), sent, 1);
                    continue;
                }
                output.write(bytes, sent, (int) toWrite);
                sent += toWrite;
                fireProgressEvent(request.getUrl(), sent, 1);
            }
            output.flush();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            String statusLine = new LineReader(input).readLine();
            debugLog(strings[6]);
            debugLog(statusLine);
            byte[] readBuf = new byte[writeBufferSize];
            long received = 0;
            int bytesRead;
            while ((bytesRead = input.read(readBuf)) != -1) {
                buffer.write(readBuf, 0, bytesRead);
                received += bytesRead;
                fireProgressEvent(request.getUrl(), received, 0);
            }   // while
            byte[] response = buffer.toByteArray();
            debugLog(strings[8]);
            debugLog(new String(response));
            MimeEnvelope envelope = new MimeEnvelope(response);
            debugLog(strings[5]);
            // A malformed status line makes parseStatusCode throw. The catch below turns that into
            // a WrappedException.
            envelope.setStatus(parseStatusCode(statusLine));
            debugLog(strings[4]);
            envelope.setReason(parseStatusText(statusLine));
            debugLog(strings[3]);
            return envelope;
        } catch (Exception e) {
            // Every failure, I/O included, is wrapped, and the finally block still closes the
            // connection.
            throw new WrappedException(e.getMessage(), e);
        } finally {
            closeConnection();
        }
    }

    /**
     * Writes the request line, strings[7] and the whole body as three separate writes, with no
     * upload progress events. It then reads and parses the response as sendMessage does, and the
     * request line is its only debug output.
     */
    protected MimeEnvelope sendRaw(HttpRequest request)
            throws WrappedException {
        Socket socket = null;
        try {
            openConnection();
            String requestLine = request.buildGetUrl();
            debugLog(requestLine);
            output.write(requestLine.getBytes());
            output.write(strings[7].getBytes());
            output.write(request.getMessage());
            output.flush();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            String statusLine = new LineReader(input).readLine();
            byte[] readBuf = new byte[writeBufferSize];
            long received = 0;
            int bytesRead;
            while ((bytesRead = input.read(readBuf)) != -1) {
                buffer.write(readBuf, 0, bytesRead);
                received += bytesRead;
                fireProgressEvent(request.getUrl(), received, 0);
            }   // while
            MimeEnvelope envelope = new MimeEnvelope(buffer.toByteArray());
            envelope.setStatus(parseStatusCode(statusLine));
            envelope.setReason(parseStatusText(statusLine));
            return envelope;
        } catch (Exception e) {
            throw new WrappedException(e.getMessage(), e);
        } finally {
            closeConnection();
        }
    }

    /**
     * Performs the same exchange as sendRaw. The envelope is kept in rt and returned after the
     * finally block has closed the connection.
     */
    protected MimeEnvelope sendCounted(HttpRequest request)
            throws WrappedException {
        Socket socket = null;
        MimeEnvelope rt = null;
        try {
            openConnection();
            String requestLine = request.buildGetUrl();
            debugLog(requestLine);
            output.write(requestLine.getBytes());
            output.write(strings[7].getBytes());
            output.write(request.getMessage());
            output.flush();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            String statusLine = new LineReader(input).readLine();
            byte[] readBuf = new byte[writeBufferSize];
            long received = 0;
            int bytesRead;
            while ((bytesRead = input.read(readBuf)) != -1) {
                buffer.write(readBuf, 0, bytesRead);
                received += bytesRead;
                fireProgressEvent(request.getUrl(), received, 0);
            }   // while
            rt = new MimeEnvelope(buffer.toByteArray());
            rt.setStatus(parseStatusCode(statusLine));
            rt.setReason(parseStatusText(statusLine));
        } catch (Exception e) {
            throw new WrappedException(e.getMessage(), e);
        } finally {
            closeConnection();
        }
        return rt;
    }

    /**
     * Returns -1 for a null line. Otherwise it parses the second space-separated token, so
     * "HTTP/1.1 404 Not Found" gives 404. A missing or non-numeric token throws to the caller.
     */
    private static int parseStatusCode(String line) {
        int rt = -1;
        if (line != null) {
            StringTokenizer toks = new StringTokenizer(line, " ");
            toks.nextToken();
            rt = Integer.parseInt(toks.nextToken());
        }
        return rt;
    }

    /**
     * Skips two tokens, then switches the delimiters to none so that nextToken returns the rest of
     * the line, which is trimmed. "HTTP/1.1 404 Not Found" gives "Not Found". Any failure, such as
     * "HTTP/1.1 200" with nothing after the code, yields null.
     */
    private static String parseStatusText(String line) {
        String rt = null;
        try {
            if (line != null) {
                StringTokenizer toks = new StringTokenizer(line, " ");
                toks.nextToken();
                toks.nextToken();
                rt = toks.nextToken("").trim();
            }
        } catch (Exception e) {
        }
        return rt;
    }

    /**
     * Stores the request for the connection and event helpers, then runs execute while holding the
     * client's lock.
     */
    public MimeEnvelope executeMultipart(MultipartMessage request) throws WrappedException {
        synchronized (this) {
            this.request = request;
            return execute(request);
        }
    }

    /**
     * Chooses a routine by comparing the method with strings[0], strings[2] and strings[1]. Any
     * other method goes to sendCounted, as strings[0] does. The lock is held for the whole
     * exchange.
     */
    public MimeEnvelope send(HttpRequest request) throws WrappedException {
        synchronized (this) {
            this.request = request;
            if (request.getMethod().equals(strings[0])) {
                return sendCounted(request);
            } else if (request.getMethod().equals(strings[2])) {
                return sendMessage(request);
            } else if (request.getMethod().equals(strings[1])) {
                return sendRaw(request);
            }
            return sendCounted(request);
        }
    }

    /**
     * Re-enters send under the same lock, then writes the envelope's body data to toFile. Any
     * failure, including a WrappedException from send, is wrapped again.
     */
    public MimeEnvelope sendToFile(HttpRequest request, File toFile)
            throws WrappedException {
        synchronized (this) {
            Socket socket = null;
            MimeEnvelope rt = null;
            try {
                rt = send(request);
                FileOutputStream fos = new FileOutputStream(toFile);
                fos.write(rt.getBodyData());
                fos.close();
                return rt;
            } catch (Exception e) {
                throw new WrappedException(e.getMessage(), e);
            }
        }
    }

    /**
     * Prints s only when debug is set.
     */
    private void debugLog(String s) {
        if (debug) {
            debugStream.println(s);
        }
    }

    public PrintStream getDebugStream() {
        return debugStream;
    }

    public void setDebugStream(PrintStream debugStream) {
        this.debugStream = debugStream;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * Takes effect at the next openConnection.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getReadBufferSize() {
        return readBufferSize;
    }

    /**
     * Takes effect at the next send, in sendMessage and execute.
     */
    public void setReadBufferSize(int readBufferSize) {
        this.readBufferSize = readBufferSize;
    }

    public int getWriteBufferSize() {
        return writeBufferSize;
    }

    public void setWriteBufferSize(int writeBufferSize) {
        this.writeBufferSize = writeBufferSize;
    }

    /**
     * Used only when a proxy host is set, and read at the next openConnection.
     */
    public void setProxyCredentials(final String userName, final String password) {
        this.proxyUser = userName;
        this.proxyPassword = password;
    }

    /**
     * Passing a null host makes later connections go direct.
     */
    public void setProxy(final String proxyHost, final int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    public void setProxyType(final String proxyType) {
        this.proxyType = proxyType;
    }

    /**
     * Restores the defaults: a direct connection, DEFAULT_PROXY_PORT, DEFAULT_PROXY_TYPE and no
     * credentials.
     */
    public void resetProxy() {
        setProxyCredentials(null, null);
        setProxy(null, DEFAULT_PROXY_PORT);
        setProxyType(DEFAULT_PROXY_TYPE);
    }

    /**
     * Only a one-character input is changed, by an XOR with 21. Inputs of any other length are
     * returned unchanged.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 21);
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five fixed keys, chosen by the character's index
     * modulo 5, and returns the interned string. The array is overwritten, and each caller passes
     * a fresh one from toCharArray.
     */
    private static String decodeString(char[] chars) {
        char[] result = chars;
        for (int i = 0, len = chars.length; i < len; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = (char) 31;
                    break;
                case 1:
                    key = (char) 41;
                    break;
                case 2:
                    key = (char) 93;
                    break;
                case 3:
                    key = (char) 101;
                    break;
                default:
                    key = (char) 21;
            }
            result[i] = (char) (result[i] ^ key);
        }
        return new String(result).intern();
    }

}
