package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.net.ConnectionException;
import com.elrorio.util.net.SyncRawConnection;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.net.WriteException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

import udt.Session;
import udt.UDTSocket;
import udt.packets.Destination;
import udt.packets.Shutdown;

/**
 * Connection implementation on top of a UDT socket.
 */
public class UdtSocketConnection implements SyncRawConnection {
    private final UDTSocket socket;
    private final TransportAddress localAddress;
    private final TransportAddress remoteAddress;
    private final InputStream inputStream;
    private final OutputStream outputStream;
    private final long creationTime;
    private final Map<Object, Object> attributes;

    private boolean closed;

    /**
     * Creates a new instance of this class.
     *
     * @param socket the socket implementation.
     * @throws java.io.IOException if there is a problem accessing the socket's input or output streams.
     */
    public UdtSocketConnection(UDTSocket socket) throws IOException {
        int debug = UdtConnectionFactory.debugFlag;
        Assert.notNull(socket);
        this.socket = socket;
        localAddress = new TransportAddress(this.socket.getEndpoint().getLocalAddress(), this.socket.getEndpoint().getLocalPort());
        Destination thisEnd = this.socket.getSession().getDestination();
        remoteAddress = new TransportAddress(thisEnd.getAddress(), thisEnd.getPort());
        inputStream = this.socket.getInputStream();
        outputStream = this.socket.getOutputStream();
        this.creationTime = System.currentTimeMillis();
        this.attributes = CollectionTools.newMap();
        if (debug != 0) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
    }

    /**
     * Closes the connection
     */
    public void close() {
        try {
            closed = true;
            sendShutdown();
            socket.close();
        } catch (IOException e) {
            //ignored
        }
    }

    /**
     * Sends a shutdown packet if the session is still ready and active.
     *
     * @throws IOException if the packet could not be sent
     */
    private void sendShutdown() throws IOException {

        Session session = socket.getSession();
        if (!session.isReady() || !session.isActive()) {
            return;
        }

        Shutdown shutdown = new Shutdown();
        shutdown.setDestinationID(session.getDestination().getSocketID());
        shutdown.setSession(session);
        socket.getEndpoint().doSend(shutdown);
    }

    /**
     * Read the next byte from the socket's input stream
     *
     * @return the next byte in the socket's input stream.
     * @throws ConnectionException if an exception occurs whilst reading from the socket's InputStream
     */
    public int read() throws ConnectionException {
        try {
            return inputStream.read();
        } catch (Exception e) {
            throw new ConnectionException(e);
        }
    }

    /**
     * Read a sequence of bytes from the socket's input stream
     *
     * @param buffer the byte array to populate with the contents of the input stream
     * @param offset the index within the buffer to start the reading
     * @param length the number of bytes to read from the input stream and write to the byte array
     * @return the number of bytes read from the input stream
     * @throws ConnectionException if an exception occurs whilst reading from the socket's InputStream
     */
    public int read(byte[] buffer, int offset, int length) throws ConnectionException {
        try {
            return inputStream.read(buffer, offset, length);
        } catch (Exception e) {
            throw new ConnectionException(e);
        }
    }

    /**
     * Write a byte to the socket's output stream
     *
     * @param b the byte to write to the stream
     * @throws ConnectionException if an IOException occurs whilst writing to the stream
     */
    public void write(byte b) throws ConnectionException {
        try {
            outputStream.write(b);
        } catch (IOException e) {
            throw new ConnectionException(e);
        }
    }

    /**
     * Write a sequence of bytes to the socket's output stream
     *
     * @param buffer the buffer from which the data is to be written.
     * @param offset the offset from which the data is to be written.
     * @param length the number of bytes of data to write.
     * @throws ConnectionException if an IOException occurs whilst writing to the stream
     */
    public void write(byte[] buffer, int offset, int length)
            throws ConnectionException {
        try {
            outputStream.write(buffer, offset, length);
        } catch (IOException e) {
            throw new ConnectionException(e);
        }
    }

    /**
     * Flush the socket's OutputStream
     *
     * @throws WriteException if an io exception occurs whilst writing to the socket's OutputStream.
     */
    public void flush() throws ConnectionException {
        try {
            outputStream.flush();
        } catch (IOException e) {
            throw new WriteException(e);
        }
    }

    /**
     * Get the creation time.
     *
     * @return the creation time of this connection.
     */
    public long getCreationTime() {
        return creationTime;
    }

    /**
     * Get the local address
     *
     * @return the local address of the socket
     */
    public TransportAddress getLocalAddress() {
        return localAddress;
    }

    /**
     * Get the remote address
     *
     * @return the remote address of the socket
     */
    public TransportAddress getRemoteAddress() {
        return remoteAddress;
    }

    /**
     * Get an attribute for a given key
     *
     * @param key the key of the attribute to retrieve.
     * @return the user attribute corresponding to <code>key</code>.
     */
    @SuppressWarnings("unchecked")
    public <T> T getAttribute(Object key) {
        return (T) attributes.get(key);
    }

    /**
     * Set a user attribute for a given key.
     *
     * @param key the key of the attribute to set.
     * @param value the value of the attribute which is associated with <code>key</code>.
     */
    public <T> void setAttribute(Object key, T value) {
        attributes.put(key, value);
    }

    /**
     * Remove a user attribute from the cache.
     *
     * @param key the key of the attribute to remove.
     * @return the previous value associated with <code>key</code>, or <code>null</code>
     * if there was no mapping for <code>key</code>.  (A <code>null</code>
     * return can also indicate that the map previously associated
     * <code>null</code> with <code>key</code>.)
     */
    @SuppressWarnings("unchecked")
    public <T> T removeAttribute(Object key) {
        return (T)attributes.remove(key);
    }

    /**
     * Get an iterator of the user attribute keys.
     *
     * @return an iterator of the user attribute keys.
     */
    public Iterator getAttributesIterator() {
        return attributes.keySet().iterator();
    }

    /**
     * Checks whether or not the connection has been closed.
     *
     * @return <code>true</code> if the connection has been closed.
     */
    public boolean isClosed() {
        return closed;
    }

}
