/*
 * Provides the shared Diffie-Hellman machinery for SSH2 key exchange: a base and modulus, optional
 * JCE provider, key pair generation and shared-secret computation. bind registers the KEXDH init
 * and reply assemblers on a connection and then calls the bindSessionEvents hook, which subclasses
 * override to hook session events. Subclasses call generateKeyPair for their own ephemeral key and
 * computeSharedSecret once the peer's public value is known. HashImpl supplies a SHA-1 backed Hash
 * for the exchange.
 */
package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.BindHandler;
import com.elrorio.inet.ssh.impl.common.Hash;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgKexdhInitAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgKexdhReplyAssembler;
import com.elrorio.inet.ssh.impl.v2.common.AbstractService;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.Assert;
import com.elrorio.Sha1Hash;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.logging.Logger;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

public abstract class AbstractDHKeyExchanger extends AbstractService implements BindHandler {

    public static final BigInteger GROUP_1_BASE= BigInteger.valueOf(2L);
    /**
     * Parsed as base-16 text, so the decoded string must be hexadecimal digits or the class fails
     * to initialize with NumberFormatException.
     */
    public static final BigInteger GROUP_1_MODULUS= new BigInteger(xorDecode(toChars("")), 16);
    protected static final String JCE_ALGORITHM=xorDecode(toChars(""));
    /**
     * A single static array shared by every exchanger and every connection it binds.
     */
    protected static final SshMsgAssembler[] ASSEMBLERS=new SshMsgAssembler[]{new SshMsgKexdhInitAssembler(), new SshMsgKexdhReplyAssembler()};

    protected final BigInteger base;
    protected final BigInteger modulus;

    protected final String provider;
    protected final Logger logger;

    protected AbstractDHKeyExchanger(BigInteger base, BigInteger modulus, String provider) {
        Assert.notNull(base);
        this.base= base;
        Assert.notNull(modulus);
        this.modulus= modulus;
        this.provider= provider;
        this.logger= Logger.getLogger(strings);
    }

    /**
     * Always returns true; assemblers are registered before the session-event hook runs.
     */
    public boolean bind(ConnectionContext ctx) {
        bindMessageAssemblers(ctx, ASSEMBLERS);
        bindSessionEvents(ctx);
        return true;
    }

    /**
     * Does nothing by default; subclasses override it.
     */
    protected void bindSessionEvents(ConnectionContext ctx) {}

    protected KeyPair generateKeyPair() {
        try {
            KeyPairGenerator generator=null;
            if (provider != null) {
                generator=KeyPairGenerator.getInstance(JCE_ALGORITHM, provider);
            }
            else {
                // With no provider name, JCA picks the first installed provider offering the
                // algorithm.
                generator=KeyPairGenerator.getInstance(JCE_ALGORITHM);
            }
            // DHParameterSpec takes the modulus first and then the base.
            generator.initialize(new DHParameterSpec(modulus, base));
            KeyPair keyPair=null;
            BigInteger publicKey=null;
            // regenerate until the public value lies strictly between 1 and the modulus
            do {
                keyPair=generator.genKeyPair();
                publicKey=((DHPublicKey) keyPair.getPublic()).getY();
            } while (publicKey.compareTo(BigInteger.ONE) <= 0 || publicKey.compareTo(modulus) >= 0);
            return keyPair;
        }
        catch (Exception ex) {
            // Wraps any failure, such as an unknown algorithm or provider or rejected parameters,
            // so callers see an unchecked exception.
            throw new RuntimeException(ex);
        }
    }

    protected byte[] computeSharedSecret(BigInteger privateKey, BigInteger publicKey) {
        // Raises the peer value to our private exponent modulo the modulus; with modulus 23,
        // public 5 and private 6, 5^6 = 15625, and 15625 mod 23 = 8, giving the byte array {8}.
        byte[] secretKey=publicKey.modPow(privateKey, modulus).toByteArray();
        ByteArrayOutputStream mpint=new ByteArrayOutputStream();
        try {
            // The raw big-endian bytes are passed through SshMpint.writeValue, and the bytes it
            // wrote are returned in place of the raw array.
            SshMpint.writeValue(secretKey, mpint);
            return mpint.toByteArray();
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 3;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ keyAt(i));
        }
        return new String(chars).intern();
    }

    private static int keyAt(int index) {
        switch (index % 5) {
            case 0: return 69;
            case 1: return 95;
            case 2: return 123;
            case 3: return 58;
            default: return 3;
        }
    }

private static final String strings=xorDecode(toChars(""));

/**
 * Each instance owns its own Sha1Hash, created in the instance initializer, and forwards every
 * Hash call to it, so instances share no state.
 */
protected static final class HashImpl implements Hash {


    private final Sha1Hash digester;

    {
        digester= new Sha1Hash();
    }

    public HashImpl() {}

    public int getLength() {
        return digester.getLength();
    }

    public void update(byte b) {
        digester.update(b);
    }

    public void update(byte[] bytes) {
        digester.update(bytes);
    }

    public void update(byte[] bytes, int offset, int length) {
        digester.update(bytes, offset, length);
    }

    public byte[] digest() {
        return digester.digest();
    }

    public void reset() {
        digester.reset();
    }
}

}
