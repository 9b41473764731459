package com.elrorio.inet.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * Base of the clients of line-based protocols whose replies start with a three-digit code (SMTP and the like):
 * a subclass opens the connection and sets {@link #reader} and {@link #output}; this class sends command lines,
 * reads replies and keeps the optional debug trace.
 */
public abstract class ProtocolClient {

    protected String host;
    protected int port;
    /** Connect timeout in milliseconds. */
    protected int timeout = 30000;
    /** Read timeout in milliseconds. */
    protected int readTimeout = 30000;
    /** Name this host gives of itself in greetings; the local host name when empty. */
    protected String localHostName;
    protected BufferedReader reader;
    protected OutputStream output;
    /** The last reply, all its lines. */
    protected String response;

    protected String proxyHost;
    protected int proxyPort;
    protected String proxyUser;
    protected String proxyPassword;
    protected String proxyType;

    private boolean debug;
    /**
     * Tracing goes to standard output unless replaced. A null stream silences it even with debug
     * on.
     */
    private PrintStream debugStream = System.out;

    protected ProtocolClient(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setDebugStream(PrintStream debugStream) {
        this.debugStream = debugStream;
    }

    public PrintStream getDebugStream() {
        return debugStream;
    }

    public void connect() throws ClientException {
        connectToServer();
    }

    public void disconnect() throws ClientException {
        disconnectFromServer();
    }

    public void setProxyCredentials(String user, String password) {
        this.proxyUser = user;
        this.proxyPassword = password;
    }

    /**
     * Connect through the proxy at this address; a null host connects directly.
     */
    public void setProxyAddress(String host, int port) {
        this.proxyHost = host;
        this.proxyPort = port;
    }

    public void setProxyType(String type) {
        this.proxyType = type;
    }

    /**
     * Clears every proxy field, so the next connection goes direct.
     */
    public void resetProxySettings() {
        setProxyCredentials(null, null);
        setProxyAddress(null, 0);
        setProxyType(null);
    }

    public abstract void connectToServer() throws ClientException;

    public abstract void disconnectFromServer() throws ClientException;

    /**
     * Send a command and read its reply.
     */
    protected String issueCommand(String command) throws ClientException {
        try {
            // If the write fails, the failure is wrapped and no reply is read.
            writeLine(output, command);
        } catch (IOException e) {
            throw new ClientException(e.getMessage(), e);
        }
        return readResponse();
    }

    protected void writeLine(OutputStream out, String line) throws IOException {
        trace("> " + line);
        // Each line ends in CRLF and is encoded as ISO-8859-1, one byte per character; characters
        // outside it become '?'. The flush makes the command reach the server before readResponse
        // blocks.
        out.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    /**
     * Read one reply, with its continuation lines ({@code 250-...}), into {@link #response}.
     * @throws ClientException if the connection ends or the server answers with an error code (4xx, 5xx)
     */
    protected String readResponse() throws ClientException {
        StringBuilder all = new StringBuilder();
        String line;
        try {
            // Reading continues while the fourth character is '-': "250-SIZE" continues, "250 OK"
            // ends. A line of three characters or fewer also ends the reply.
            do {
                line = reader.readLine();
                if (line == null) {
                    // This is thrown inside the try but is not an IOException, so it passes
                    // through unwrapped.
                    throw new ClientException("Connection closed by " + host);
                }
                trace("< " + line);
                if (all.length() > 0) {
                    all.append('\n');
                }
                all.append(line);
            } while (line.length() > 3 && line.charAt(3) == '-');
        } catch (IOException e) {
            throw new ClientException(e.getMessage(), e);
        }
        response = all.toString();
        // Only the last line's first digit decides the outcome. response is set even when this
        // throws, so callers can inspect the refused reply.
        if (line.startsWith("4") || line.startsWith("5")) {
            throw new ClientException(response);
        }
        return response;
    }

    protected void fireConnected(String host) {
        trace("connected to " + host + ":" + port);
    }

    protected void fireDisconnected(String host) {
        trace("disconnected from " + host);
    }

    private void trace(String text) {
        if (debug && debugStream != null) {
            debugStream.println(text);
        }
    }
}
