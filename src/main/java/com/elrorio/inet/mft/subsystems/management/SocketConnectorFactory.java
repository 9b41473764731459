/*
 * Implements ConnectorFactory over sockets. It keeps one set of shared options (listen backlog and
 * optional receive and send buffer sizes) plus an executor and a message codec, and passes them to
 * each acceptor or connector it creates. Incoming connections get an asynchronous acceptor that is
 * given the executor. Outgoing ones get a synchronous connector that receives neither the executor
 * nor the backlog. Every created object shares the same codec and executor instances.
 */
package com.elrorio.inet.mft.subsystems.management;

import com.elrorio.util.Assert;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.net.AsyncConnector;
import com.elrorio.util.net.AsyncMessageConnection;
import com.elrorio.util.net.ConnectionDescriptor;
import com.elrorio.util.net.Connector;
import com.elrorio.util.net.SyncMessageConnection;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.net.socket.SocketAsyncMessageAcceptor;
import com.elrorio.util.net.socket.SocketSyncMessageConnector;

import java.util.concurrent.ExecutorService;

public class SocketConnectorFactory implements ConnectorFactory {

    private final int backlog;
    /**
     * Boxed, so null is a possible value and is passed through unchanged. The constructor checks
     * neither these two nor the backlog.
     */
    private final Integer receiveBufferSize;
    private final Integer sendBufferSize;
    private final ExecutorService engine;
    private final DataCodec<Message> messageCodec;

    public SocketConnectorFactory(int backlog, Integer receiveBufferSize, Integer sendBufferSize, ExecutorService engine, DataCodec<Message> messageCodec) {
        this.backlog = backlog;
        this.receiveBufferSize = receiveBufferSize;
        this.sendBufferSize = sendBufferSize;
        Assert.notNull(engine);
        this.engine = engine;
        Assert.notNull(messageCodec);
        this.messageCodec = messageCodec;
    }

    /**
     * Narrows the long timeout to int with a plain cast, so values above Integer.MAX_VALUE wrap;
     * for example, 3000000000 becomes -1294967296. This method never throws CreationException,
     * even though the interface allows it.
     */
    public AsyncConnector<AsyncMessageConnection<Message>> createAcceptor(TransportAddress address, long timeout) {
        return new SocketAsyncMessageAcceptor<>(address, backlog, (int) timeout, receiveBufferSize, sendBufferSize, engine, messageCodec);
    }

    /**
     * The descriptor is handed over as is, and no timeout or backlog is applied on this side.
     */
    public Connector<SyncMessageConnection<Message>> createConnector(ConnectionDescriptor descriptor) {
        return new SocketSyncMessageConnector<>(descriptor, receiveBufferSize, sendBufferSize, messageCodec);
    }

    @Override
    public String toString() {
        return encodedStrings[4] + backlog +
                encodedStrings[2] + receiveBufferSize +
                encodedStrings[1] + sendBufferSize +
                encodedStrings[0] + engine +
                encodedStrings[3] + messageCodec +
                '}';
    }     

    private static final String[]  encodedStrings={decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars(""))};private static char[]toXorChars(String s){char[]arr=s.toCharArray();if(arr.length==1)arr[0]^=51;return arr;}private static String decodeString(char[]arr){for(int i=0,len;i<(len=arr.length);i++)arr[i]^=i%5==0?14:i%5==1?18:i%5==2?4:i%5==3?60:51;return new String(arr).intern();}
}
