package com.elrorio.inet.mailer;

import com.elrorio.inet.client.ClientException;
import com.elrorio.inet.email.EmailMessage;
import com.elrorio.inet.smtp.SmtpClient;
import com.elrorio.inet.smtpclient.BaseSmtpClient;

/**
 * Sends mail through one SMTP server, over a plain connection or, when secure, over SSL.
 */
public class SmtpMailer {

    private String host;
    private int port = BaseSmtpClient.DEFAULT_PORT;
    private boolean secure;
    private BaseSmtpClient client;

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    /**
     * A new client is made on every call; any previous one is dropped without being disconnected.
     */
    public void connect() throws ClientException {
        if (secure) {
            SmtpClient sslClient = new SmtpClient(host, port);
            sslClient.setSecurityMode(SmtpClient.SSL_MODE);
            client = sslClient;
        } else {
            client = new BaseSmtpClient(host);
            client.setPort(port);
        }
        client.connect();
    }

    /**
     * connect must run first, since before it the client is null.
     */
    public void login(String user, String password) throws ClientException {
        client.login(user, password);
    }

    public void send(EmailMessage message) throws ClientException {
        client.send(message);
    }

    /**
     * End the session; does nothing when not connected.
     */
    public void disconnect() throws ClientException {
        // The client is cleared before disconnecting, so even if disconnect fails the mailer is
        // left unconnected and a second call does nothing.
        if (client != null) {
            BaseSmtpClient connected = client;
            client = null;
            connected.disconnect();
        }
    }
}
