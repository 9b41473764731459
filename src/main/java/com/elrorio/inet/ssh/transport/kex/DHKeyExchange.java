/*
 * Runs a Diffie-Hellman key exchange over an SSH transport, either as client or as server, using a
 * fixed group with generator 2. Each side makes a key pair and sends its public value in an init
 * or reply message. It derives the shared secret from the peer's value and hashes both version
 * strings, both KEXINIT payloads, the host key, both public values and the secret into the
 * exchange hash. The client checks the host key and, if asked, the server's signature; the server
 * signs the hash. Instance fields carry state between steps, so the calls must run in the order
 * that runClient and runServer use.
 */
package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.transport.AlgorithmSuite;
import com.elrorio.inet.ssh.transport.InvalidHostKeyException;
import com.elrorio.inet.ssh.transport.KeyCreator;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.inet.ssh.transport.kex.messages.SshMsgKexDhInit;
import com.elrorio.inet.ssh.transport.kex.messages.SshMsgKexDhReply;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.util.HostKeyVerifier;
import com.elrorio.util.event.AbstractEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

public class DHKeyExchange extends KeyExchange {
    public static final String ALGORITHM;

    private static final String keyPairAlgorithm;
    private static final String digestAlgorithm;
    private static final BigInteger generator;
    private static final BigInteger prime;
    private static final DHParameterSpec paramSpec;

    private KeyPair keyPair = null;
    /**
     * On both sides firstPublic holds e, the client's value, and secondPublic holds f, the
     * server's value. Each side fills its own value from its key pair and takes the other from the
     * peer's message.
     */
    private BigInteger firstPublic = null;
    private BigInteger secondPublic = null;
    /**
     * On the client this holds the bytes received in the reply, and on the server the bytes
     * formatted from its key. It is hashed as an SSH string.
     */
    private byte[] hostKey = null;
    /**
     * This one digest computes the exchange hash and is also handed to KeyCreator.
     */
    private final MessageDigest digest;
    /**
     * K is stored already mpint-encoded, so computeExchangeHash appends these bytes as they are.
     */
    protected byte[] sharedSecret = null;
    protected byte[] exchangeHash = null;

    public DHKeyExchange(Transport transport) throws KeyExchangeException {
        super(ALGORITHM, transport);

        try {
            digest = MessageDigest.getInstance(digestAlgorithm);
        } catch (Exception ex) {
            throw new KeyExchangeException(ex);
        }
        // Registers types 30 and 31 with the transport so that receiveMessage can turn them into
        // these classes.
        registerMessages();
    }

    private void registerMessages() {
        transport.registerMessage(SshMsgKexDhInit.TYPE, SshMsgKexDhInit.class);
        transport.registerMessage(SshMsgKexDhReply.TYPE, SshMsgKexDhReply.class);
    }

    @Override
    public synchronized KeyCreator runClient(final boolean verify, final KeyFormat keyFormat) throws IOException {
        boolean eventFlag = KeyExchange.eventFlag;

        // The key pair must exist before computeSharedSecret, which reads its private exponent.
        generateKeyPair();
        firstPublic = ((DHPublicKey) keyPair.getPublic()).getY();
        SshMsgKexDhInit msgInit = new SshMsgKexDhInit(firstPublic);
        transport.sendMessage(msgInit);
        Message msg = transport.receiveMessage();
        // Rejects any other message type before the cast below.
        checkReply(msg);
        SshMsgKexDhReply msgReply = (SshMsgKexDhReply) msg;
        secondPublic = msgReply.getF();
        // The peer's f is range-checked here before the host key is looked at.
        computeSharedSecret(secondPublic);
        hostKey = msgReply.getServerHostKey();
        verifyHostKey();
        // Needs hostKey, both public values and sharedSecret, so it runs after all of them are
        // set.
        computeExchangeHash();
        if (verify) {
            byte[] rawSig = msgReply.getSignature();
            // Parses the signature and the key out of the host key blob and checks the signature
            // against the exchange hash. This step is skipped when verify is false.
            keyFormat.verifySignature(keyFormat.getSignatureFrom(rawSig), exchangeHash, keyFormat.getKeyFrom(hostKey));
        }
        KeyCreator keyCreator = new KeyCreator(sharedSecret, exchangeHash, digest);

        if (AbstractEvent.flipped) {
            KeyExchange.eventFlag = !eventFlag;
        }

        return keyCreator;
    }

    private void verifyHostKey() throws TransportException {
        HostKeyVerifier verifier = transport.getHostKeyVerifier();
        // The host key is checked against the address of the socket's peer.
        InetAddress addr = transport.getSocket().getInetAddress();
        try {
            verifier.verify(addr, hostKey);
        } catch (Exception ex) {
            // Any failure from the verifier, of any exception type, becomes
            // InvalidHostKeyException, and the original cause is not kept.
            throw new InvalidHostKeyException(strings[2]);
        }
    }

    @Override
    public synchronized KeyCreator runServer(final KeyPair serverKeys, final KeyFormat keyFormat) throws IOException {
        boolean eventFlag = KeyExchange.eventFlag;
        generateKeyPair();
        secondPublic = ((DHPublicKey) keyPair.getPublic()).getY();
        Message msg = transport.receiveMessage();
        checkInit(msg);
        SshMsgKexDhInit msgInit = (SshMsgKexDhInit) msg;
        firstPublic = msgInit.getE();
        computeSharedSecret(firstPublic);
        // The same bytes go into the hash and into the reply, so the client hashes an identical
        // K_S.
        hostKey = keyFormat.format(serverKeys.getPublic());
        computeExchangeHash();
        // Signs the exchange hash with the server's private key.
        byte[] sig = keyFormat.sign(exchangeHash, serverKeys.getPrivate());
        SshMsgKexDhReply msgReply = new SshMsgKexDhReply(hostKey, secondPublic, sig);
        transport.sendMessage(msgReply);
        KeyCreator keyCreator = new KeyCreator(sharedSecret, exchangeHash, digest);

        if (eventFlag) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }

        return keyCreator;
    }

    private void generateKeyPair() throws KeyExchangeException {
        boolean eventFlag = KeyExchange.eventFlag;
        try {
            String provider = null;
            // Reads a provider name from the system property keyed by strings[1]. If the property
            // is absent or blank, the default provider lookup is used.
            if ((System.getProperties().getProperty(strings[1])) != null) {
                provider = System.getProperties().getProperty(strings[1]);
            }
            KeyPairGenerator keyGen;

            if (provider != null && provider.trim().length() != 0) {
                keyGen = KeyPairGenerator.getInstance(keyPairAlgorithm, provider);
            } else {
                keyGen = KeyPairGenerator.getInstance(keyPairAlgorithm);
            }

            // The fixed paramSpec makes both peers use the same prime and generator.
            keyGen.initialize(paramSpec);

            do {
                keyPair = keyGen.genKeyPair();
                BigInteger y = ((DHPublicKey) keyPair.getPublic()).getY();

                // Accepts y only when 1 < y < prime; otherwise the loop may generate a new pair.
                if (y.compareTo(BigInteger.ONE) <= 0 || y.compareTo(prime) >= 0) {
                    // key is not suitable, retry
                } else {
                    break;
                }
            } while (!eventFlag);
        } catch (Exception ex) {
            // Wraps any failure, such as an unknown algorithm or provider or rejected parameters.
            throw new KeyExchangeException(ex);
        }
    }

    private void checkReply(final Message msg) throws KeyExchangeException {

        if (msg instanceof SshMsgKexDhReply) {
            return;
        }

        // The message ends with the unexpected type number.
        throw new KeyExchangeException(strings[0] + msg.getType());
    }

    private void checkInit(final Message msg) throws KeyExchangeException {
        if (msg instanceof SshMsgKexDhInit) {
            return;
        }

        throw new KeyExchangeException(strings[0] + msg.getType());
    }

    private void computeSharedSecret(BigInteger otherPublic) throws KeyExchangeException {
        // The peer's value must satisfy 1 < v < p-1. For p = 23, the values 2 through 21 pass,
        // while 1 and 22 are rejected because they leave K as only 1 or p-1.
        if (otherPublic.compareTo(BigInteger.ONE) <= 0 || otherPublic.compareTo(prime.subtract(BigInteger.ONE)) >= 0) {
            throw new KeyExchangeException("Invalid DH public value");
        }
        DHPrivateKey privKey = (DHPrivateKey) keyPair.getPrivate();
        BigInteger privKeyValue = privKey.getX();
        // Computes K = v^x mod p. For example, with p = 23, v = 5 and x = 6: 5^6 = 15625, and
        // 15625 mod 23 = 8.
        BigInteger K = otherPublic.modPow(privKeyValue, prime);
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            // Encodes K as an SSH mpint, the form used in the hash and by KeyCreator.
            SshMpint.writeBigIntegerTo(K, out);
            sharedSecret = out.toByteArray();
        } catch (IOException ex) {
            throw new KeyExchangeException(ex);
        }
    }

    private void computeExchangeHash() throws KeyExchangeException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AlgorithmSuite suite = transport.getCurrentSuite();
        try {
            // Version strings are turned into bytes with the charset named by strings[3]. The
            // field order is fixed, and any change alters the hash so it no longer matches the
            // peer's.
            SshString.writeValue(transport.getClientVersion().toString().getBytes(strings[3]), out);
            SshString.writeValue(transport.getServerVersion().toString().getBytes(strings[3]), out);
            SshString.writeValue(encodeInit(suite.getClientInitMsg()), out);
            SshString.writeValue(encodeInit(suite.getServerInitMsg()), out);
            SshString.writeValue(hostKey, out);
            SshMpint.writeBigIntegerTo(firstPublic, out);
            SshMpint.writeBigIntegerTo(secondPublic, out);
            out.write(sharedSecret);
            // Clears any earlier input so the hash covers only this buffer.
            digest.reset();
            exchangeHash = digest.digest(out.toByteArray());
        } catch (IOException ex) {
            throw new KeyExchangeException(ex);
        }
    }

    /**
     * Produces a KEXINIT message's bytes exactly as its writeTo emits them.
     */
    private byte[] encodeInit(final SshMsgKexInit msg) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        msg.writeTo(out);
        return out.toByteArray();
    }

    static {

        // Fills the strings table by use: [0] is the prefix for unexpected messages, [1] is the
        // provider property key, [2] is the host key failure text, and [3] is the charset name.
        String[] values = new String[4];

        ALGORITHM = decodeString(prepareChars(""));
        digestAlgorithm = decodeString(prepareChars(""));
        keyPairAlgorithm = decodeString(prepareChars(""));
        values[0] = decodeString(prepareChars(""));
        values[1] = decodeString(prepareChars(""));
        values[2] = decodeString(prepareChars(""));
        values[3] = decodeString(prepareChars(""));
        strings = values;

        generator = BigInteger.valueOf(2);
        // The prime is parsed as a base-16 number.
        prime = new BigInteger(decodeString(prepareChars("")), 16);
        paramSpec = new DHParameterSpec(prime, generator);
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepareChars(final String s) {
        final char[] chars = s.toCharArray();
        // Only a one-character array is changed, and decodeString then applies its index-0 value
        // to that same character.
        if (chars.length == 1) {
            chars[0] ^= 0x4a;
        }
        return chars;
    }

    // XORs the characters with a repeating five-value key and interns the result.
    private static String decodeString(final char[] strArray) {
        int len = strArray.length;
        for (int i=0; i < len; i++) {
            // The XOR value is chosen by index mod 5. For example, index 7 gives 7 % 5 = 2, which
            // uses 0x7C.
            switch (i % 5) {
                case 0:
                    strArray[i] ^= 0x76;
                    break;
                case 1:
                    strArray[i] ^= 0x4B;
                    break;
                case 2:
                    strArray[i] ^= 0x7C;
                    break;
                case 3:
                    strArray[i] ^= 0x15;
                    break;
                default:
                    strArray[i] ^= 0x4A;
                    break;
            }
        }
        // intern returns the canonical shared instance of the result.
        return new String(strArray).intern();
    }

    /**
     * Assigned exactly once, in the static block, before any instance is created.
     */
    private static final String[] strings;
}
