/*
 * Builds one wizard step that collects a certificate file path, an optional keystore password and
 * an alias, and turns them into candidate certificate-chain importers for that single file. The
 * constructor lays out the labelled rows, fills in localized texts through StringResource and
 * binds clipboard menus, in that order. isCorrect requires a non-empty path and reports a failure
 * through a Notification. getCertificateChainImporters reads the current field contents each time
 * it is called. All visible texts, keystore arguments and chooser extensions are static constants,
 * filled once by the static initializer through toChars and decode.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager.server;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.AbstractWizardPanel;
import com.elrorio.inet.mft.management.client.gui.common.FileChooserAction;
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
import com.elrorio.util.keystore.PEMCertificateChainFile;
import com.elrorio.util.keystore.PKCS7CertifcateChainFile;
import com.elrorio.util.keystore.RawCertificateFile;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

final class CertificateFilePanel extends AbstractWizardPanel {
    public static final String titleKeyA;
    public static final String titleKeyB;
    private static final String certLabelText;
    private static final String browseButtonText;
    private static final String passwordLabelText;
    private static final String aliasLabelText;
    private static final String errorTitle;
    private static final String requiredFieldMessage;
    private static final String chooserTitle;
    /**
     * Seven extensions handed to SimpleFileFilter, so the browse dialog offers only matching files
     * by default.
     */
    private static final String[] fileExtensions;
    private static final String fileFilterDescription;

    private static final int textColumns = 20;

    private final JLabel fileLabel = new MarkedLabel();
    private final JTextField filePathField = new JTextField(textColumns);
    /**
     * Field initializers run only after super(context, ...) returns, so createFileChooser and
     * StringResource see the context held by the superclass; the chooser is built once and reused,
     * and the action writes the chosen path into filePathField.
     */
    private final JButton browseButton = new JButton(new FileChooserAction(new StringResource(context, browseButtonText).toString(), (char) 0, createFileChooser(), filePathField));
    
    private final JLabel passwordLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField(textColumns);
    
    private final JLabel aliasLabel = new JLabel();
    private final JTextField aliasField = new JTextField(textColumns);

    /**
     * Three decoded values: index 2 alone goes to one JCE constructor, while indices 1 and 0, in
     * that order, go to the other.
     */
    private static final String[] keystoreArgs;

    static {
        // Each constant passes through toChars and then decode, so decode works on the array
        // toChars returned. No assignment here depends on another, so their order does not matter.
        final String[] args = new String[3];
        requiredFieldMessage = decode(toChars(""));
        chooserTitle = decode(toChars(""));
        fileFilterDescription = decode(toChars(""));
        titleKeyB = decode(toChars(""));
        certLabelText = decode(toChars(""));
        passwordLabelText = decode(toChars(""));
        errorTitle = decode(toChars(""));
        browseButtonText = decode(toChars(""));
        aliasLabelText = decode(toChars(""));
        titleKeyA = decode(toChars(""));
        args[0] = decode(toChars(""));
        args[1] = decode(toChars(""));
        args[2] = decode(toChars(""));
        keystoreArgs = args;
        fileExtensions = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars(""))};
    }

    public CertificateFilePanel(EventContext context) {
        super(context, new StandardPanel());
        initComponents();
    }


    /**
     * Builds five new importers on every call, so edits made after an earlier call are picked up.
     * The two JCE variants share the alias text, and each gets its own password array from
     * getPassword. The PKCS7, PEM and raw importers use only the file. The caller receives them in
     * the order PEM, the two JCE forms, PKCS7, raw.
     */
    public CertificateChainImporter[] getCertificateChainImporters() {
        // An empty path still produces a File here; only isCorrect rejects it.
        final File file = new File(filePathField.getText());
        final JCECertificateChainFile jceFile = new JCECertificateChainFile(keystoreArgs[2], file, aliasField.getText());
        jceFile.setPassword(passwordField.getPassword());
        final JCECertificateChainFile jceAliasFile = new JCECertificateChainFile(keystoreArgs[1], keystoreArgs[0], file, aliasField.getText());
        jceAliasFile.setPassword(passwordField.getPassword());
        final PKCS7CertifcateChainFile pkcs7File = new PKCS7CertifcateChainFile(file);
        final PEMCertificateChainFile pemFile = new PEMCertificateChainFile(file);
        final RawCertificateFile rawFile = new RawCertificateFile(file);
        return new CertificateChainImporter[] {pemFile, jceFile, jceAliasFile, pkcs7File, rawFile};
    }

    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(filePathField, requiredFieldMessage);
            return true;
        } catch (VerificationException e1) {
            // The message shown is the one carried by the exception, and focus moves to the
            // component that failed the check so the user can correct it at once.
            new Notification(context, errorTitle, e1.getMessage()).show();
            e1.getComponent().requestFocus();
            return false;
        }
    }

    private JFileChooser createFileChooser() {
        final JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(context, chooserTitle).toString());
        chooser.setFileFilter(new SimpleFileFilter(new StringResource(context, fileFilterDescription).toString(), fileExtensions));
        return chooser;
    }

    private void setLabelTexts() {
        fileLabel.setText(new StringResource(context, certLabelText).toString());
        passwordLabel.setText(new StringResource(context, passwordLabelText).toString());
        aliasLabel.setText(new StringResource(context, aliasLabelText).toString());
        // Sets the wizard banner from two decoded keys, the first as its title argument.
        banner.showMessage(new StringResource(context, titleKeyA).toString(), new StringResource(context, titleKeyB).toString());
    }

    /**
     * Rows must exist before setLabelTexts fills their labels; clipboard binding needs only the
     * fields.
     */
    private void initComponents() {
        layoutFields();
        setLabelTexts();
        bindClipboardMenus();
    }

    private void bindClipboardMenus() {
        Registry.getClipboardMenuController().bind(filePathField);
        Registry.getClipboardMenuController().bind(aliasField);
        Registry.getClipboardMenuController().bind(passwordField);
    }

    private void layoutFields() {
        final StandardPanel panel = (StandardPanel) contentPanel;

        // The browse button shares the path row; finish is called once, after all three rows are
        // added.
        panel.addTextField(fileLabel, filePathField, browseButton);
        panel.addTextField(passwordLabel, passwordField);
        panel.addTextField(aliasLabel, aliasField);
        panel.finish();

        panel.setBorder(UITools.createRecommendedBorder());
    }

    // Reverses the XOR masking applied to the string constants.
    private static char[] toChars(String value) {
        final char[] chars = value.toCharArray();
        // Only a one-character string gets the extra XOR with 0x2c; empty and longer strings come
        // back as their plain char array. A one-character constant therefore ends up XORed with
        // 0x2c here and with 64 in decode.
        if (chars.length == 1) {
            final char[] target = chars;
            target[0] ^= 0x2c;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by its index modulo 5, so positions 0, 5 and 10
     * share key 64, and position 7 (slot 2) uses 28. Because XOR is its own inverse, applying the
     * same key cycle twice restores the input. The result is interned, so equal constants share
     * one String instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            final char[] target = chars;
            final int index = i;
            final char value = chars[i];
            final int slot = i % 5;
            int key;
            switch (slot) {
                case 0: key = 64; break;
                case 1: key = 111; break;
                case 2: key = 28; break;
                case 3: key = 16; break;
                default: key = 44; break;
            }
            // target is the same array as chars, so this write changes the array the caller passed
            // in.
            target[index] = (char) (value ^ key);
        }
        return new String(chars).intern();
    }
}
