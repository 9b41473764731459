package com.elrorio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;

import org.junit.Test;

public class RootToolsTest {

    private static String hex(byte[] bytes) {
        return String.format("%0" + (bytes.length * 2) + "x", new BigInteger(1, bytes));
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    public void md5OfKnownInput() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", hex(new Md5Digest().transform(ascii("abc"))));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", hex(new Md5Digest().transform(new byte[0])));
    }

    @Test
    public void sha1OfKnownInput() {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex(new Sha1Hash().digest(ascii("abc"))));
        // 56 bytes: the length no longer fits the last block
        String twoBlocks = "abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq";
        assertEquals("84983e441c3bd26ebaae4aa1f95129e5e54670f1", hex(new Hasher().hash(ascii(twoBlocks))));
    }

    @Test
    public void sha1DigestResetsBetweenMessages() {
        Sha1Hash digest = new Sha1Hash();
        digest.update(ascii("ab"));
        digest.update((byte) 'c');
        byte[] first = digest.digest();
        digest.update(ascii("xabcx"), 1, 3);
        assertArrayEquals(first, digest.digest());
    }

    @Test
    public void lineEndingConversion() throws Exception {
        File src = File.createTempFile("lines", ".txt");
        File dest = File.createTempFile("lines", ".out");
        try {
            Files.write(src.toPath(), ascii("one\rtwo\rlast"));
            new LineEndingConverter().convertCrToLf(src, dest);
            assertEquals("one\ntwo\nlast", new String(Files.readAllBytes(dest.toPath()), StandardCharsets.US_ASCII));
        } finally {
            src.delete();
            dest.delete();
        }
    }

    @Test
    public void rsaEncodeAndDecodeWithAKeyPair() {
        SecureRandom random = new SecureRandom();
        BigInteger p = BigInteger.probablePrime(512, random);
        BigInteger q = BigInteger.probablePrime(512, random);
        BigInteger modulus = p.multiply(q);
        BigInteger e = BigInteger.valueOf(65537);
        BigInteger d = e.modInverse(p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE)));
        RsaCodec codec = new RsaCodec();
        String cipher = codec.encode("hello RSA", key(e, modulus));
        assertEquals("hello RSA", codec.decode(cipher, key(d, modulus)));
    }

    @Test
    public void rsaRoundTripKeepsTabs() {
        SecureRandom random = new SecureRandom();
        BigInteger p = BigInteger.probablePrime(512, random);
        BigInteger q = BigInteger.probablePrime(512, random);
        BigInteger e = BigInteger.valueOf(65537);
        BigInteger d = e.modInverse(p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE)));
        RsaCodec codec = new RsaCodec();
        String cipher = codec.encode("\tone\ttwo", key(e, p.multiply(q)));
        assertEquals("\tone\ttwo", codec.decode(cipher, key(d, p.multiply(q))));
    }

    // as BigIntegerPair and the key generator hold a key: the exponent first, the modulus second
    private static KeyMaterial key(final BigInteger first, final BigInteger second) {
        return new KeyMaterial() {
            public BigInteger getModulus() {
                return first;
            }

            public BigInteger getExponent() {
                return second;
            }

            public String getAlgorithm() {
                return "RSA";
            }
        };
    }

    @Test(expected = PairFormatException.class)
    public void malformedKeyTextIsRejected() throws Exception {
        new BigIntegerPair("not a key");
    }

    @Test
    public void gzipCompressorStaysBehindTheLicenceCheck() {
        try {
            new GzipFileCompressor();
            fail("the licence check let the compressor start");
        } catch (RuntimeException expected) {
            // no licence is installed
        }
    }
}
