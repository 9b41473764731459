package com.elrorio.inet.ssh.types;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.math.BigInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The data types of RFC 4251, section 5, with the examples it gives.
 */
public class SshTypesTest {

    /**
     * Returns the full wire form, including the four-byte length prefix, so the arrays below can
     * be compared byte for byte.
     */
    private static byte[] mpint(long value) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SshMpint.writeBigIntegerTo(BigInteger.valueOf(value), out);
        return out.toByteArray();
    }

    @Test
    public void mpintsAreEncodedAsTheRfcShows() throws Exception {
        // Zero has an empty body, so only a length of 0 is written.
        assertArrayEquals(new byte[] {0, 0, 0, 0}, mpint(0));
        // 0x80 needs a leading zero byte so its top bit is not read as a sign, which makes the
        // length 2.
        assertArrayEquals(new byte[] {0, 0, 0, 2, 0, (byte) 0x80}, mpint(0x80));
        // -1234 is 0xfb2e in two's complement; two bytes are enough because the top bit already
        // carries the sign.
        assertArrayEquals(new byte[] {0, 0, 0, 2, (byte) 0xfb, (byte) 0x2e}, mpint(-1234));
        assertEquals(BigInteger.valueOf(-1234),
                SshMpint.readBigIntegerFrom(new ByteArrayInputStream(mpint(-1234))));
        assertEquals(BigInteger.ZERO, SshMpint.readBigIntegerFrom(new ByteArrayInputStream(mpint(0))));
    }

    @Test
    public void uint32AboveTheIntRangeAndStringsRoundTrip() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SshUint32.writeValue(0xfffffffeL, out);
        SshString.writeValue("testing", "UTF-8", out);
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        assertEquals(0xfffffffeL, SshUint32.readValue(in));
        assertEquals("testing", SshString.readValue(in, "UTF-8"));
        // The first eight bytes are 0xfffffffe in big-endian order, then the length 7 of
        // "testing".
        assertArrayEquals(new byte[] {(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xfe, 0, 0, 0, 7},
                java.util.Arrays.copyOf(out.toByteArray(), 8));
    }

    @Test(expected = EOFException.class)
    public void truncatedStringFails() throws Exception {
        // The length says 9, but only 2 bytes follow, so reading must stop at end of stream.
        SshString.readValue(new ByteArrayInputStream(new byte[] {0, 0, 0, 9, 'a', 'b'}));
    }
}
