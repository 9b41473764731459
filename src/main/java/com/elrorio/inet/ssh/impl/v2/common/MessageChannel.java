/*
 * Frames SSH transport packets over a connection's streams. writeMessage builds one packet in
 * outputBuffer: it encodes the payload, compresses it, adds random padding, fills in the length
 * header, appends a MAC and encrypts before writing. readMessage reverses this: it decrypts the
 * first block to learn the length, reads the rest plus the MAC, decompresses and decodes the
 * payload, then checks the MAC. Each direction starts with NullCipher, NullCompression and NullMac
 * instances, which the setters replace. Writes lock outputBuffer and reads lock inputBuffer, so a
 * read and a write can overlap but two writes cannot.
 */
package com.elrorio.inet.ssh.impl.v2.common;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.Cipher;
import com.elrorio.inet.ssh.impl.common.Compression;
import com.elrorio.inet.ssh.impl.common.Mac;
import com.elrorio.inet.ssh.impl.common.NullCipher;
import com.elrorio.inet.ssh.impl.common.NullCompression;
import com.elrorio.inet.ssh.impl.common.NullMac;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUnknown;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;
import com.elrorio.util.Buffer;
import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

public class MessageChannel {
    /**
     * Initial capacity handed to every Buffer this class creates.
     */
    private static final int BUFFER_SIZE = 256;
    /**
     * Upper bound on the length field of an incoming packet; readPacket rejects anything larger.
     */
    private static final int MAX_PACKET_LENGTH = 65536;
    private static final int PACKET_LENGTH_FIELD_SIZE = 4;
    /**
     * Floor for the block length used in padding and in the first read, so ciphers with smaller
     * blocks still align packets to 8 bytes.
     */
    private static final int MIN_BLOCK_LENGTH = 8;
    private static final NullCipher NULL_CIPHER = new NullCipher();
    private static final NullCompression NULL_COMPRESSION = new NullCompression();
    private static final NullMac NULL_MAC = new NullMac();

    /**
     * Holds one received packet: the length field, the padding-length byte, the payload, the
     * padding and the received MAC, followed by the locally computed MAC once verification runs.
     */
    private final Buffer inputBuffer;
    /**
     * Holds the outgoing packet while it is built; it is also the lock that keeps concurrent
     * writeMessage calls from interleaving.
     */
    private final Buffer outputBuffer;
    private final BufferInputStream inputBufferStream;
    private final BufferOutputStream outputBufferStream;
    /**
     * Decompressed incoming payload, starting with the message type byte.
     */
    private final Buffer decompressedBuffer;
    /**
     * Uncompressed outgoing payload: the type byte followed by the assembler's encoding.
     */
    private final Buffer plainBuffer;
    private final BufferInputStream decompressedInputStream;
    private final BufferOutputStream decompressedOutputStream;
    private final BufferOutputStream plainOutputStream;
    private final Random random;
    private Cipher outgoingCipher;
    private Cipher incomingCipher;
    private Compression outgoingCompression;
    private Compression incomingCompression;
    private Mac incomingMac;
    private Mac outgoingMac;

    public MessageChannel() {
        inputBuffer = new Buffer(BUFFER_SIZE);
        outputBuffer = new Buffer(BUFFER_SIZE);
        inputBufferStream = new BufferInputStream(inputBuffer);
        outputBufferStream = new BufferOutputStream(outputBuffer);
        decompressedBuffer = new Buffer(BUFFER_SIZE);
        plainBuffer = new Buffer(BUFFER_SIZE);
        decompressedInputStream = new BufferInputStream(decompressedBuffer);
        decompressedOutputStream = new BufferOutputStream(decompressedBuffer);
        plainOutputStream = new BufferOutputStream(plainBuffer);
        random = new Random();

        outgoingCipher = NULL_CIPHER;
        incomingCipher = NULL_CIPHER;
        outgoingCompression = NULL_COMPRESSION;
        incomingCompression = NULL_COMPRESSION;
        incomingMac = NULL_MAC;
        outgoingMac = NULL_MAC;
    }

    public Cipher getOutgoingCipher() {
        return outgoingCipher;
    }

    public void setOutgoingCipher(Cipher outgoingCipher) {
        Assert.notNull(outgoingCipher);
        this.outgoingCipher = outgoingCipher;
    }

    public Cipher getIncomingCipher() {
        return incomingCipher;
    }

    public void setIncomingCipher(Cipher incomingCipher) {
        Assert.notNull(incomingCipher);
        this.incomingCipher = incomingCipher;
    }

    public Compression getOutgoingCompression() {
        return outgoingCompression;
    }

    public void setOutgoingCompression(Compression outgoingCompression) {
        Assert.notNull(outgoingCompression);
        this.outgoingCompression = outgoingCompression;
    }

    public Compression getIncomingCompression() {
        return incomingCompression;
    }

    public void setIncomingCompression(Compression incomingCompression) {
        Assert.notNull(incomingCompression);
        this.incomingCompression = incomingCompression;
    }

    public Mac getIncomingMac() {
        return incomingMac;
    }

    public void setIncomingMac(Mac incomingMac) {
        Assert.notNull(incomingMac);
        this.incomingMac = incomingMac;
    }

    public Mac getOutgoingMac() {
        return outgoingMac;
    }

    public void setOutgoingMac(Mac outgoingMac) {
        Assert.notNull(outgoingMac);
        this.outgoingMac = outgoingMac;
    }

    /**
     * The order is fixed by data dependencies. The sequence id must exist before the MAC, because
     * the MAC covers it. The padding length must be known before the header is written. The MAC is
     * computed over plaintext before encryption, and the write to the socket happens last.
     */
    public void writeMessage(SshMsg msg) throws IOException {
        synchronized (outputBuffer) {
            msg.setId(TransportOptions.getOutgoingMessageId(msg.getContext()));
            reserveHeader();
            writePayload(msg);
            // The header goes in last because its length field counts the padding that was just
            // appended.
            writePacketHeader(writeRandomPadding());
            appendOutgoingMac(msg);
            encryptOutgoing();

            OutputStream outputStream = msg.getContext().getConnection().getOutputStream();
            outputStream.write(outputBuffer.getBuffer(), 0, outputBuffer.getLength());
            outputStream.flush();
        }
    }

    /**
     * The incoming id is assigned after decoding, so the sequence advances for unknown message
     * types too. The MAC check runs only after the message object exists.
     */
    public SshMsg readMessage(ConnectionContext context) throws IOException {
        synchronized (inputBuffer) {
            readPacket(context.getConnection().getInputStream());

            SshMsg msg = decodeMessage(context);
            msg.setId(TransportOptions.getIncomingMessageId(msg.getContext()));
            verifyIncomingMac(msg);
            return msg;
        }
    }

    /**
     * Sets aside 5 bytes (4 for the length, 1 for the padding length) and positions the stream
     * after them, so the payload lands at offset 5.
     */
    private void reserveHeader() {
        outputBuffer.setLength(PACKET_LENGTH_FIELD_SIZE + 1);
        outputBufferStream.setIndex(outputBuffer.getLength());
    }

    private void writePayload(SshMsg msg) throws IOException {
        encodePayload(msg);
        // Compression reads plainBuffer and appends its output to outputBuffer right after the
        // reserved header.
        outgoingCompression.process(plainBuffer.getBuffer(), 0, plainBuffer.getLength(), outputBufferStream);
    }

    private void encodePayload(SshMsg msg) throws IOException {
        // Assemblers are stored as context attributes keyed by message class when writing;
        // decodeMessage looks them up by Integer message type instead.
        SshMsgAssembler assembler = (SshMsgAssembler) msg.getContext().getAttribute(msg.getClass());
        if (assembler == null) {
            throw new IOException(messages[1]);
        }

        plainBuffer.reset();
        plainOutputStream.reset();
        // The type byte precedes the body, which matches how decodeMessage reads the type first.
        SshByte.writeValue(assembler.getMessageType(), plainOutputStream);
        assembler.storeMessage(msg, plainOutputStream);
    }

    /**
     * Appends one byte per padding position, each taken from a Random value, and returns the count
     * so the header can record it.
     */
    private int writeRandomPadding() {
        int paddingLength = computePaddingLength();

        try {
            for (int i=0; i<paddingLength; i++) {
                outputBufferStream.write(random.nextInt());
            }
        } catch (Exception e) {
            // Wraps any failure unchecked so the method needs no throws clause.
            throw new RuntimeException(e);
        }

        return paddingLength;
    }

    /**
     * Worked example with a block length of 8. Header plus payload of 17 bytes gives 17 % 8 = 1,
     * so the padding is 7 and the total is 24. At 21 bytes, 21 % 8 = 5 gives 3, which is below 4,
     * so 3 + 8 = 11 and the total is 32. At 16 bytes the padding is 8. The padding always falls
     * between 4 and blockLength + 3.
     */
    private int computePaddingLength() {
        int blockLength = outgoingCipher.getBlockLength() > MIN_BLOCK_LENGTH ?
                outgoingCipher.getBlockLength() : MIN_BLOCK_LENGTH;
        int paddingLength = blockLength - outputBuffer.getLength() % blockLength;

        if (paddingLength >= PACKET_LENGTH_FIELD_SIZE) {
            return paddingLength;
        } else {
            return paddingLength + blockLength;
        }
    }

    /**
     * Rewinds the stream to offset 0 so the header overwrites the 5 reserved bytes. The length
     * field excludes itself, so a 24-byte packet records 20.
     */
    private void writePacketHeader(int paddingLength) throws IOException {
        outputBufferStream.reset();
        SshUint32.writeValue(outputBuffer.getLength()-PACKET_LENGTH_FIELD_SIZE, outputBufferStream);
        SshByte.writeValue(paddingLength, outputBufferStream);
    }

    /**
     * The MAC covers the sequence id, then the whole unencrypted packet. allocate makes room past
     * the current length, compute writes the MAC there, and setLength then includes it.
     */
    private void appendOutgoingMac(SshMsg msg) {
        outgoingMac.update((int) msg.getId());
        outgoingMac.update(outputBuffer.getBuffer(), 0, outputBuffer.getLength());
        int macStart = outputBuffer.getLength();
        outputBuffer.allocate(outgoingMac.getLength());
        outgoingMac.compute(outputBuffer.getBuffer(), macStart);
        outputBuffer.setLength(outputBuffer.getLength() + outgoingMac.getLength());
    }

    /**
     * Encrypts in place everything except the trailing MAC, which is sent in the clear after the
     * ciphertext.
     */
    private void encryptOutgoing() {
        outgoingCipher.process(outputBuffer.getBuffer(), 0,
                outputBuffer.getLength() - outgoingMac.getLength(), outputBuffer.getBuffer(), 0);
    }

    /**
     * The length is only readable after decryption, so exactly one block is read and decrypted
     * first. Example with a block length of 8 and a length field of 20: the remaining bytes are 20
     * + 4 - 8 = 16. The method reads 16 plus the MAC length, then decrypts only those 16 bytes
     * starting at offset 8.
     */
    private void readPacket(InputStream inputStream) throws IOException {
        inputBuffer.reset();
        int blockLength = getIncomingBlockLength();
        IOTools.read(inputBuffer, blockLength, inputStream); // read first block and decrypt it to determine packet length
        incomingCipher.process(inputBuffer.getBuffer(), 0, inputBuffer.getLength(), inputBuffer.getBuffer(), 0);

        inputBufferStream.reset();  // read packet length from decrypted data
        int packetLength = (int) SshUint32.readValue(inputBufferStream);
        // A uint32 above Integer.MAX_VALUE turns negative after the int cast, so both checks are
        // needed.
        if (packetLength < 0 || packetLength > MAX_PACKET_LENGTH) {
            throw new IOException(messages[0]+packetLength);
        }

        int remainingBytes = packetLength+PACKET_LENGTH_FIELD_SIZE-inputBuffer.getLength();
        IOTools.read(inputBuffer, remainingBytes+incomingMac.getLength(), inputStream);  // read the rest of the packet with its MAC and decrypt the packet part
        incomingCipher.process(inputBuffer.getBuffer(), blockLength, remainingBytes, inputBuffer.getBuffer(), blockLength);
    }

    private int getIncomingBlockLength() {
        return incomingCipher.getBlockLength() > MIN_BLOCK_LENGTH ?
                incomingCipher.getBlockLength() : MIN_BLOCK_LENGTH;
    }

    /**
     * The payload length is the length field minus the padding-length byte minus the padding. A
     * length of 20 with 7 padding bytes gives 12, and the payload starts at offset 5.
     */
    private SshMsg decodeMessage(ConnectionContext context) throws IOException {
        inputBufferStream.reset();
        int payloadLength = (int)(SshUint32.readValue(inputBufferStream)) - 1 - SshByte.readValue(inputBufferStream);

        decompressedBuffer.reset();
        decompressedOutputStream.reset();
        incomingCompression.process(inputBuffer.getBuffer(), PACKET_LENGTH_FIELD_SIZE+1,
                payloadLength, decompressedOutputStream);

        decompressedInputStream.reset();
        int messageType = SshByte.readValue(decompressedInputStream);

        // Unregistered types do not raise an error; they become SshMsgUnknown, which wraps the
        // decompressed buffer's backing array.
        SshMsgAssembler messageAssembler = (SshMsgAssembler) context.getAttribute(new Integer(messageType));
        if (messageAssembler == null) {
            return new SshMsgUnknown(context, decompressedBuffer.getBuffer());
        } else {
            return messageAssembler.restoreMessage(context, decompressedInputStream);
        }
    }

    private void verifyIncomingMac(SshMsg msg) throws IOException {
        computeIncomingMac(msg);
        if (!isIncomingMacValid()) {
            // Listeners receive InvalidMacEvent before the IOException ends the read.
            new InvalidMacEvent(msg.getContext()).fire();
            throw new IOException("Invalid MAC");
        }
    }

    /**
     * Feeds the sequence id and every byte except the received MAC into the MAC. It then grows the
     * buffer if needed and writes the computed MAC directly after the received one, so the buffer
     * ends with both MACs back to back.
     */
    private void computeIncomingMac(SshMsg msg) {
        incomingMac.update((int) msg.getId());
        incomingMac.update(inputBuffer.getBuffer(), 0, inputBuffer.getLength() - incomingMac.getLength());
        if (inputBuffer.available() < incomingMac.getLength()) {
            inputBuffer.allocate(incomingMac.getLength());
        }
        incomingMac.compute(inputBuffer.getBuffer(), inputBuffer.getLength());
        inputBuffer.setLength(inputBuffer.getLength() + incomingMac.getLength());
    }

    // compares the received MAC with the computed one appended right after it
    private boolean isIncomingMacValid() {
        byte[] buffer = inputBuffer.getBuffer();
        // i walks the received MAC and j the computed one. With a 20-byte MAC and a buffer length
        // of 64, i starts at 24 and j at 44. A zero-length MAC skips the loop and returns true.
        int i = inputBuffer.getLength() - 2 * incomingMac.getLength();
        int j = inputBuffer.getLength() - incomingMac.getLength();

        while (j < inputBuffer.getLength()) {
            if (buffer[i++] != buffer[j++]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Index 0 is the text for an out-of-range packet length, to which the length is appended;
     * index 1 is the text for a message class with no assembler.
     */
    private static final String[] messages = new String[]
    {
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    /**
     * Only a single-character string is changed, by XOR with a fixed value; longer strings pass
     * through unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0]^0x6D);
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five constants, chosen by index modulo 5, then
     * interns the result.
     */
    private static String decodeString(final char[] chars) {
        int n = chars.length;
        char[] array = chars;
        for (int i = 0; i < n; ++i) {
            array[i] ^= ((i % 5 == 0) ? 'k' : ((i % 5 == 1) ? '\u0013' : ((i % 5 == 2) ? '\'' : ((i % 5 == 3) ? 'a' : 'm'))));
        }
        return new String(array).intern();
    }
}
