/*
 * Builds the wizard step for importing a key pair and its certificate chain from files. It has
 * eight rows: a free-text first field, a key file path with password, alias and a second password,
 * and a certificate file path with its own password and alias. The constructor lays out the rows,
 * sets their localized texts and binds clipboard menus, in that order. isCorrect requires the
 * first field, the key path and the certificate path. getKeyPairImporters and
 * getCertificateChainImporters then build fresh importer candidates from the current field values
 * on each call. Texts, keystore arguments and file extensions are static constants, filled once by
 * the static initializer through toChars and decode.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager.server;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.AbstractWizardPanel;
import com.elrorio.inet.mft.management.client.gui.common.FileChooserAction;
import com.elrorio.inet.mft.management.client.gui.keymanager.PemKeyPairFile;
import com.elrorio.inet.mft.management.client.gui.keymanager.RawKeyPairFile;
import com.elrorio.inet.ssh.util.KeyPairAssembler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.keystore.CertificateChainImporter;
import com.elrorio.util.keystore.JCECertificateChainFile;
import com.elrorio.util.keystore.JCEKeyPairFile;
import com.elrorio.util.keystore.KeyPairImporter;
import com.elrorio.util.keystore.PEMCertificateChainFile;
import com.elrorio.util.keystore.PKCS7CertifcateChainFile;
import com.elrorio.util.keystore.PKCS8KeyPairFile;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Labels pair with fields by the row they share in layoutFields, not by their names. For example,
 * keyPasswordLabel heads the key-path row and keyAliasLabel heads the keyPasswordField row.
 */
final class KeyPairFilePanel extends AbstractWizardPanel {
    public static final String titleKeyA;
    public static final String titleKeyB;
    private static final String keyFileLabelText;
    private static final String certFileLabelText;
    private static final String keyBrowseText;
    private static final String keyAliasLabelText;
    private static final String keyPasswordLabelText;
    private static final String keyPairLabelText;
    private static final String certLabelText;
    private static final String certBrowseText;
    private static final String certPasswordLabelText;
    private static final String certAliasLabelText;
    private static final String notificationTitle;
    private static final String keyAliasRequiredMessage;
    private static final String keyFileRequiredMessage;
    private static final String certFileRequiredMessage;
    private static final String keyChooserTitle;
    /**
     * Eight extensions for the key-file chooser's filter; certFileExtensions below holds seven for
     * the certificate chooser.
     */
    private static final String[] keyFileExtensions;
    private static final String keyFilterDescription;
    private static final String certChooserTitle;
    private static final String[] certFileExtensions;
    private static final String certFilterDescription;

    private static final int textColumns = 20;

    private final JLabel keyFileLabel = new MarkedLabel();
    private final JTextField keyFileField = new JTextField(textColumns);
    private final JLabel keyPasswordLabel = new MarkedLabel();
    private final JTextField keyPathField = new JTextField(textColumns);
    /**
     * The chooser is built while field initializers run after the superclass constructor, and the
     * action writes the chosen path into keyPathField, not keyFileField.
     */
    private final JButton keyBrowseButton = new JButton(new FileChooserAction(new StringResource(context, keyBrowseText).toString(), (char) 0, createKeyFileChooser(), keyPathField));
    private final JLabel keyAliasLabel = new JLabel();
    private final JPasswordField keyPasswordField = new JPasswordField(textColumns);
    private final JLabel keyAliasTextLabel = new JLabel();
    private final JTextField keyAliasField = new JTextField(textColumns);
    private final JLabel certPasswordLabel = new JLabel();
    /**
     * Its value becomes the key password of both JCE key-pair importers; it plays no part in
     * reading certificates.
     */
    private final JPasswordField certPasswordField = new JPasswordField(textColumns);
    private final JLabel certLabel = new MarkedLabel();
    private final JTextField certPathField = new JTextField(textColumns);
    /**
     * The action writes the chosen path into certPathField, which getCertificateChainImporters
     * reads.
     */
    private final JButton certBrowseButton = new JButton(new FileChooserAction(new StringResource(context, certBrowseText).toString(), (char) 0, createCertFileChooser(), certPathField));
    private final JLabel certPasswordTextLabel = new JLabel();
    /**
     * Keystore password for both JCE certificate importers, separate from the key-side passwords.
     */
    private final JPasswordField certPasswordFieldTwo = new JPasswordField(textColumns);
    private final JLabel certAliasLabel = new JLabel();
    private final JTextField certAliasField = new JTextField(textColumns);

    /**
     * Three decoded values: index 2 alone goes to one JCE constructor, and indices 0 and 1, in
     * that order, go to the other, for both keys and certificates.
     */
    private static final String[] keystoreArgs;

    static {
        // Each constant is toChars followed by decode. No assignment depends on another, so their
        // order is free.
        final String[] args = new String[3];
        titleKeyA = decode(toChars(""));
        keyAliasRequiredMessage = decode(toChars(""));
        keyAliasLabelText = decode(toChars(""));
        keyPairLabelText = decode(toChars(""));
        notificationTitle = decode(toChars(""));
        certPasswordLabelText = decode(toChars(""));
        certChooserTitle = decode(toChars(""));
        certFilterDescription = decode(toChars(""));
        keyBrowseText = decode(toChars(""));
        titleKeyB = decode(toChars(""));
        certFileRequiredMessage = decode(toChars(""));
        certLabelText = decode(toChars(""));
        certFileLabelText = decode(toChars(""));
        certAliasLabelText = decode(toChars(""));
        keyChooserTitle = decode(toChars(""));
        keyPasswordLabelText = decode(toChars(""));
        keyFilterDescription = decode(toChars(""));
        keyFileRequiredMessage = decode(toChars(""));
        certBrowseText = decode(toChars(""));
        keyFileLabelText = decode(toChars(""));
        args[0] = decode(toChars(""));
        args[1] = decode(toChars(""));
        args[2] = decode(toChars(""));
        keystoreArgs = args;
        keyFileExtensions = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};
        certFileExtensions = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars(""))};
    }

    public KeyPairFilePanel(EventContext context) {
        super(context, new StandardPanel());
        initComponents();
    }

    /**
     * Returns the text of the first row, the field isCorrect requires. It is not keyAliasField,
     * which supplies the alias to the JCE importers.
     */
    public String getKeyAlias() {
        return keyFileField.getText();
    }


    /**
     * Creates five new importers for the key file on every call, so later edits are picked up. The
     * caller receives them in the order: JCE single-argument form, JCE two-argument form, PKCS8,
     * PEM, raw.
     */
    public KeyPairImporter[] getKeyPairImporters() {
        final File file = new File(keyPathField.getText());
        // password comes from keyPasswordField. It is the store password of both JCE files and the
        // only password given to the PEM and raw importers, and the same array reference is handed
        // to all four.
        final char[] password = keyPasswordField.getPassword();
        // keyPassword is read from certPasswordField and set only as the JCE key password; PKCS8
        // receives no password at all.
        final char[] keyPassword = certPasswordField.getPassword();
        final JCEKeyPairFile jceFile = new JCEKeyPairFile(keystoreArgs[2], file, keyAliasField.getText());
        jceFile.setPassword(password);
        jceFile.setKeyPassword(keyPassword);
        final JCEKeyPairFile jceAliasFile = new JCEKeyPairFile(keystoreArgs[0], keystoreArgs[1], file, keyAliasField.getText());
        jceAliasFile.setPassword(password);
        jceAliasFile.setKeyPassword(keyPassword);
        final PKCS8KeyPairFile pkcs8File = new PKCS8KeyPairFile(file);
        final PemKeyPairFile pemKeyFile = new PemKeyPairFile(file, password);
        // A new KeyPairAssembler is created per call and given to the raw importer alone.
        final RawKeyPairFile rawKeyFile = new RawKeyPairFile(new KeyPairAssembler(), file, password);
        return new KeyPairImporter[] {jceFile, jceAliasFile, pkcs8File, pemKeyFile, rawKeyFile};
    }

    /**
     * Four candidates for the certificate file, in the order two JCE forms, PKCS7, PEM; each JCE
     * form gets its own array from getPassword. An empty path is not refused here.
     */
    public CertificateChainImporter[] getCertificateChainImporters() {
        final File file = new File(certPathField.getText());
        final JCECertificateChainFile jceFile = new JCECertificateChainFile(keystoreArgs[2], file, certAliasField.getText());
        jceFile.setPassword(certPasswordFieldTwo.getPassword());
        final JCECertificateChainFile jceAliasFile = new JCECertificateChainFile(keystoreArgs[0], keystoreArgs[1], file, certAliasField.getText());
        jceAliasFile.setPassword(certPasswordFieldTwo.getPassword());
        final PKCS7CertifcateChainFile pkcs7File = new PKCS7CertifcateChainFile(file);
        final PEMCertificateChainFile pemFile = new PEMCertificateChainFile(file);
        return new CertificateChainImporter[] {jceFile, jceAliasFile, pkcs7File, pemFile};
    }

    /**
     * The checks run in row order and stop at the first empty field, so only that one is reported
     * and focused. Passwords and aliases are optional.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(keyFileField, keyAliasRequiredMessage);
            ComponentVerifier.notEmpty(keyPathField, keyFileRequiredMessage);
            ComponentVerifier.notEmpty(certPathField, certFileRequiredMessage);
            return true;
        } catch (VerificationException e1) {
            // Shows the message carried by the exception, then returns focus to the field that
            // failed.
            new Notification(context, notificationTitle, e1.getMessage()).show();
            e1.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Chooser for the key-file browse button, filtered by keyFileExtensions; built once during
     * field initialization.
     */
    private JFileChooser createKeyFileChooser() {
        final JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(context, keyChooserTitle).toString());
        chooser.setFileFilter(new SimpleFileFilter(new StringResource(context, keyFilterDescription).toString(), keyFileExtensions));
        return chooser;
    }

    /**
     * Same as createKeyFileChooser but with the certificate title, description and the seven
     * certFileExtensions.
     */
    private JFileChooser createCertFileChooser() {
        final JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(context, certChooserTitle).toString());
        chooser.setFileFilter(new SimpleFileFilter(new StringResource(context, certFilterDescription).toString(), certFileExtensions));
        return chooser;
    }

    /**
     * Each label takes the constant given beside it here, whose name need not match the label's;
     * for example, keyPasswordLabel receives certFileLabelText, and certPasswordLabel receives
     * keyPairLabelText.
     */
    private void setLabelTexts() {
        keyFileLabel.setText(new StringResource(context, keyFileLabelText).toString());
        keyPasswordLabel.setText(new StringResource(context, certFileLabelText).toString());
        keyAliasLabel.setText(new StringResource(context, keyAliasLabelText).toString());
        keyAliasTextLabel.setText(new StringResource(context, keyPasswordLabelText).toString());
        certPasswordLabel.setText(new StringResource(context, keyPairLabelText).toString());
        certLabel.setText(new StringResource(context, certLabelText).toString());
        certPasswordTextLabel.setText(new StringResource(context, certPasswordLabelText).toString());
        certAliasLabel.setText(new StringResource(context, certAliasLabelText).toString());
        banner.showMessage(new StringResource(context, titleKeyA).toString(), new StringResource(context, titleKeyB).toString());
    }

    /**
     * Rows are added before their labels get text; clipboard binding depends only on the fields
     * existing.
     */
    private void initComponents() {
        layoutFields();
        setLabelTexts();
        bindClipboardMenus();
    }

    /**
     * All eight text inputs, the three password fields included, get a clipboard menu.
     */
    private void bindClipboardMenus() {
        Registry.getClipboardMenuController().bind(keyFileField);
        Registry.getClipboardMenuController().bind(keyPathField);
        Registry.getClipboardMenuController().bind(keyAliasField);
        Registry.getClipboardMenuController().bind(certPathField);
        Registry.getClipboardMenuController().bind(certAliasField);
        Registry.getClipboardMenuController().bind(keyPasswordField);
        Registry.getClipboardMenuController().bind(certPasswordField);
        Registry.getClipboardMenuController().bind(certPasswordFieldTwo);
    }

    private void layoutFields() {
        final StandardPanel panel = (StandardPanel) contentPanel;

        // Rows appear top to bottom in this order; only the key-path and certificate-path rows
        // carry a browse button, and finish is called once after the last row.
        panel.addTextField(keyFileLabel, keyFileField);
        panel.addTextField(keyPasswordLabel, keyPathField, keyBrowseButton);
        panel.addTextField(keyAliasLabel, keyPasswordField);
        panel.addTextField(keyAliasTextLabel, keyAliasField);
        panel.addTextField(certPasswordLabel, certPasswordField);
        panel.addTextField(certLabel, certPathField, certBrowseButton);
        panel.addTextField(certPasswordTextLabel, certPasswordFieldTwo);
        panel.addTextField(certAliasLabel, certAliasField);
        panel.finish();

        panel.setBorder(UITools.createRecommendedBorder());
    }

    // Reverses the XOR masking applied to the string constants.
    private static char[] toChars(String value) {
        final char[] chars = value.toCharArray();
        // Only a one-character string gets the extra XOR with 0x49; empty and longer strings pass
        // through unchanged. A one-character constant thus ends up XORed with 0x49 here and with
        // 96 in decode.
        if (chars.length == 1) {
            final char[] target = chars;
            target[0] ^= 0x49;
        }
        return chars;
    }

    /**
     * Same scheme as in the certificate panel but with its own key cycle: position 8 (slot 3) uses
     * 121, and positions 4 and 9 use 73. The array is changed in place, and the interned result
     * lets equal constants share one instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            final char[] target = chars;
            final int index = i;
            final char value = chars[i];
            final int slot = i % 5;
            int key;
            switch (slot) {
                case 0: key = 96; break;
                case 1: key = 125; break;
                case 2: key = 91; break;
                case 3: key = 121; break;
                default: key = 73; break;
            }
            target[index] = (char) (value ^ key);
        }
        return new String(chars).intern();
    }
}
