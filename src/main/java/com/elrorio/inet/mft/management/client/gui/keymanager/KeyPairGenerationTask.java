/*
 * Generates a key pair and a certificate for it as a LongTask titled with a localized string,
 * shown over the application frame. The constructor fixes the algorithm, key size and certificate
 * creator. generateAndWait starts the task and rethrows any failure. Execution first creates the
 * key pair and then hands it to the CertificateCreator. Both results are read afterwards through
 * getKeyPair and getCertificate, which return null until execute has finished.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.keymanager.server.CertificateCreator;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.LongTask;
import com.elrorio.util.gui.tools.StringResource;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.cert.Certificate;

public class KeyPairGenerationTask extends LongTask {

    private static final String titleKey;
    /**
     * Name of the security provider handed to KeyPairGenerator.getInstance together with the
     * algorithm.
     */
    private static final String providerName = decode(toCharArray(""));

    private final String algorithm;
    private final int keySize;
    private final CertificateCreator certificateCreator;

    private KeyPair keyPair;
    private Certificate certificate;
    
    static {
        titleKey = decode(toCharArray(""));
    }

    /**
     * The algorithm string and certificate creator are checked through Assert. keySize is not
     * checked here; an unsupported size surfaces when the generator is initialized.
     */
    public KeyPairGenerationTask(EventContext ctx, String algorithm, int keySize, CertificateCreator certificateCreator) {
        super(Registry.getFrame(), new StringResource(ctx, titleKey).toString(), true);
        Assert.isValidString(algorithm);
        this.algorithm = algorithm;
        this.keySize = keySize;
        Assert.notNull(certificateCreator);
        this.certificateCreator = certificateCreator;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public Certificate getCertificate() {
        return certificate;
    }

    /**
     * Starts the task and then calls assertSuccess, which rethrows any failure recorded by the
     * run. It returns this so the call can be chained straight into getKeyPair or getCertificate.
     */
    public KeyPairGenerationTask generateAndWait() throws Throwable {
        start();
        assertSuccess();
        return this;
    }

    @Override
    protected void execute() throws Exception {
        keyPair = generateKeyPair();
        certificate = certificateCreator.createCertificate(keyPair);
    }

    /**
     * Throws NoSuchAlgorithmException or NoSuchProviderException when the named algorithm or
     * provider is unavailable. These propagate out of execute as the task's failure.
     */
    private KeyPair generateKeyPair() throws NoSuchAlgorithmException, NoSuchProviderException {
        KeyPairGenerator keyGen = KeyPairGenerator.getInstance(algorithm, providerName);
        keyGen.initialize(keySize, new SecureRandom());
        return keyGen.generateKeyPair();
    }
    
    private static char[] toCharArray(String str) {
        char[] array = str.toCharArray();
        if (array.length == 1)
            array[0] = (char)(array[0] ^ '\017');
        return array;
    }

    /**
     * Same scheme as the panel's decoder: each char is XOR-ed with an offset chosen by its index
     * mod 5, and the result is interned.
     */
    private static String decode(char[] array) {
        for (int i = 0, size = array.length; i < size; i ++) {
            int offset;
           switch (i % 5) {
           case 0: 
               offset = 120;
               break;
            case 1:
                offset = 41;
                break;
            case 2:
                offset = 113;
                break;
            case 3:
                offset = 100;
                break;
            default: 
                offset = 15;
                break;
           }
           array[i] = (char)(array[i] ^ offset);
        }
        return new String(array).intern();
    }
    
}
