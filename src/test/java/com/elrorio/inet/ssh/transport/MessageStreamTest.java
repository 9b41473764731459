package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.impl.zlib.ZlibCompressionFactory;
import com.elrorio.inet.ssh.impl.common.Compression;
import com.elrorio.inet.ssh.transport.compression.zlib.ZlibCompression;
import com.elrorio.inet.ssh.transport.mac.MacException;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnknown;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * SSH binary packets written by {@link MessageWriter} and read by {@link MessageReader}, both sides keyed from the
 * same key exchange result.
 */
public class MessageStreamTest {

    private static final byte[] SECRET = {0, 0, 0, 2, 0x12, 0x34};
    private static final byte[] HASH = "exchange hash of twenty".getBytes();

    private static MessageWriter writer(ByteArrayOutputStream out) throws Exception {
        // Writer and reader each build their own KeyCreator from the same secret and hash, as the
        // two ends of a key exchange do; the packets round-trip only if both derive the same keys.
        KeyCreator keys = new KeyCreator(SECRET, HASH, MessageDigest.getInstance("SHA-1"));
        ZlibCompression compression = new ZlibCompression();
        compression.init(ZlibCompression.COMPRESS_MODE);
        return new MessageWriter(out, compression, cipher(keys, Cipher.ENCRYPT_MODE), mac(keys));
    }

    private static MessageReader reader(byte[] in) throws Exception {
        KeyCreator keys = new KeyCreator(SECRET, HASH, MessageDigest.getInstance("SHA-1"));
        ZlibCompression compression = new ZlibCompression();
        compression.init(ZlibCompression.DECOMPRESS_MODE);
        return new MessageReader(new ByteArrayInputStream(in), compression, cipher(keys, Cipher.DECRYPT_MODE), mac(keys));
    }

    private static Cipher cipher(KeyCreator keys, int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        // Both sides use the client-to-server key and IV, because writer and reader stand for the
        // two ends of one direction. 16 bytes gives an AES-128 key and one block of counter.
        cipher.init(mode, new SecretKeySpec(keys.createClientServerCipherKey(16), "AES"),
                new IvParameterSpec(keys.createClientServerIV(16)));
        return cipher;
    }

    private static Mac mac(KeyCreator keys) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        // 20 bytes matches the HMAC-SHA1 output length.
        mac.init(new SecretKeySpec(keys.createClientServerMacKey(20), "HmacSHA1"));
        return mac;
    }

    @Test
    public void packetsRoundTripWithAgreedKeysAndCompression() throws Exception {
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        MessageWriter writer = writer(wire);
        // 3000 identical bytes compress well, so the lengths before and after zlib differ.
        byte[] first = new byte[3000];
        Arrays.fill(first, (byte) 'a');
        // Types 200 and 201 have no message class of their own, so they come back as SshMsgUnknown
        // with the data as sent.
        writer.writeMessage(new SshMsgUnknown(200, first));
        writer.writeMessage(new SshMsgUnknown(201, "second".getBytes()));

        MessageReader reader = reader(wire.toByteArray());
        SshMsgUnknown one = (SshMsgUnknown) reader.readMessage();
        SshMsgUnknown two = (SshMsgUnknown) reader.readMessage();
        assertEquals(200, one.getType());
        assertArrayEquals(first, one.getData());
        assertEquals(201, two.getType());
        assertArrayEquals("second".getBytes(), two.getData());
        // an unknown message carries its packet sequence number, for SSH_MSG_UNIMPLEMENTED
        assertEquals(0, one.getId());
        assertEquals(1, two.getId());
        // The reader counts every byte on the wire, including length, padding and MAC, so after
        // both packets it equals the total written.
        assertEquals(wire.size(), reader.getBytesCount());
    }

    @Test
    public void alteredPacketFailsTheMacCheck() throws Exception {
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        writer(wire).writeMessage(new SshMsgUnknown(200, "payload".getBytes()));
        byte[] bytes = wire.toByteArray();
        // 25 bytes from the end is 5 bytes before the 20-byte MAC, inside the encrypted packet;
        // CTR flips the same plaintext bit, and the MAC no longer matches.
        bytes[bytes.length - 25] ^= 1;
        try {
            reader(bytes).readMessage();
            fail("altered packet accepted");
        } catch (MacException expected) {
            assertTrue(expected.getMessage().contains("MAC"));
        }
    }

    @Test
    public void clientZlibStreamIsReadByTheServerDecompressor() throws Exception {
        // One compressor for both payloads: the second packet depends on the shared zlib stream,
        // so the decompressor must keep its state between calls.
        ZlibCompression client = new ZlibCompression();
        client.init(ZlibCompression.COMPRESS_MODE);
        // The server side comes from the factory, a different class from the client's compressor,
        // so the two must agree on the stream format.
        Compression server = new ZlibCompressionFactory().createDecompressor();
        for (String payload : new String[] {"first packet", "second packet, same stream"}) {
            byte[] packed = client.update(payload.getBytes());
            ByteArrayOutputStream unpacked = new ByteArrayOutputStream();
            server.process(packed, 0, packed.length, unpacked);
            assertEquals(payload, unpacked.toString());
        }
    }
}
