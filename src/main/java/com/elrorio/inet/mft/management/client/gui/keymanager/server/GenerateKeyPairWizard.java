/*
 * Two-step wizard that collects the settings for a new server key pair: a KeyPairSettingsPanel
 * first, then a KeyGenerationPanel for the certificate. The getters read values from the first
 * panel. createCertificateCreator wraps the second panel in a SelfSignedCertificateGenerator,
 * which GenerateKeyPairAction uses after the wizard closes. The title is rebuilt from the current
 * step index and the step count.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager.server;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.keymanager.KeyGenerationPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.AbstractWizard;

final class GenerateKeyPairWizard extends AbstractWizard {
    private static final String titleFormatKey;

    private final KeyPairSettingsPanel aliasStep;
    private final KeyGenerationPanel certificateSettingsPanel;

    public GenerateKeyPairWizard(EventContext context) {
        // The title starts empty and is set only after both steps are added, because getTitle
        // counts the steps.
        super(Registry.getFrame(), "", context);

        aliasStep = new KeyPairSettingsPanel(this.context);
        addStep(aliasStep);

        certificateSettingsPanel = new KeyGenerationPanel(this.context);
        addStep(certificateSettingsPanel);

        setTitle(getTitle());
    }

    @Override
    public String getTitle() {
        // currentItem is zero-based, hence the +1. With two steps, the first page formats the key
        // with 1 and 2, and the second page with 2 and 2.
        Object[] args = new Object[]{
                new Integer(currentItem + 1),
                new Integer(steps.size())
        };
        return new StringResource(
                context,
                titleFormatKey
        ).toString(args);
    }

    public String getAlias() {
        return aliasStep.getAlias();
    }

    /**
     * Returns the first step's algorithm. GenerateKeyPairAction passes it as the task's second
     * argument.
     */
    public String getKeyFile() {
        return aliasStep.getAlgorithm();
    }

    /**
     * Returns the first step's key size. GenerateKeyPairAction passes it as the task's third
     * argument.
     */
    public int getFormatIndex() {
        return aliasStep.getKeySize();
    }

    /**
     * Each call builds a new generator that reads from the certificate settings step.
     */
    public CertificateCreator createCertificateCreator() {
        return new SelfSignedCertificateGenerator(certificateSettingsPanel);
    }

    /**
     * Only a one-character input is changed. Other lengths are returned unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x68;
        }

        return chars;
    }

    // Reverses the position-dependent XOR masking of an encoded string
    private static String fromXorChars(char[] chars) {
        // XORs each char with one of five constants chosen by index modulo 5, then interns the
        // result.
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0: c ^= 0x2A; break;
                case 1: c ^= 0x7E; break;
                case 2: c ^= 0x38; break;
                case 3: c ^= 0x09; break;
                default: c ^= 0x68;
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }

    static {
        titleFormatKey = fromXorChars(toXorChars(""));
    }
}
