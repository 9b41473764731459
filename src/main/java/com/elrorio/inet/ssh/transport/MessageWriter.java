/*
 * Frames and sends SSH binary packets. `writeMessage` serializes a message, compresses it, adds
 * random padding and lays out length, padding length, payload and padding in the shared buffer. It
 * then appends a MAC over that plaintext and the next sequence number, and encrypts only the part
 * in front of the MAC. Compression, cipher, MAC, buffer, sequence counter and byte count all live
 * in `MessageStream`. The constructor installs them in that order.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.compression.Compression;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.ShortBufferException;

public final class MessageWriter extends MessageStream {

    private final DataOutputStream output;
    private final SecureRandom random = new SecureRandom();
    private static final int minBlockSize = 8;
    private static final int lengthFieldSize = 4;

    public MessageWriter(OutputStream stream,
                         Compression compression,
                         Cipher cipher,
                         Mac mac) {
        output = new DataOutputStream(stream);
        setCompression(compression);
        setCipher(cipher);
        setMac(mac);
    }

    /**
     * Errors from closing are swallowed, so closing an already broken stream does not throw.
     */
    public void close() {
        try {
            output.close();
        } catch (Exception ignore) {
        }
    }

    /**
     * `writeUTF` adds a two-byte length prefix and uses modified UTF-8, so this is not a bare text
     * line.
     */
    public synchronized void writeLine(String value) throws IOException {
        output.writeUTF(value);
    }

    /**
     * Synchronized so two threads cannot interleave use of the shared buffer or draw sequence
     * numbers out of packet order.
     */
    public synchronized void writeMessage(Message message) throws IOException {
        Assert.notNull(message);

        try {
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            message.writeTo(bOut);

            byte[] payload = bOut.toByteArray();

            payload = compression.update(payload);

            byte[] padding = createPadding(payload.length);

            // The packet length counts the padding-length byte, payload and padding, but not the
            // 4-byte length field or the MAC. For a 20-byte payload with 7 bytes of padding:
            // packetLength is 28, macOffset is 32, and the packet size is 32 plus the MAC length.
            int packetLength = payload.length + padding.length + 1;
            int macOffset = lengthFieldSize + packetLength;
            int packetSize = macOffset + mac.getMacLength();

            resizeBuffer(packetSize);

            SshUint32.store(packetLength, buffer, 0);
            buffer[lengthFieldSize] = (byte) padding.length;

            System.arraycopy(payload, 0, buffer, lengthFieldSize + 1, payload.length);
            System.arraycopy(padding, 0, buffer, lengthFieldSize + 1 + payload.length, padding.length);

            // The MAC must be computed before encryption, because it is taken over the plaintext
            // bytes 0 to `macOffset`.
            appendMac(macOffset);

            // Encrypts in place up to `macOffset` only, so the MAC bytes go out unencrypted.
            cipher.update(buffer, 0, macOffset, buffer, 0);

            output.write(buffer, 0, packetSize);

            output.flush();

            // Clears the plaintext left in the shared buffer once the packet is sent.
            Arrays.fill(buffer, (byte) 0x0);

            bytesCount += packetSize;

        } catch (ShortBufferException e) {
            throw new TransportException(e.getMessage());
        }
    }

    private void appendMac(int macOffset) throws TransportException {
        long seq = sequence.nextValue();
        try {
            updateMac(seq);
            mac.update(buffer, 0, macOffset);
            mac.doFinal(buffer, macOffset);
        } catch (ShortBufferException e) {
            throw new TransportException(e.getMessage());
        }
    }

    /**
     * Pads so that length field, padding-length byte, payload and padding fill whole blocks. A
     * cipher reporting block size 0 falls back to 8. Example with a 16-byte block and a 20-byte
     * payload: 25 % 16 is 9, so 7 bytes of padding. With an 8-byte block and a 26-byte payload: 31
     * % 8 is 7, which gives 1; that is under 4, so it becomes 9. An exact multiple gets a whole
     * extra block, never zero padding.
     */
    private byte[] createPadding(final int payloadLength) {
        int packetLength = lengthFieldSize + 1 + payloadLength;
        int blockSize = Math.max(cipher.getBlockSize(), minBlockSize);
        int padLength = blockSize - (packetLength % blockSize);
        if (padLength < lengthFieldSize) {
            padLength += blockSize;
        }
        byte[] padding = new byte[padLength];
        random.nextBytes(padding);
        return padding;
    }

}
