/*
 * Keeps a single certificate as its raw encoded bytes in one file, and offers it both as one
 * certificate and as a one-element chain. Reads build a CertificateFactory for the configured
 * type, through the named provider when one is set, and parse the file. Writes overwrite the file
 * with the certificate's encoding. The accessors and the single-certificate methods synchronize on
 * the instance, and the chain methods delegate to those methods.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;

public class RawCertificateFile implements CertificateImporter, CertificateExporter, CertificateChainImporter, CertificateChainExporter {

    private String type;
    private String provider;
    private File file;

    /**
     * Certificate type used by the constructor that takes only a File.
     */
    private static final String certificateStrings = xorToString(toXorChars(""));

    public RawCertificateFile(String type, String provider, File file) {
        setType(type);
        setProvider(provider);
        setFile(file);
    }

    public RawCertificateFile(String type, File file) {
        // A null provider makes getCertificate look up the factory by type alone.
        this(type, null, file);
    }

    public RawCertificateFile(File file) {
        this(certificateStrings, file);
    }

    public synchronized String getType() {
        return type;
    }

    public synchronized void setType(String type) {
        Assert.isValidString(type);
        this.type = type;
    }

    public synchronized String getProvider() {
        return provider;
    }

    /**
     * Not validated; getCertificate uses it only when StringTools.isValidString accepts it.
     */
    public synchronized void setProvider(String provider) {
        this.provider = provider;
    }

    public synchronized File getFile() {
        return file;
    }

    public synchronized void setFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public synchronized CertificateRecord getCertificate() throws IOException {
        // Opened before the try, so a missing file throws FileNotFoundException directly, while
        // the finally closes the stream on every later path.
        FileInputStream input = new FileInputStream(file);
        try {
            CertificateFactory factory;
            if (StringTools.isValidString(provider)) {
                factory = CertificateFactory.getInstance(type, provider);
            } else {
                factory = CertificateFactory.getInstance(type);
            }
            // Any failure, such as an unknown type or provider or content that cannot be parsed,
            // is wrapped as an IOException.
            return new CertificateRecord(factory.generateCertificate(input));
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(input);
        }
    }

    public synchronized void setCertificate(CertificateRecord record) throws IOException {
        // Opening the stream truncates the file before encoding, so a CertificateEncodingException
        // leaves the file empty.
        FileOutputStream output = new FileOutputStream(file);
        try {
            output.write(record.getCertificate().getEncoded());
        } catch (CertificateEncodingException e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(output);
        }
    }

    public Certificate[] getCertificateChain() throws IOException {
        return new Certificate[]{getCertificate().getCertificate()};
    }

    public void setCertificateChain(Certificate[] chain) throws IOException {
        // Only the first element is written and the rest of the chain is dropped; an empty array
        // throws ArrayIndexOutOfBoundsException.
        setCertificate(new CertificateRecord(chain[0]));
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 11;
        }
        return chars;
    }

    private static String xorToString(char[] encStr) {
        for (int i = 0, encStrLength = encStr.length; i < encStrLength; i++) {
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 75;
                    break;
                case 1:
                    xor = 64;
                    break;
                case 2:
                    xor = 41;
                    break;
                case 3:
                    xor = 13;
                    break;
                default:
                    xor = 11;
                    break;
            }
            encStr[i] = (char) (encStr[i] ^ xor);
        }
        return new String(encStr).intern();
    }

}
