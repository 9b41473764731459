package com.elrorio.inet.sftp;

import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.util.ReadUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads SFTP packets: uint32 length, byte type, then the data of the packet class registered for that type.
 */
public class PacketReader {

    private final InputStream input;
    /**
     * Maps a packet type (0 to 255) to the packet class. Access is guarded by this object's
     * monitor.
     */
    private final Map<Integer, Class> packets = new HashMap<Integer, Class>();

    public PacketReader(InputStream input) {
        this.input = input;
    }

    /**
     * Registering a type that is already known replaces the earlier class.
     */
    public synchronized void registerPacket(int type, Class packetClass) {
        packets.put(type, packetClass);
    }

    public synchronized void unregisterPacket(int type) {
        packets.remove(type);
    }

    public synchronized boolean knowsPacket(int type) {
        return packets.containsKey(type);
    }

    /**
     * Reads the next packet, decoding its strings with the charset.
     *
     * @throws IOException if the stream ends or the packet type is not registered.
     */
    public SftpPacket readPacket(String charset) throws IOException {
        byte[] data;
        // The stream lock keeps one packet's length prefix and body together when several threads
        // read. The class lookup uses a separate lock, so registration never waits on a blocking
        // read.
        synchronized (input) {
            long length = SshUint32.readValue(input);
            // The length is an unsigned 32-bit value read into a long. Zero would leave no type
            // byte, and anything above Integer.MAX_VALUE cannot size an array; for example,
            // 0xFFFFFFFF (4294967295) is rejected.
            if (length < 1 || length > Integer.MAX_VALUE) {
                throw new IOException("Bad SFTP packet length: " + length);
            }
            data = ReadUtil.read((int) length, input);
        }
        // The mask maps the signed byte to 0..255; for example, byte -3 (0xFD) becomes type 253.
        int type = data[0] & 0xff;
        Class packetClass;
        synchronized (this) {
            packetClass = packets.get(type);
        }
        if (packetClass == null) {
            throw new IOException("Unknown SFTP packet type: " + type);
        }
        // The body starts after the type byte. A packet of length 1 yields an empty body stream.
        return SftpPacket.readFrom(new ByteArrayInputStream(data, 1, data.length - 1), packetClass, charset);
    }

    /**
     * Close failures are ignored.
     */
    public void close() {
        try {
            input.close();
        } catch (IOException ignore) {
        }
    }
}
