package com.elrorio.inet.smtpclient;

import com.elrorio.inet.client.ClientException;
import com.elrorio.inet.client.ProtocolClient;
import com.elrorio.inet.email.EmailAddress;
import com.elrorio.inet.email.EmailAddressList;
import com.elrorio.inet.email.EmailMessage;
import com.elrorio.inet.socket.ConnectionException2;
import com.elrorio.inet.socket.ProxiedSocket;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Enumeration;

/**
 * SMTP client over a plain connection, direct or through a proxy (RFC 5321): greeting, login, and sending of
 * mail messages.
 */
public class BaseSmtpClient extends ProtocolClient {

    public static final int DEFAULT_PORT = 25;

    private ProxiedSocket connection;

    public BaseSmtpClient(String host) {
        super(host);
        setPort(DEFAULT_PORT);
    }

    /**
     * Open the connection to the server, directly or through the proxy, and set {@link #reader} and {@link #output}.
     */
    protected void openConnection() throws ClientException {
        try {
            // The timeout given to the client is the connect timeout. Proxy settings are applied
            // only when proxyHost is set; otherwise the socket keeps its own proxy defaults and
            // connects directly.
            connection = new ProxiedSocket(host, port, timeout);
            if (proxyHost != null) {
                connection.setProxyAddress(proxyHost, proxyPort);
                connection.setProxyCredentials(proxyUser, proxyPassword);
                connection.setProxyType(proxyType);
            }
            connection.setReadTimeout(readTimeout);
            connection.connect();
            // ISO-8859-1 maps every byte to exactly one char, so any reply bytes decode without
            // error.
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.ISO_8859_1));
            output = new BufferedOutputStream(connection.getOutputStream());
        } catch (ConnectionException2 e) {
            // Cleared so that closeConnection does not try to close a socket that never opened.
            connection = null;
            throw new ClientException(e.getMessage(), e);
        }
    }

    @Override
    public void connectToServer() throws ClientException {
        openConnection();
        fireConnected(host);
        // The server's greeting must be read before the first command is sent.
        readResponse();
        String name = localHostName;
        // A missing or blank local name falls back to this machine's host name, then to
        // "localhost" if that lookup fails.
        if (name == null || name.trim().length() == 0) {
            try {
                name = InetAddress.getLocalHost().getHostName();
            } catch (IOException e) {
                name = "localhost";
            }
        }
        // EHLO is tried first; if it ends in a ClientException, HELO is sent with the same name
        // instead.
        try {
            issueCommand("EHLO " + name);
        } catch (ClientException e) {
            issueCommand("HELO " + name);
        }
    }

    @Override
    public void disconnectFromServer() throws ClientException {
        try {
            // QUIT is sent only while an output stream exists. The finally block still closes the
            // socket, clears the streams and fires the disconnect event when QUIT fails.
            if (output != null) {
                issueCommand("QUIT");
            }
        } finally {
            closeConnection();
            output = null;
            reader = null;
            fireDisconnected(host);
        }
    }

    /**
     * Authenticate with the LOGIN mechanism.
     */
    public void login(String user, String password) throws ClientException {
        // Each command carries the Base64 of the UTF-8 bytes, user first and then password; for
        // example "user" is sent as "dXNlcg==".
        issueCommand("AUTH LOGIN");
        issueCommand(base64(user));
        issueCommand(base64(password));
    }

    /**
     * Send the message to all its To, Cc and Bcc recipients; the Bcc header itself is not sent.
     */
    public void send(EmailMessage message) throws ClientException {
        // Only the first From address becomes the envelope sender; any others are ignored.
        Enumeration from = new EmailAddressList(message.getFrom()).getEmailAddresses();
        if (!from.hasMoreElements()) {
            throw new ClientException("The message has no sender");
        }
        issueCommand("MAIL FROM:<" + ((EmailAddress) from.nextElement()).getEmail() + ">");
        int recipients = 0;
        // To, Cc and Bcc each get one RCPT TO per address, in that order.
        for (String list : new String[]{message.getTo(), message.getCc(), message.getBcc()}) {
            Enumeration e = new EmailAddressList(list).getEmailAddresses();
            while (e.hasMoreElements()) {
                issueCommand("RCPT TO:<" + ((EmailAddress) e.nextElement()).getEmail() + ">");
                recipients++;
            }
        }
        // This check runs after MAIL FROM has already been issued, so the server has an open
        // transaction when it throws.
        if (recipients == 0) {
            throw new ClientException("The message has no recipient");
        }
        issueCommand("DATA");
        try {
            byte[] data = dotStuff(message.getMessage());
            output.write(data);
            // The end marker must stand alone on a line. Data ending in "Hi\r\n" is followed by
            // "." alone, while data ending in "Hi" first gets "\r\n".
            boolean lineEnded = data.length > 1 && data[data.length - 2] == '\r' && data[data.length - 1] == '\n';
            writeLine(output, lineEnded ? "." : "\r\n.");
        } catch (Exception e) {
            throw new ClientException(e.getMessage(), e);
        }
        // The reply to the end of the data is read here because the terminator is written directly
        // rather than through issueCommand.
        readResponse();
    }

    /**
     * Double the dot that starts a line, so that no line of the message ends the data.
     */
    private static byte[] dotStuff(byte[] data) {
        // The first byte, and any byte after '\n', starts a line, so ".a\n.b" becomes "..a\n..b".
        // A bare LF counts as a line end too.
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 16);
        boolean lineStart = true;
        for (byte b : data) {
            if (lineStart && b == '.') {
                out.write('.');
            }
            out.write(b);
            lineStart = b == '\n';
        }
        return out.toByteArray();
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private void closeConnection() {
        // Close errors are ignored and the field is always cleared, so repeated calls do nothing.
        if (connection != null) {
            try {
                connection.close();
            } catch (ConnectionException2 e) {
                // already gone
            }
            connection = null;
        }
    }
}
