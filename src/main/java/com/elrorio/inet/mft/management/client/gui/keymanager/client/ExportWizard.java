/*
 * A three-step wizard dialog owned by the application frame. Its constructor adds a client
 * KeyGenerationPanel, the keymanager-package KeyGenerationPanel and a KeyExportPanel as steps, in
 * that order. Each public getter reads from one of those panels at call time, and the provider and
 * exporter factories build new objects from the panels' current state. The title comes from a
 * resource pattern filled with the current step number and the step count.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager.client;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.AbstractWizard;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.PublicKeyExporter;

import java.security.PrivateKey;
import java.security.cert.Certificate;

final class ExportWizard extends AbstractWizard {
    /**
     * Built once at class load by passing the masked text through toXorChars and then
     * fromXorChars.
     */
    private static final String titleFormat = fromXorChars(toXorChars(""));

    private final KeyGenerationPanel aliasStep;
    private final com.elrorio.inet.mft.management.client.gui.keymanager.KeyGenerationPanel keyPairStep;
    private final KeyExportPanel exportStep;

    public ExportWizard(EventContext context) {
        super(Registry.getFrame(), "", context);

        aliasStep = new KeyGenerationPanel(context);
        addStep(aliasStep);

        keyPairStep = new com.elrorio.inet.mft.management.client.gui.keymanager.KeyGenerationPanel(this.context);
        addStep(keyPairStep);

        exportStep = new KeyExportPanel(this.context);
        addStep(exportStep);


        // Set only after the three addStep calls, because getTitle reads steps.size(); with
        // currentItem at 0 the pattern gets the arguments 1 and 3.
        setTitle(getTitle());
    }

    @Override
    public String getTitle() {
        return new StringResource(context, titleFormat).toString(new Object[] { new Integer(currentItem + 1), new Integer(steps.size()) });
    }

    public String getAlias() {
        return aliasStep.getName();
    }

    public String getPassword() {
        return aliasStep.getAlgorithm();
    }

    public int getKeySize() {
        return aliasStep.getKeySize();
    }

    public com.elrorio.inet.mft.management.client.gui.keymanager.server.CertificateCreator getKeyProvider() {
        // A new generator is made on every call and holds keyPairStep itself, so it sees whatever
        // that panel contains when it is used.
        return new com.elrorio.inet.mft.management.client.gui.keymanager.server.SelfSignedCertificateGenerator(keyPairStep);
    }

    public String getCertificateAlias() {
        return exportStep.getKeyFilePath();
    }

    public KeyPairExporter createKeyPairExporter(Certificate[] chain) {
        return exportStep.createKeyPairExporter(chain);
    }

    public String getExportPath() {
        return exportStep.getCertificateFilePath();
    }

    public CertificateExporter getCertificateExporter() {
        return exportStep.createCertificateExporter();
    }

    public String getExportPassword() {
        return exportStep.getPublicKeyFilePath();
    }

    public PublicKeyExporter createPublicKeyExporter(PrivateKey key) {
        // Passes getAlias(), the first step's name value, along with the given key.
        return exportStep.createPublicKeyExporter(getAlias(), key);
    }

    // Decodes the masked string constants
    private static char[] toXorChars(String str) {
        // Only a one-character string is XORed here, with 0x4f; an empty or longer string passes
        // through unchanged.
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4f;
        }
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        // XORs each char in place with a mask chosen by its index modulo 5, then interns the
        // result; for example, index 6 gives 6 % 5 = 1 and the mask 0x07.
        int len$ = chars.length;
        for (int i$ = 0; len$ > i$; i$++) {
            char c = chars[i$];
            int mask;
            switch (i$ % 5) {
                case 0:
                    mask = 0x5a;
                    break;
                case 1:
                    mask = 0x07;
                    break;
                case 2:
                    mask = 0x57;
                    break;
                case 3:
                    mask = 0x6a;
                    break;
                default:
                    mask = 0x4f;
                    break;
            }
            chars[i$] = (char) (c ^ mask);
        }
        return new String(chars).intern();
    }
}
