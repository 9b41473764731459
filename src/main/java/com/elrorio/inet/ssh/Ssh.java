package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.channels.SessionClient;
import com.elrorio.inet.ssh.connection.channels.TerminalWindow;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.inet.util.ConnectionParameters;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * An interactive SSH shell session: opens a session with a pseudo terminal and a shell, sends what is written to
 * {@link #getOutputStream()} and tells the {@link SshListener}s of the text received.
 */
public class Ssh {

    public static final String TERMINAL = "vt100";

    private final SshParameters parameters;
    private final SshConfiguration configuration = new SshConfiguration();
    private final List<SshListener> listeners = new ArrayList<SshListener>();
    private volatile boolean debug = false;
    private volatile PrintStream debugStream = System.out;
    private volatile boolean echo = false;
    private volatile int timeout = 0;
    private ConnectionClient connection;
    private SessionClient session;

    public Ssh(SshParameters parameters) {
        this.parameters = new SshParameters(parameters);
        // The host key verifier is taken from the parameters as passed in.
        configuration.getTransportConfiguration().setHostKeyVerifier(parameters.getHostKeyVerifier());
    }

    /**
     * Connects, signs in and starts the shell.
     */
    public synchronized void connect() throws SshException {
        // A second call while a session exists does nothing.
        if (session != null) {
            return;
        }
        try {
            ConnectionParameters connectionParameters = parameters.getConnectionParameters();
            // A timeout of 0 keeps the connection parameters' own timeout.
            if (timeout > 0) {
                connectionParameters.setConnectionTimeout(timeout);
            }
            connection = configuration.createConnectionClient(connectionParameters, parameters.getUser());
            // Uses the same 131072-byte window and 32768-byte packet as the channel request
            // defaults.
            session = connection.openSession(131072L, 32768);
            // The pseudo terminal is 80 columns by 24 rows.
            session.requestPty(TERMINAL, new TerminalWindow(80, 24), new byte[1]);
            session.startShell();
        } catch (IOException e) {
            // A failure at any step closes whatever was already opened before the exception is
            // thrown.
            disconnect();
            throw new SshException("Connection to " + parameters.getSshHostname() + " failed: " + e.getMessage(), e);
        }
        debug("Connected to " + parameters.getSshHostname() + ":" + parameters.getSshPort());
        // Listeners are told while this object's lock is still held.
        fireConnected();
        Thread reader = new Thread(new Runnable() {
            public void run() {
                readShell(session.getInputStream());
            }
        }, "SSH shell reader");
        // A daemon thread, so an open session does not keep the JVM running.
        reader.setDaemon(true);
        reader.start();
    }

    private void readShell(InputStream in) {
        byte[] buffer = new byte[4096];
        Charset charset = Charset.defaultCharset();
        try {
            int n;
            // read returns -1 at end of stream, which ends the loop. Zero-length reads are
            // skipped.
            while ((n = in.read(buffer)) >= 0) {
                if (n == 0) {
                    continue;
                }
                // Text is decoded with the platform default charset.
                String data = new String(buffer, 0, n, charset);
                if (echo) {
                    System.out.print(data);
                }
                fireDataReceived(data);
            }
        } catch (IOException e) {
            debug("Shell read failed: " + e.getMessage());
        }
        // End of stream or a read error both disconnect, which tells listeners.
        disconnect();
    }

    /**
     * Closes the session and the connection.
     */
    public void disconnect() {
        SessionClient closing;
        ConnectionClient closingConnection;
        // The fields are swapped out under the lock and closed outside it. The reader thread and
        // the caller may both call this, and only the first one finds anything to close, so
        // listeners hear one disconnect per connection.
        synchronized (this) {
            closing = session;
            closingConnection = connection;
            session = null;
            connection = null;
        }
        if (closing != null) {
            closing.close();
        }
        if (closingConnection != null) {
            closingConnection.close();
            // Fired only when a connection existed, so a repeated call is silent.
            fireDisconnected();
        }
    }

    public synchronized boolean isConnected() {
        // False once the peer closes the session, even before disconnect clears the field.
        return session != null && !session.isClosed();
    }

    /**
     * Returns the stream to the shell's input.
     *
     * @throws IllegalStateException if not connected.
     */
    public synchronized OutputStream getOutputStream() {
        if (session == null) {
            throw new IllegalStateException("Not connected");
        }
        return session.getOutputStream();
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean getDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public PrintStream getDebugStream() {
        return debugStream;
    }

    public void setDebugStream(PrintStream debugStream) {
        this.debugStream = debugStream;
    }

    public boolean getEcho() {
        return echo;
    }

    /**
     * With echo on, the text received is printed to the standard output too.
     */
    public void setEcho(boolean echo) {
        this.echo = echo;
    }

    public void debug(String message) {
        if (debug) {
            debugStream.println(message);
        }
    }

    public void addSshListener(SshListener listener) {
        synchronized (listeners) {
            // Null and duplicate listeners are ignored.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeSshListener(SshListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private List<SshListener> listeners() {
        // Returns a snapshot, so listeners can add or remove listeners during a callback.
        synchronized (listeners) {
            return new ArrayList<SshListener>(listeners);
        }
    }

    private void fireConnected() {
        SshConnectedEvent event = new SshConnectedEvent(this, parameters.getSshHostname(), parameters.getSshPort());
        for (SshListener listener : listeners()) {
            listener.connected(event);
        }
    }

    private void fireDisconnected() {
        SshDisconnectedEvent event = new SshDisconnectedEvent(this, parameters.getSshHostname(), parameters.getSshPort());
        for (SshListener listener : listeners()) {
            listener.disconnected(event);
        }
    }

    private void fireDataReceived(String data) {
        SshDataReceivedEvent event = new SshDataReceivedEvent(this, data);
        for (SshListener listener : listeners()) {
            listener.dataReceived(event);
        }
    }
}
