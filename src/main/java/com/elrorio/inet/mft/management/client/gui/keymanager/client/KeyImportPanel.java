/*
 * Builds a wizard page where the user can choose a certificate file, a public key file, or both,
 * each with a path, a browse button and a format, and turns those choices into the keystore
 * library's exporter objects. The certificate section is laid out and checked only when
 * certificateEnabled is true. Otherwise its check box is never selected, so
 * createCertificateExporter returns null and isCorrect skips its checks, and the key section
 * starts checked instead. Callers read the result through the two create methods, which test the
 * format radio buttons in a fixed order. isCorrect rejects empty paths for the checked sections,
 * and it rejects the case where both checked paths resolve to the same absolute path.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager.client;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.AbstractWizardPanel;
import com.elrorio.inet.mft.management.client.gui.common.FileChooserAction;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.JCECertificateFile;
import com.elrorio.util.keystore.PEMCertificateFile;
import com.elrorio.util.keystore.PEMPublicKeyFile;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PuttyPublicKeyFile;
import com.elrorio.util.keystore.RawCertificateFile;
import com.elrorio.util.keystore.SshPublicKeyFile;
import com.elrorio.util.keystore.X509PublicKeyFile;

import java.awt.FlowLayout;
import java.io.File;
import java.security.PrivateKey;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

class KeyImportPanel extends AbstractWizardPanel {
    private static final String headerTitle = KeyImportPanel.xorDecode(KeyImportPanel.toXorChars(""));
    private static final String headerDescription = KeyImportPanel.xorDecode(KeyImportPanel.toXorChars(""));
    private static final String useCertificateLabel = KeyImportPanel.xorDecode(KeyImportPanel.toXorChars(""));
    private static final String certificateFormatText = KeyImportPanel.xorDecode(KeyImportPanel.toXorChars(""));
    private static final String certificateChooserTitle = KeyImportPanel.xorDecode(KeyImportPanel.toXorChars(""));
    private static final String certificateBrowseText = KeyImportPanel.xorDecode(KeyImportPanel.toXorChars(""));
    private static final String useKeyLabel = KeyImportPanel.xorDecode(KeyImportPanel.toXorChars(""));
    private static final String keyFormatLabelText = KeyImportPanel.xorDecode(KeyImportPanel.toXorChars(""));
    private static final String keyChooserTitle = KeyImportPanel.xorDecode(KeyImportPanel.toXorChars(""));
    private static final String keyBrowseText = KeyImportPanel.xorDecode(KeyImportPanel.toXorChars(""));
    private static final String errorTitle = KeyImportPanel.xorDecode(KeyImportPanel.toXorChars(""));
    private static final String certificatePathMissingMessage = KeyImportPanel.xorDecode(KeyImportPanel.toXorChars(""));
    private static final String keyPathMissingMessage = KeyImportPanel.xorDecode(KeyImportPanel.toXorChars(""));
    private static final String duplicatePathMessage = KeyImportPanel.xorDecode(KeyImportPanel.toXorChars(""));
    private static final int TEXT_FIELD_COLUMNS = 20;
    /**
     * Set once at construction; it decides whether layoutComponents adds the certificate row and
     * format buttons at all, and which section starts checked.
     */
    private final boolean certificateEnabled;
    private final JCheckBox certificateCheckBox;
    private final JTextField certificatePathField;
    private final JButton certificateBrowseButton;
    private final JLabel certificateFormatLabel;
    private final JRadioButton rawCertificateRadio;
    private final JRadioButton pemCertificateRadio;
    /**
     * This button has no branch of its own in createCertificateExporter; selecting it reaches the
     * final fallback return.
     */
    private final JRadioButton otherCertificateRadio;
    private final JRadioButton jceCertificateRadio;
    private final JCheckBox keyCheckBox;
    private final JTextField keyPathField;
    private final JButton keyBrowseButton;
    private final JLabel keyFormatLabel;
    private final JRadioButton x509KeyRadio;
    private final JRadioButton pemKeyRadio;
    private final JRadioButton puttyKeyRadio;
    private final JRadioButton sshKeyRadio;
    /**
     * A text table read by position: 0 to 3 feed the JCECertificateFile constructors, 4 is the
     * approve-button text of both choosers, 5 is the exception message, and 6 to 11 are radio
     * captions, with 6 and 10 shared by the certificate and key rows.
     */
    private static final String[] labels = new String[]{
        KeyImportPanel.xorDecode(KeyImportPanel.toXorChars("")), KeyImportPanel.xorDecode(KeyImportPanel.toXorChars("")),
        KeyImportPanel.xorDecode(KeyImportPanel.toXorChars("")), KeyImportPanel.xorDecode(KeyImportPanel.toXorChars("")),
        KeyImportPanel.xorDecode(KeyImportPanel.toXorChars("")), KeyImportPanel.xorDecode(KeyImportPanel.toXorChars("")),
        KeyImportPanel.xorDecode(KeyImportPanel.toXorChars("")), KeyImportPanel.xorDecode(KeyImportPanel.toXorChars("")),
        KeyImportPanel.xorDecode(KeyImportPanel.toXorChars("")), KeyImportPanel.xorDecode(KeyImportPanel.toXorChars("")),
        KeyImportPanel.xorDecode(KeyImportPanel.toXorChars("")), KeyImportPanel.xorDecode(KeyImportPanel.toXorChars("")),
    };

    public KeyImportPanel(EventContext context, boolean certificateEnabled) {
        super(context, new StandardPanel());
        boolean previousShortCircuit = KeyManagerPanel.shortCircuit;
        this.certificateEnabled = certificateEnabled;

        certificateCheckBox = new JCheckBox();
        certificatePathField = new JTextField(TEXT_FIELD_COLUMNS);
        // The FileChooserAction receives both the chooser and the path field, so the field is the
        // place a chosen file ends up; each chooser is built once per panel here.
        certificateBrowseButton = new JButton(
            new FileChooserAction(new StringResource(this.context, certificateBrowseText).toString(), '\0', createCertificateChooser(), certificatePathField));
        certificateFormatLabel = new JLabel();
        rawCertificateRadio = new JRadioButton();
        pemCertificateRadio = new JRadioButton();
        otherCertificateRadio = new JRadioButton();
        jceCertificateRadio = new JRadioButton();
        keyCheckBox = new JCheckBox();
        keyPathField = new JTextField(TEXT_FIELD_COLUMNS);
        keyBrowseButton = new JButton(new FileChooserAction(new StringResource(this.context, keyBrowseText).toString(), '\0', createKeyChooser(), keyPathField));
        keyFormatLabel = new JLabel();
        x509KeyRadio = new JRadioButton();
        pemKeyRadio = new JRadioButton();
        puttyKeyRadio = new JRadioButton();
        sshKeyRadio = new JRadioButton();
        // Every component field is assigned before initComponents runs, because layout, labels and
        // clipboard binding all reference these final fields.
        initComponents();
        if (AbstractEvent.flipped) {
            KeyManagerPanel.shortCircuit = !previousShortCircuit;
        }
    }

    public String getCertificatePath() {
        return certificatePathField.getText();
    }

    public String getKeyPath() {
        return keyPathField.getText();
    }

    public CertificateExporter createCertificateExporter() {
        // This returns null when the certificate box is unchecked, and always when
        // certificateEnabled is false, since the box is then never selected. Otherwise the first
        // selected radio in the order raw, PEM, JCE decides the format. The remaining button falls
        // to the shorter JCECertificateFile form, which uses labels[1] in place of labels[0] and
        // labels[2].
        if (!certificateCheckBox.isSelected()) {
            return null;
        }
        // The path is taken as typed, with no check here; isCorrect is what rejects an empty one,
        // so it should pass before this is called.
        File file = new File(certificatePathField.getText());
        if (rawCertificateRadio.isSelected()) {
            return new RawCertificateFile(file);
        }
        if (pemCertificateRadio.isSelected()) {
            return new PEMCertificateFile(file);
        }
        if (jceCertificateRadio.isSelected()) {
            return new JCECertificateFile(labels[0], labels[2], file, labels[3]);
        }
        return new JCECertificateFile(labels[1], file, labels[3]);
    }

    public PublicKeyExporter createPublicKeyExporter(String string, PrivateKey privateKey) {
        // Returns null when the key section is unchecked, which is the initial state whenever the
        // certificate section is shown.
        if (!keyCheckBox.isSelected()) {
            return null;
        }
        File file = new File(keyPathField.getText());
        if (x509KeyRadio.isSelected()) {
            return new X509PublicKeyFile(file);
        }
        if (pemKeyRadio.isSelected()) {
            return new PEMPublicKeyFile(file);
        }
        if (puttyKeyRadio.isSelected()) {
            return new PuttyPublicKeyFile(file);
        }
        if (sshKeyRadio.isSelected()) {
            return new SshPublicKeyFile(file);
        }
        // Reached only when no key-format button is selected; layoutComponents starts the group on
        // x509KeyRadio.
        throw new IllegalStateException(labels[5]);
    }

    public boolean isCorrect() {
        // The checks run in order, and the first VerificationException skips the rest, so the user
        // sees at most one message per call.
        try {
            if (certificateCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(certificatePathField, certificatePathMissingMessage);
            }
            if (keyCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(keyPathField, keyPathMissingMessage);
            }
            // Both paths pass through getAbsolutePath, so a relative path is resolved against the
            // working directory before comparing: with working directory /tmp, out.pem and
            // /tmp/out.pem count as the same file. Nothing is canonicalized, so /tmp/x/../out.pem
            // still counts as different. A clash is reported on the certificate field.
            if (certificateCheckBox.isSelected() && keyCheckBox.isSelected()) {
                ComponentVerifier.isTrue(!new File(certificatePathField.getText()).getAbsolutePath()
                    .equals(new File(keyPathField.getText()).getAbsolutePath()), certificatePathField, duplicatePathMessage);
            }
            return true;
        } catch (VerificationException ex) {
            // Shows the failed check's message under errorTitle and focuses the component the
            // exception names, for example the certificate path field after a duplicate-path
            // failure.
            new Notification(KeyImportPanel.this.context, errorTitle, ex.getMessage()).show();
            ex.getComponent().requestFocus();
            return false;
        }
    }

    private JFileChooser createCertificateChooser() {
        // The certificate and key choosers differ only in their title; both allow files only and
        // take their approve text from labels[4].
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(context, certificateChooserTitle).toString());
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setApproveButtonText(new StringResource(context, labels[4]).toString());
        return chooser;
    }

    private JFileChooser createKeyChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(context, keyChooserTitle).toString());
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setApproveButtonText(new StringResource(context, labels[4]).toString());
        return chooser;
    }

    private void applyLabels() {
        banner.showMessage(new StringResource(context, headerTitle).toString(), new StringResource(context, headerDescription).toString());
        certificateCheckBox.setText(new StringResource(context, useCertificateLabel).toString());
        certificateFormatLabel.setText(new StringResource(context, certificateFormatText).toString());
        // The radio captions are set straight from labels, unlike the other texts, which go
        // through StringResource.
        rawCertificateRadio.setText(labels[6]);
        pemCertificateRadio.setText(labels[10]);
        jceCertificateRadio.setText(labels[9]);
        otherCertificateRadio.setText(labels[8]);
        keyCheckBox.setText(new StringResource(context, useKeyLabel).toString());
        keyFormatLabel.setText(new StringResource(context, keyFormatLabelText).toString());
        x509KeyRadio.setText(labels[6]);
        pemKeyRadio.setText(labels[10]);
        puttyKeyRadio.setText(labels[7]);
        sshKeyRadio.setText(labels[11]);
    }

    private void initComponents() {
        // Components are placed first, then given their text, and applyLabels also fills the
        // banner heading and description.
        layoutComponents();
        applyLabels();
        bindClipboard();
    }

    private void bindClipboard() {
        Registry.getClipboardMenuController().bind(certificatePathField);
        Registry.getClipboardMenuController().bind(keyPathField);
    }

    private void layoutComponents() {
        StandardPanel content = (StandardPanel) this.contentPanel;
        // When certificateEnabled is false, none of these certificate components are added, and
        // the certificate box keeps its default unselected state.
        if (certificateEnabled) {
            content.addCheckBox(certificateCheckBox, certificatePathField, certificateBrowseButton);
            JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
            panel1.add(rawCertificateRadio);
            panel1.add(pemCertificateRadio);
            panel1.add(jceCertificateRadio);
            panel1.add(otherCertificateRadio);
            content.addComponent(certificateFormatLabel, panel1);
            new EnablingController(certificateCheckBox,
                new JComponent[]{certificatePathField, certificateBrowseButton, rawCertificateRadio, pemCertificateRadio, jceCertificateRadio, otherCertificateRadio});
            certificateCheckBox.setSelected(true);
            // The ButtonGroup makes the four certificate formats mutually exclusive, which the
            // ordered tests in createCertificateExporter rely on; raw starts selected.
            ButtonGroup group = new ButtonGroup();
            group.add(rawCertificateRadio);
            group.add(pemCertificateRadio);
            group.add(jceCertificateRadio);
            group.add(otherCertificateRadio);
            rawCertificateRadio.setSelected(true);
        }
        content.addCheckBox(keyCheckBox, keyPathField, keyBrowseButton);
        // The key section is always added, whatever the value of certificateEnabled, and it gets
        // its own row panel.
        JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        panel1.add(x509KeyRadio);
        panel1.add(pemKeyRadio);
        panel1.add(puttyKeyRadio);
        panel1.add(sshKeyRadio);
        content.addComponent(keyFormatLabel, panel1);
        new EnablingController(keyCheckBox, new JComponent[]{keyPathField, keyBrowseButton, x509KeyRadio, pemKeyRadio, puttyKeyRadio, sshKeyRadio});
        // The key section starts checked only when there is no certificate section, so the page
        // opens with exactly one section checked in either mode.
        keyCheckBox.setSelected(!certificateEnabled);
        // Grouping keeps one key format selected, and the ordered tests in createPublicKeyExporter
        // pick it; x509 starts selected.
        ButtonGroup group = new ButtonGroup();
        group.add(x509KeyRadio);
        group.add(pemKeyRadio);
        group.add(puttyKeyRadio);
        group.add(sshKeyRadio);
        x509KeyRadio.setSelected(true);
        content.finish();
        content.setBorder(UITools.createRecommendedBorder());
    }

    // Decoding of the encoded string constants: a cyclic five-value XOR key.
    private static char[] toXorChars(String s) {
        // A one-character input also gets 43 XORed into its only char, and xorDecode then applies
        // 98 at index 0, so the net mask for that case is 98 ^ 43 = 73.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 43;
        }
        return chars;
    }

    private static String xorDecode(char[] enc) {
        int i = 0;
        for (int len = enc.length; i < len; i++) {
            // The index modulo 5 picks the mask, so the pattern repeats every five chars; for
            // example, index 9 gives 9 % 5 = 4 and is XORed with 43.
            switch (i % 5) {
                case 0:
                    enc[i] ^= 98;
                    break;
                case 1:
                    enc[i] ^= 68;
                    break;
                case 2:
                    enc[i] ^= 91;
                    break;
                case 3:
                    enc[i] ^= 45;
                    break;
                default:
                    enc[i] ^= 43;
                    break;
            }
        }
        // Interning makes equal decoded results share one String instance.
        return new String(enc).intern();
    }
}
