/*
 * Supports the key store web pages. It supplies the option lists for key types, lengths and file
 * formats, issues and checks a per-session form challenge, and keeps generated private key bytes
 * in the HTTP session between requests. storePrivateKey fills that slot, either from a PGP secret
 * key ring or through formatPrivateKey. getPrivateKeyData and getPrivateKeyHash read it back, and
 * the result handlers call clearPrivateKeyData before a new generation or import. readPublicKey
 * parses uploaded public keys by their KeyFileFormat, and getPgpKeys fetches the PGP keystore with
 * a domain request.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.PgpKeystoreRequest;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.util.MD5;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.Identifier;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.ByteArrayOutputStream;
import com.elrorio.util.io.DataTools;
import com.elrorio.util.io.MemorySource;
import com.elrorio.util.keystore.files.Base64Codec;
import com.elrorio.util.keystore.files.OneLinePublicKeyCodec;
import com.elrorio.util.keystore.files.PemPublicKeyReader;
import com.elrorio.util.keystore.files.PuttyPublicKeyCodec;
import com.elrorio.util.keystore.files.SshDsaPublicKeyCodec;
import com.elrorio.util.keystore.files.SshRsaPublicKeyCodec;
import com.elrorio.util.keystore.files.jce.JCEPublicKeyReader;

import com.elrorio.inet.mft.subsystems.authentication.keystore.KeyStoreWriter2;
import com.elrorio.inet.mft.subsystems.authentication.keystore.PemPrivateKeyWriter;
import com.elrorio.inet.mft.subsystems.authentication.keystore.PgpKeyRings;
import com.elrorio.inet.mft.subsystems.authentication.keystore.PrivateKeyEncoder;
import com.elrorio.inet.mft.subsystems.authentication.keystore.RawPrivateKeyEncoder;
import com.elrorio.inet.mft.subsystems.authentication.keystore.SelfSignedCertificateFactory;

import java.io.IOException;
import java.security.KeyPair;
import java.security.PublicKey;

import org.bouncycastle.openpgp.PGPSecretKeyRing;

@SuppressObfuscation
public class ViewHelper
{

    /**
     * Request context whose HTTP session stores the challenge and the key bytes; the constructor
     * rejects null.
     */
    private RequestContext context;
    /**
     * Session attribute under which getFormChallenge stores the challenge that isOriginalForm
     * compares against.
     */
    private static final String CHALLENGE_SESSION_ATTRIBUTE;
    /**
     * Session attribute that holds the encoded private key bytes written by setPrivateKeyData.
     */
    private static final String KEY_DATA_SESSION_ATTRIBUTE;
    private static final String[] GENERATE_KEY_FILE_FORMATS;
    private static final String[] IMPORT_KEY_FILE_FORMATS;
    private static final String[] KEY_TYPES;
    private static final int[] KEY_LENGTHS;
    private static final String[] strings;

    static {
        CHALLENGE_SESSION_ATTRIBUTE = decodeString(decodeChars(""));
        KEY_DATA_SESSION_ATTRIBUTE = decodeString(decodeChars(""));
        // By use, strings[0] and strings[2] are format patterns for error messages, and strings[1]
        // and strings[3] are key algorithm names used by readPublicKey and offered in KEY_TYPES.
        String rv[] = new String[4];
        rv[0] = decodeString(decodeChars(""));
        rv[1] = decodeString(decodeChars(""));
        rv[2] = decodeString(decodeChars(""));
        rv[3] = decodeString(decodeChars(""));
        strings = rv;
        // The generation list names the four formats formatPrivateKey handles, and the import list
        // names the four formats readPublicKey handles.
        GENERATE_KEY_FILE_FORMATS = (new String[] {
            KeyFileFormat.PEM.name(), KeyFileFormat.PKCS8.name(), KeyFileFormat.PKCS12.name(), KeyFileFormat.JKS.name()
        });
        IMPORT_KEY_FILE_FORMATS = (new String[] {
            KeyFileFormat.X509.name(), KeyFileFormat.PEM.name(), KeyFileFormat.Putty.name(), KeyFileFormat.SSH.name()
        });
        // The public key and PGP getters return the same arrays, so both pages offer the same
        // types and lengths.
        KEY_TYPES = (new String[] {
            strings[3], strings[1]
        });
        KEY_LENGTHS = (new int[] {
            1024, 2048
        });
    }

    public ViewHelper(RequestContext context)
    {
        Assert.notNull(context);
        this.context = context;
    }

    /**
     * Returns the shared static array itself, so a caller that writes into it changes the list for
     * every later request.
     */
    public int[] getPublicKeyLengths()
    {
        return KEY_LENGTHS;
    }

    public String[] getPublicKeyTypes()
    {
        return KEY_TYPES;
    }

    public String[] getPgpKeyTypes()
    {
        return KEY_TYPES;
    }

    public int[] getPgpKeyLengths()
    {
        return KEY_LENGTHS;
    }

    public String[] getImportKeyFileFormats()
    {
        return IMPORT_KEY_FILE_FORMATS;
    }

    public String[] getGenerateKeyFileFormats()
    {
        return GENERATE_KEY_FILE_FORMATS;
    }

    /**
     * Each call makes a new 32-character alphanumeric challenge and overwrites the session copy,
     * so only the most recently rendered form passes isOriginalForm.
     */
    public String getFormChallenge()
    {
        Identifier id = new Identifier();
        String challenge = new String(id.generateAlphaNumeric(32));
        context.setHttpSessionAttribute(CHALLENGE_SESSION_ATTRIBUTE, challenge);
        return challenge;
    }

    /**
     * When no key bytes are in the session, an empty array is hashed instead, so the page can
     * still show a value.
     */
    public String getPrivateKeyHash()
    {
        byte target[] = getPrivateKeyData();
        if(target == null)
            target = new byte[0];
        return (new MD5(target)).getHash();
    }

    /**
     * Returns false when no challenge was issued in this session or when the value differs. The
     * challenge is not removed, so the same value keeps passing until getFormChallenge runs again.
     */
    public boolean isOriginalForm(String formChallenge)
    {
        String ch = (String)context.getHttpSessionAttribute(CHALLENGE_SESSION_ATTRIBUTE);
        return ch != null && ch.equals(formChallenge);
    }

    /**
     * Returns null when nothing is stored; the cast throws if another type sits under the
     * attribute.
     */
    byte[] getPrivateKeyData()
    {
        return (byte[])context.getHttpSessionAttribute(KEY_DATA_SESSION_ATTRIBUTE);
    }

    void setPrivateKeyData(byte data[])
    {
        context.setHttpSessionAttribute(KEY_DATA_SESSION_ATTRIBUTE, data);
    }

    void clearPrivateKeyData()
    {
        context.removeHttpSessionAttribute(KEY_DATA_SESSION_ATTRIBUTE);
    }

    /**
     * Replaces any stored key bytes with the encoding that format selects.
     */
    void storePrivateKey(KeyPair keyPair, KeyFileFormat format, char passPhrase[])
        throws Exception
    {
        setPrivateKeyData(formatPrivateKey(keyPair, format, passPhrase));
    }

    /**
     * Writes the ring, protected by passPhrase, into a memory buffer and stores the bytes. If
     * writing fails nothing is stored, and the finally block still closes the buffer.
     */
    void storePrivateKey(PGPSecretKeyRing sr, char passPhrase[])
        throws Exception
    {
        ByteArrayOutputStream baos = null;
        try
        {
            baos = new ByteArrayOutputStream();
            PgpKeyRings.writeSecretKeyRing(sr, baos, passPhrase);
            setPrivateKeyData(baos.toByteArray());
        }
        finally
        {
            IOTools.close(baos);
        }
    }

    /**
     * Domain request failures are rethrown unchecked as PgpKeystoreException, with this helper
     * attached.
     */
    PgpKeystore getPgpKeys()
    {
        PgpKeystore rv;
        try
        {
            PgpKeystoreRequest request = new PgpKeystoreRequest();
            rv = context.postDomainRequest(request).getKeystore();
        }
        catch(Request.RequestException e)
        {
            throw new PgpKeystoreException(this, e);
        }
        return rv;
    }

    /**
     * Each case passes the bytes to DataTools.read with several candidate readers, one for each
     * key algorithm or encoding. For example, an SSH file gets base64 and one-line readers for
     * both RSA and DSA keys.
     */
    PublicKey readPublicKey(KeyFileFormat format, byte data[])
        throws IOException
    {
        PublicKey rv;
        switch(format)
        {
        case X509:
            rv = DataTools.read(new MemorySource(data),
                new JCEPublicKeyReader(strings[3], null), new JCEPublicKeyReader(strings[1], null));
            break;

        case PEM:
            rv = DataTools.read(new MemorySource(data),
                new PemPublicKeyReader(new JCEPublicKeyReader(strings[3], null)), new PemPublicKeyReader(new JCEPublicKeyReader(strings[1], null)));
            break;

        case Putty:
            rv = DataTools.read(new MemorySource(data),
                new PuttyPublicKeyCodec(new SshDsaPublicKeyCodec(null)), new PuttyPublicKeyCodec(new SshRsaPublicKeyCodec(null)));
            break;

        case SSH:
            rv = DataTools.read(new MemorySource(data),
                new Base64Codec<>(new SshRsaPublicKeyCodec(null)), new Base64Codec<>(new SshDsaPublicKeyCodec(null)), new OneLinePublicKeyCodec(new SshRsaPublicKeyCodec(null)), new OneLinePublicKeyCodec(new SshDsaPublicKeyCodec(null)));
            break;

        // Formats outside these four, such as PKCS8, throw IllegalArgumentException with a message
        // built from the strings[2] pattern.
        default:
            throw new IllegalArgumentException(String.format(strings[2], new Object[] {
                format
            }));
        }
        return rv;
    }

    /**
     * Picks an encoder by format and encodes only the private key. PEM uses passPhrase directly
     * and PKCS8 ignores it. PKCS12 and JKS use it as the store password and pair the key with a
     * new self-signed certificate for the key pair.
     */
    private byte[] formatPrivateKey(KeyPair pair, KeyFileFormat format, char passPhrase[])
        throws Exception
    {
        // a non-zero flag makes every case fall through to the exception
        int ch = KeyStoreMessageHandler.counter;
        PrivateKeyEncoder encoder;
        switch(format)
        {
        case PEM:
            encoder = new PemPrivateKeyWriter(passPhrase);
            if(ch == 0)
                break;

        case PKCS8:
            encoder = new RawPrivateKeyEncoder();
            if(ch == 0)
                break;

        case PKCS12:
            KeyStoreWriter2 writer = KeyStoreWriter2.createDefault();
            writer.setStorePassword(passPhrase);
            writer.setCertificateChain((new SelfSignedCertificateFactory()).createCertificate(pair));
            encoder = writer;
            if(ch == 0)
                break;

        case JKS:
            KeyStoreWriter2 w = KeyStoreWriter2.createWithoutProvider();
            w.setStorePassword(passPhrase);
            w.setCertificateChain((new SelfSignedCertificateFactory()).createCertificate(pair));
            encoder = w;
            if(ch == 0)
                break;

        // Formats outside the four handled above, such as X509, throw IllegalArgumentException
        // built from strings[0].
        default:
            throw new IllegalArgumentException(String.format(strings[0], new Object[] {
                format
            }));
        }
        // Reached only after a case has set encoder and broken out, so encoder is always assigned
        // here.
        return encoder.encode(pair.getPrivate());
    }

    /**
     * Returns the characters; a single-character input is XORed with a fixed value first.
     */
    private static char[] decodeChars(String s)
    {
        char rv1[] = s.toCharArray();
        if(rv1.length == 1)
            rv1[0] ^= 0x78;
        return rv1;
    }

    /**
     * XORs each character in place with a key picked by position modulo 5 and returns the interned
     * result.
     */
    private static String decodeString(char rv1[])
    {
        int l = rv1.length;
        char rv2[] = rv1;
        for(int i = 0; l > i; i++)
        {
            rv2[i] = (char)(rv2[i] ^ (i % 5 == 0 ? 40 : i % 5 == 1 ? 73 : i % 5 == 2 ? 108 : i % 5 == 3 ? 42 : 120));
            l = l;
        }

        return (new String(rv2)).intern();
    }

}
