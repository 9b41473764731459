/*
 * Serves CsrWriteEvent on the context it is given. For each event it builds a PKCS#10 request from
 * the event's subject name and key pair, signed with the private key, wraps the Base64 data
 * between fixed text pieces and writes the result to the event's path. The writer binds in its
 * constructor and stays bound until destroy. Success is reported with setHandled; any Throwable is
 * handed back through setFailure instead of propagating.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager.server.csr;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.Destroyable;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;

import java.io.File;
import java.security.KeyPair;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.PKCS10CertificationRequest;

class CsrFileWriter implements Destroyable, CsrRequestHandler {
    /**
     * Index roles: 0 starts the text, 2 and then 1 follow the Base64 data, 3 is compared with the
     * public key algorithm name, and 4 is the third argument to IOTools.writeFile.
     */
    private static final String[] encodedStrings;
    private static final String defaultSignatureAlgorithm;
    private static final String matchedSignatureAlgorithm;
    private final EventContext eventContext;
    
    static {
        encodedStrings = new String[] {
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars("")),
                decode(xorChars(""))
        };

        defaultSignatureAlgorithm = decode(xorChars(""));
        matchedSignatureAlgorithm = decode(xorChars(""));
    }

    public CsrFileWriter(EventContext context) {
        Assert.notNull(context);
        eventContext = context;
        // From here on, every CsrWriteEvent executed on this context reaches handle, until destroy
        // unbinds it.
        eventContext.bind(CsrWriteEvent.class, this);
    }

    /**
     * Catching Throwable means a malformed name, a signing error or an I/O error all end in
     * setFailure, and the caller sees them only through the event.
     */
    public void handle(CsrWriteEvent event) {
        try {
            String request = buildRequest(event.getSubject(), event.getKeyPair());
            IOTools.writeFile(request, new File(event.getPath()), encodedStrings[4]);
            event.setHandled();
        } catch(Throwable t) {
            event.setFailure(t);
        }
    }

    /**
     * Must be called with the same context and class used in the constructor, or the binding stays
     * in place.
     */
    public void destroy() {
        eventContext.unbind(CsrWriteEvent.class, this);
    }

    /**
     * X500Principal parses dn and throws IllegalArgumentException if the name is malformed; the
     * request is built with no attributes (the null argument) and signed with the private key of
     * the same pair whose public key it carries.
     */
    private String buildRequest(String dn, KeyPair keyPair) throws Exception {
        X500Principal subject = new X500Principal(dn);
        PKCS10CertificationRequest csr = new PKCS10CertificationRequest(signatureAlgorithmFor(keyPair), subject, keyPair.getPublic(), null, keyPair.getPrivate());
        byte[] data = csr.getEncoded();
        StringBuffer results = new StringBuffer(encodedStrings[0]);
        results.append(Base64Format.formatData(data)).append(encodedStrings[2]);
        results.append(encodedStrings[1]);
        return results.toString();
    }

    /**
     * Picks the signature algorithm from the public key's algorithm name, compared
     * case-insensitively with entry 3; any other key type gets the default.
     */
    private String signatureAlgorithmFor(KeyPair keyPair) {
        boolean matchesAlgorithm = (keyPair.getPublic().getAlgorithm().equalsIgnoreCase(encodedStrings[3]));
        return (matchesAlgorithm) ? matchedSignatureAlgorithm : defaultSignatureAlgorithm;
    }

    /**
     * A one-character input gets an extra XOR; inputs of other lengths are returned unchanged.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 100;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5 (index 6 uses the key for 6 % 5
     * = 1) and interns the result.
     */
    private static String decode(char[] encoded) {
        char[] results = encoded;
        for(int i = 0, n = results.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 78; break;
                case 1: key = 97; break;
                case 2: key = 110; break;
                case 3: key = 60; break;
                default: key = 100; break;
            }
            results[i] ^= key;
        }
        return new String(results).intern();
    }
}
