package com.elrorio.inet.mft.management.client.gui.keymanager.server;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.AbstractWizardPanel;
import com.elrorio.inet.mft.management.client.gui.common.FileChooserAction;
import com.elrorio.inet.mft.management.client.gui.keymanager.PgpKeyExporter;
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

public class KeyExportPanel
    extends AbstractWizardPanel {

    private static final String exportTitleKey =
        decode(toXorChars(""));

    private static final String exportMessageKey =
        decode(toXorChars(""));

    private static final String certCheckBoxKey =
        decode(toXorChars(""));

    private static final String certLabelKey =
        decode(toXorChars(""));

    private static final String certDialogTitleKey =
        decode(toXorChars(""));

    private static final String certBrowseKey =
        decode(toXorChars(""));

    private static final String keyCheckBoxKey =
        decode(toXorChars(""));

    private static final String keyLabelKey =
        decode(toXorChars(""));

    private static final String keyDialogTitleKey =
        decode(toXorChars(""));

    private static final String keyBrowseKey =
        decode(toXorChars(""));

    private static final String errorTitleKey =
        decode(toXorChars(""));

    private static final String certMissingKey =
        decode(toXorChars(""));

    private static final String keyMissingKey =
        decode(toXorChars(""));

    private static final String samePathKey =
        decode(toXorChars(""));

    private static final int fieldColumns = 20;

    private final boolean includeCertificate;
    private final JCheckBox certificateCheckBox;
    private final JTextField certificatePathField;
    private final JButton certificateBrowseButton;
    private final JLabel certificateFormatLabel;
    private final JRadioButton rawCertificateRadio;
    private final JRadioButton pemCertificateRadio;
    private final JRadioButton jceCertificateRadio;
    private final JRadioButton pkcs12CertificateRadio;
    private final JCheckBox publicKeyCheckBox;
    private final JTextField publicKeyPathField;
    private final JButton publicKeyBrowseButton;
    private final JLabel publicKeyFormatLabel;
    private final JRadioButton x509PublicKeyRadio;
    private final JRadioButton pemPublicKeyRadio;
    private final JRadioButton puttyPublicKeyRadio;
    private final JRadioButton sshPublicKeyRadio;
    private final JRadioButton keyPairPublicKeyRadio;

    private static final String[] messages = new String[] {
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars(""))};

    public KeyExportPanel(EventContext eventContext, boolean includeCertificate) {
        super(eventContext, new StandardPanel());
        this.includeCertificate = includeCertificate;
        certificateCheckBox = new JCheckBox();
        certificatePathField = new JTextField(fieldColumns);
        certificateBrowseButton = new JButton(
            new FileChooserAction(
                new StringResource(this.context, certBrowseKey).toString(),
                '\u0000',
                createCertificateChooser(),
                certificatePathField));
        certificateFormatLabel = new JLabel();
        rawCertificateRadio = new JRadioButton();
        pemCertificateRadio = new JRadioButton();
        jceCertificateRadio = new JRadioButton();
        pkcs12CertificateRadio = new JRadioButton();
        publicKeyCheckBox = new JCheckBox();
        publicKeyPathField = new JTextField(fieldColumns);
        publicKeyBrowseButton = new JButton(
            new FileChooserAction(
                new StringResource(this.context, keyBrowseKey).toString(),
                '\u0000',
                createPublicKeyChooser(),
                publicKeyPathField));
        publicKeyFormatLabel = new JLabel();
        x509PublicKeyRadio = new JRadioButton();
        pemPublicKeyRadio = new JRadioButton();
        puttyPublicKeyRadio = new JRadioButton();
        sshPublicKeyRadio = new JRadioButton();
        keyPairPublicKeyRadio = new JRadioButton();
        initComponents();
    }

    public String getCertificatePath() {
        return certificatePathField.getText();
    }

    public String getPublicKeyPath() {
        return publicKeyPathField.getText();
    }

    public CertificateExporter createCertificateExporter() {
        if(!(certificateCheckBox.isSelected())) {
            return null;
        }
        File certificateFile = new File(certificatePathField.getText());
        if(rawCertificateRadio.isSelected()) {
            return new RawCertificateFile(certificateFile);
        }
        if(pemCertificateRadio.isSelected()) {
            return new PEMCertificateFile(certificateFile);
        }
        if(pkcs12CertificateRadio.isSelected()) {
            return new JCECertificateFile(
                messages[4],
                messages[3],
                certificateFile,
                messages[5]);
        }
        return new JCECertificateFile(
            messages[2],
            certificateFile,
            messages[5]);
    }

    public PublicKeyExporter createPublicKeyExporter(
        String alias,
        PrivateKey privateKey) {
        if(!(publicKeyCheckBox.isSelected())) {
            return null;
        }
        File keyFile = new File(publicKeyPathField.getText());
        if(x509PublicKeyRadio.isSelected()) {
            return new X509PublicKeyFile(keyFile);
        }
        if(pemPublicKeyRadio.isSelected()) {
            return new PEMPublicKeyFile(keyFile);
        }
        if(puttyPublicKeyRadio.isSelected()) {
            return new PuttyPublicKeyFile(keyFile);
        }
        if(sshPublicKeyRadio.isSelected()) {
            return new SshPublicKeyFile(keyFile);
        }
        if(keyPairPublicKeyRadio.isSelected()) {
            return new PgpKeyExporter(keyFile, alias, privateKey);
        }
        throw new IllegalStateException(messages[1]);
    }

    public boolean isCorrect() {
        try {
            if(certificateCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(
                    certificatePathField,
                    certMissingKey);
            }
            if(publicKeyCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(
                    publicKeyPathField,
                    keyMissingKey);
            }
            if(certificateCheckBox.isSelected() && publicKeyCheckBox.isSelected()) {
                ComponentVerifier.isTrue(
                    !new File(certificatePathField.getText()).getAbsolutePath().equals(
                        new File(publicKeyPathField.getText()).getAbsolutePath()),
                    certificatePathField,
                    samePathKey);
            }
            return true;
        } catch (VerificationException e) {
            new Notification(context, errorTitleKey, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    private JFileChooser createCertificateChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(
            new StringResource(context, certDialogTitleKey).toString());
        chooser.setFileSelectionMode(0x0);
        chooser.setApproveButtonText(
            new StringResource(context, messages[0]).toString());
        return chooser;
    }

    private JFileChooser createPublicKeyChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(
            new StringResource(context, keyDialogTitleKey).toString());
        chooser.setFileSelectionMode(0x0);
        chooser.setApproveButtonText(
            new StringResource(context, messages[0]).toString());
        return chooser;
    }

    private void initTexts() {
        banner.showMessage(
            new StringResource(context, exportTitleKey).toString(),
            new StringResource(context, exportMessageKey).toString());
        certificateCheckBox.setText(
            new StringResource(context, certCheckBoxKey).toString());
        certificateFormatLabel.setText(
            new StringResource(context, certLabelKey).toString());
        rawCertificateRadio.setText(messages[12]);
        pemCertificateRadio.setText(messages[10]);
        pkcs12CertificateRadio.setText(messages[8]);
        jceCertificateRadio.setText(messages[9]);
        publicKeyCheckBox.setText(
            new StringResource(context, keyCheckBoxKey).toString());
        publicKeyFormatLabel.setText(
            new StringResource(context, keyLabelKey).toString());
        x509PublicKeyRadio.setText(messages[12]);
        pemPublicKeyRadio.setText(messages[10]);
        puttyPublicKeyRadio.setText(messages[6]);
        sshPublicKeyRadio.setText(messages[11]);
        keyPairPublicKeyRadio.setText(messages[7]);
    }

    private void initComponents() {
        layoutPanels();
        initTexts();
        bindClipboardMenus();
    }

    private void bindClipboardMenus() {
        Registry.getClipboardMenuController().bind(certificatePathField);
        Registry.getClipboardMenuController().bind(publicKeyPathField);
    }

    private void layoutPanels() {
        StandardPanel panel = (StandardPanel)contentPanel;

        if(includeCertificate) {
            panel.addCheckBox(
                certificateCheckBox,
                certificatePathField,
                certificateBrowseButton);

            JPanel certFormatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
            certFormatPanel.add(rawCertificateRadio);
            certFormatPanel.add(pemCertificateRadio);
            certFormatPanel.add(pkcs12CertificateRadio);
            certFormatPanel.add(jceCertificateRadio);
            panel.addComponent(certificateFormatLabel, certFormatPanel);

            new EnablingController(
                certificateCheckBox,
                new JComponent[] {
                    certificatePathField,
                    certificateBrowseButton,
                    rawCertificateRadio,
                    pemCertificateRadio,
                    pkcs12CertificateRadio,
                    jceCertificateRadio});
            certificateCheckBox.setSelected(true);

            ButtonGroup certGroup = new ButtonGroup();
            certGroup.add(rawCertificateRadio);
            certGroup.add(pemCertificateRadio);
            certGroup.add(pkcs12CertificateRadio);
            certGroup.add(jceCertificateRadio);
            rawCertificateRadio.setSelected(true);
        }

        panel.addCheckBox(
            publicKeyCheckBox,
            publicKeyPathField,
            publicKeyBrowseButton);

        JPanel keyFormatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        keyFormatPanel.add(x509PublicKeyRadio);
        keyFormatPanel.add(pemPublicKeyRadio);
        keyFormatPanel.add(puttyPublicKeyRadio);
        keyFormatPanel.add(sshPublicKeyRadio);
        panel.addComponent(publicKeyFormatLabel, keyFormatPanel);

        new EnablingController(
            publicKeyCheckBox,
            new JComponent[] {
                publicKeyPathField,
                publicKeyBrowseButton,
                x509PublicKeyRadio,
                pemPublicKeyRadio,
                puttyPublicKeyRadio,
                sshPublicKeyRadio,
                keyPairPublicKeyRadio});
        publicKeyCheckBox.setSelected(!includeCertificate);

        ButtonGroup keyGroup = new ButtonGroup();
        keyGroup.add(x509PublicKeyRadio);
        keyGroup.add(pemPublicKeyRadio);
        keyGroup.add(puttyPublicKeyRadio);
        keyGroup.add(sshPublicKeyRadio);
        x509PublicKeyRadio.setSelected(true);

        panel.finish();
        panel.setBorder(UITools.createRecommendedBorder());
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= (int) '+';
        return chars;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(char[] chars) {
        int k = chars.length;
        char[] kChars = chars;
        for (int i = 0; (k = k) > i; ++i) {
            int x = 43;
            switch (i % 5) {
                case 0:
                    x = 30;
                    break;
                case 1:
                    x = 20;
                    break;
                case 2:
                    x = 112;
                    break;
                case 3:
                    x = 98;
                    break;
                //case 4 => 43
            }
            kChars[i] ^= x;
        }
        return new String(kChars).intern();
    }
}
