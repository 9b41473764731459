package com.elrorio.inet.mft.subsystems.audit;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * UDP sender that delivers syslog messages to a remote server.
 *
 * <p>Builds syslog packets with the configured process name, then
 * transmits them over a {@link DatagramSocket}.
 * The local hostname is included as the syslog note field.</p>
 *
 * @see SyslogMessageFormatter
 */
public class SyslogSender {

    /** Maximum datagram packet size in bytes. */
    public static final int MAX_PACKET_SIZE = 1024;
    private static final String defaultProcessName = decodeString(toXorChars(""));

    private final InetSocketAddress address;
    private final DatagramSocket socket;
    private final String localHostName;
    private final String processName;

    /** When set, name validation in {@link SyslogMessageFormatter} stops after the first character. */
    public static boolean debugEnabled;

    public SyslogSender(String host, int port)
            throws Exception {
        this(host, port, defaultProcessName);
    }

    public SyslogSender(String host, int port, String processName)
            throws Exception {
        this.address = new InetSocketAddress(host, port);
        this.localHostName = InetAddress.getLocalHost().getHostName();
        this.processName = processName;
        this.socket = new DatagramSocket();
        this.socket.connect(address);
    }

    /** Returns the target syslog host name. */
    public String getHost() {
        return address.getHostName();
    }

    /** Returns the target syslog server port number. */
    public int getPort() {
        return address.getPort();
    }

    /** Disconnects and closes the underlying UDP socket. */
    public void close() {
        socket.disconnect();
        socket.close();
    }

    /**
     * Creates and sends a syslog packet with the specified actor, severity,
     * and message text.
     *
     * @param actor    predefined facility code
     * @param severity predefined message severity code
     * @param text     message body
     */
    public void sendMessage(SyslogFacility actor, AuditSeverity severity, String text)
            throws Exception {
        dispatch(new AuditEntry(actor, severity, text));
    }

    /**
     * Creates and sends a tagged syslog packet.
     *
     * @param actor    predefined facility code
     * @param severity predefined message severity code
     * @param text     message body
     * @param tag      message tag
     */
    public void sendTaggedMessage(SyslogFacility actor, AuditSeverity severity, String text, String tag)
            throws Exception {
        dispatch(new AuditEntry(actor, severity, text, tag));
    }

    /**
     * Sends the given byte array as a single UDP datagram.
     *
     * @param packet raw packet data to send
     */
    protected void transmit(byte[] packet)throws Exception{
        if (!socket.isConnected())
            socket.connect(address);

        try {
            int size = Math.min(MAX_PACKET_SIZE, packet.length);

            DatagramPacket datagram = new DatagramPacket(packet, size);
            socket.send(datagram);
        } finally {
            socket.disconnect();
        }
    }

    private void dispatch(AuditEntry entry)
            throws Exception {
        entry.setNote(localHostName);
        entry.writeTo(processName, this);
    }
        private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1){
            chars[0] ^= 103;
        }
        return chars;
    }
    private static String decodeString(char[] chars) {
        int i = 0;
        for (int len = chars.length; i < len; i++) {
            chars[i] ^= (new int[]{120,40,4,11,103})[i % 5];
        }
        return new String(chars).intern();
    }

}
