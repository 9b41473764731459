package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.compression.Compression;
import com.elrorio.inet.ssh.transport.mac.MacException;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnknown;
import com.elrorio.inet.ssh.util.ReadUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * Reads SSH binary packets (RFC 4253, section 6): decrypts them, checks their MAC, decompresses the payload and builds
 * the message registered for its type; unregistered types come out as {@link SshMsgUnknown}.
 */
public final class MessageReader extends MessageStream {

    /**
     * Packets are read at least 8 bytes at a time, even when the cipher reports a smaller block.
     */
    private static final int minBlockSize = 8;
    /**
     * Lengths above this are rejected before any buffer is sized, which bounds memory per packet.
     */
    private static final int maxPacketLength = 256 * 1024;

    private final DataInputStream input;
    private final Map<Integer, Class> messages = new HashMap<Integer, Class>();
    private boolean macCheckAllowed = true;

    public MessageReader(InputStream stream, Compression compression, Cipher cipher, Mac mac) {
        input = new DataInputStream(stream);
        setCompression(compression);
        setCipher(cipher);
        setMac(mac);
    }

    /**
     * When false, the MAC is still computed and the sequence still advances, but a mismatch is not
     * rejected.
     */
    public void setMacCheckAllowed(boolean macCheckAllowed) {
        this.macCheckAllowed = macCheckAllowed;
    }

    public synchronized void registerMessage(int id, Class messageClass) {
        messages.put(id, messageClass);
    }

    public synchronized void unregisterMessage(int id) {
        messages.remove(id);
    }

    public synchronized boolean knowsMessage(int id) {
        return messages.containsKey(id);
    }

    public void close() {
        try {
            input.close();
        } catch (Exception ignore) {
        }
    }

    /**
     * Reads the next packet and returns its message.
     */
    public synchronized Message readMessage() throws IOException {
        // Only the first block is read and decrypted up front, because the packet length it holds
        // decides how much more to read. Stream ciphers report a block size of 0 and still read 8
        // bytes.
        int blockSize = Math.max(cipher.getBlockSize(), minBlockSize);
        byte[] first = new byte[blockSize];
        ReadUtil.read(first, input);
        first = cipher.update(first);

        int packetLength = ((first[0] & 0xff) << 24) | ((first[1] & 0xff) << 16) | ((first[2] & 0xff) << 8) | (first[3] & 0xff);
        // The packet plus its 4-byte length field must fill whole blocks. For example, with
        // 16-byte blocks a length of 28 passes (32 bytes) and 30 fails. Because the total is then
        // at least 9 and a multiple of the block size, rest below is never negative.
        if (packetLength < 5 || packetLength > maxPacketLength || (packetLength + 4) % blockSize != 0) {
            throw new TransportException("Bad packet length: " + packetLength);
        }
        int macLength = mac.getMacLength();
        resizeBuffer(4 + packetLength);
        System.arraycopy(first, 0, buffer, 0, blockSize);
        int rest = 4 + packetLength - blockSize;
        if (rest > 0) {
            byte[] encrypted = new byte[rest];
            ReadUtil.read(encrypted, input);
            byte[] plain = cipher.update(encrypted);
            System.arraycopy(plain, 0, buffer, blockSize, rest);
        }
        byte[] receivedMac = new byte[macLength];
        ReadUtil.read(receivedMac, input);
        // Counts bytes as they arrive on the wire, MAC included.
        bytesCount += 4 + packetLength + macLength;

        // The sequence number advances for every packet, with or without a MAC.
        long seq = sequence.nextValue();
        if (macLength > 0) {
            updateMac(seq);
            // The MAC covers the sequence number and the whole decrypted packet, including the
            // length field and the padding.
            mac.update(buffer, 0, 4 + packetLength);
            byte[] expected = mac.doFinal();
            if (macCheckAllowed && !MessageDigest.isEqual(expected, receivedMac)) {
                throw new MacException("MAC check failed on packet " + seq);
            }
        }

        // The payload is what remains after the padding-length byte and the padding. A padding
        // length that leaves no payload is rejected before copying.
        int paddingLength = buffer[4] & 0xff;
        int payloadLength = packetLength - paddingLength - 1;
        if (payloadLength < 1) {
            throw new TransportException("Bad padding length: " + paddingLength);
        }
        byte[] payload = new byte[payloadLength];
        System.arraycopy(buffer, 5, payload, 0, payloadLength);
        // Decompression runs only after the MAC check, and only on the payload.
        return decode(compression.update(payload), seq);
    }

    private Message decode(byte[] payload, long seq) throws IOException {
        int type = payload[0] & 0xff;
        Class messageClass;
        synchronized (this) {
            // Registration may happen on other threads, so the lookup takes the same lock.
            messageClass = messages.get(type);
        }
        // An unregistered type is not an error. The bytes after the type byte are kept in an
        // SshMsgUnknown tagged with the sequence number.
        if (messageClass == null) {
            byte[] data = new byte[payload.length - 1];
            System.arraycopy(payload, 1, data, 0, data.length);
            SshMsgUnknown unknown = new SshMsgUnknown(type, data);
            unknown.setId(seq);
            return unknown;
        }
        // The registered reader sees the payload without its type byte.
        return Message.readFrom(new ByteArrayInputStream(payload, 1, payload.length - 1), messageClass);
    }
}
