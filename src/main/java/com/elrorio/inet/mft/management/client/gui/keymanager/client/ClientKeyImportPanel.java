/*
 * Collects what is needed to import a client key or certificate in a wizard step: an entry name, a
 * file path chosen by typing or browsing, and two password fields. From the current field contents
 * it builds arrays of certificate importers and public key importers, one per supported file
 * format, all reading the same file. isCorrect must pass before the getters are useful, because it
 * is the only place that enforces a non-empty name and path. Every label and message key is
 * computed once at class load by the XOR helpers at the end of the class.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager.client;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.AbstractWizardPanel;
import com.elrorio.inet.mft.management.client.gui.common.FileChooserAction;
import com.elrorio.inet.mft.management.client.gui.keymanager.PgpKeyExporter;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.keystore.CertificateImporter;
import com.elrorio.util.keystore.JCECertificateFile;
import com.elrorio.util.keystore.PEMCertificateFile;
import com.elrorio.util.keystore.PEMPublicKeyFile;
import com.elrorio.util.keystore.PublicKeyImporter;
import com.elrorio.util.keystore.PuttyPublicKeyFile;
import com.elrorio.util.keystore.RawCertificateFile;
import com.elrorio.util.keystore.SshPublicKeyFile;
import com.elrorio.util.keystore.X509PublicKeyFile;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

final class ClientKeyImportPanel extends AbstractWizardPanel {

    static {
        nameLabelKey = xorDecode(toXorChars(""));
        errorTitleKey = xorDecode(toXorChars(""));
        fileMessageKey = xorDecode(toXorChars(""));
        filterDescriptionKey = xorDecode(toXorChars(""));
        passwordLabelKey = xorDecode(toXorChars(""));
        fileLabelKey = xorDecode(toXorChars(""));
        chooserTitleKey = xorDecode(toXorChars(""));
        nameMessageKey = xorDecode(toXorChars(""));
        TITLE_KEY_TWO = xorDecode(toXorChars(""));
        browseButtonKey = xorDecode(toXorChars(""));
        TITLE_KEY_ONE = xorDecode(toXorChars(""));
        keyPasswordLabelKey = xorDecode(toXorChars(""));
        certificateNames = new String[]{xorDecode(toXorChars("")),
                xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
        fileFilterExtensions = new String[] {
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars(""))
        };
    }

    /**
     * The two title keys are public and are shown together in the banner by applyResources.
     */
    public static final String TITLE_KEY_ONE;
    public static final String TITLE_KEY_TWO;

    /**
     * Extensions that the browse dialog's filter accepts, passed as one array to SimpleFileFilter.
     */
    private static final String[] fileFilterExtensions;

    private static final String nameLabelKey;
    private static final String fileLabelKey;
    private static final String passwordLabelKey;
    private static final String keyPasswordLabelKey;
    private static final String browseButtonKey;
    private static final String errorTitleKey;
    private static final String nameMessageKey;
    private static final String fileMessageKey;
    private static final String chooserTitleKey;
    private static final String filterDescriptionKey;

    /**
     * Indexed by getCertificateImporters: element 1 goes to the plain JCE importer, and elements 0
     * and 2 go to the one built with two names.
     */
    private static final String[] certificateNames;

    private static final int COLUMNS = 20;

    private final JLabel fileLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField(COLUMNS);
    private final JLabel fileLabelDisplay = new MarkedLabel();
    private final JTextField fileField = new JTextField(COLUMNS);
    /**
     * Instance field initializers run after the superclass constructor returns, so the inherited
     * context is already in place when this button builds its label and file chooser; the chosen
     * path is written into fileField.
     */
    private final JButton browseButton = new JButton(new FileChooserAction (
            new StringResource(context, browseButtonKey).toString(), '\0',
            createFileChooser(), fileField));
    private final JLabel passwordLabel = new JLabel();
    private final JTextField keyPasswordField = new JTextField(COLUMNS);
    private final JLabel keyPasswordLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField(COLUMNS);

    /**
     * The StandardPanel given to the superclass is the one that layoutFields later casts
     * contentPanel back to.
     */
    public ClientKeyImportPanel(EventContext context) {
        super(context, new StandardPanel());
        initialize();
    }

    public String getEntryName() {
        return nameField.getText();
    }

    /**
     * Reads the fields at call time, so edits made after an earlier call are picked up. Returns
     * four importers in a fixed order: two JCE variants that get both the key password text and
     * the password characters, then a raw and a PEM reader that use only the file.
     */
    public CertificateImporter[] getCertificateImporters() {
        File file = new File(fileField.getText());
        JCECertificateFile jceKey =
                new JCECertificateFile(certificateNames[1], file, keyPasswordField.getText());
        // getPassword returns a fresh char array on each call, so each JCE importer receives its
        // own array.
        jceKey.setPassword(passwordField.getPassword());
        JCECertificateFile jceKeyWithProvider =
                new JCECertificateFile(certificateNames[0], certificateNames[2], file,
                        keyPasswordField.getText());
        jceKeyWithProvider.setPassword(passwordField.getPassword());
        RawCertificateFile rawKey = new RawCertificateFile(file);
        PEMCertificateFile pemKey = new PEMCertificateFile(file);
        return new CertificateImporter[]{jceKey, jceKeyWithProvider, rawKey, pemKey};
    }

    /**
     * Offers five readers of the same file, in this order: X.509, PEM, PuTTY, SSH and PGP.
     */
    public PublicKeyImporter[] getPublicKeyImporters() {
        File file = new File(fileField.getText());
        return new PublicKeyImporter[]{new X509PublicKeyFile(file),
                new PEMPublicKeyFile(file), new PuttyPublicKeyFile(file),
                new SshPublicKeyFile(file), new PgpKeyExporter(file, "", null)};
    }

    public String getFilePath() {
        return fileField.getText();
    }

    public String getKeyPassword() {
        return keyPasswordField.getText();
    }

    public char[] getPassword() {
        return passwordField.getPassword();
    }

    /**
     * Checks the name before the file, so when both are empty only the name error is reported. On
     * the first failure it shows a notification, moves focus to the offending field and returns
     * false.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(nameField, nameMessageKey);
            ComponentVerifier.notEmpty(fileField, fileMessageKey);
        }
        catch (VerificationException e) {
            new Notification(context, errorTitleKey, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Called once, from the browseButton initializer, so the title and filter are fixed for the
     * life of the panel.
     */
    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, chooserTitleKey).
                toString());
        fileChooser.setFileFilter(new SimpleFileFilter(new StringResource(context,
                filterDescriptionKey).toString(), fileFilterExtensions));
        return fileChooser;
    }

    /**
     * The labels are paired crosswise with their fields in layoutFields: fileLabel labels
     * nameField, passwordLabel labels keyPasswordField, and keyPasswordLabel labels passwordField.
     */
    private void applyResources() {
        fileLabel.setText(new StringResource(context, nameLabelKey).toString());
        fileLabelDisplay.setText(new StringResource(context, fileLabelKey).toString());
        passwordLabel.setText(new StringResource(context, passwordLabelKey).toString());
        keyPasswordLabel.setText(new StringResource(context, keyPasswordLabelKey).toString());
        banner.showMessage(new StringResource(context, TITLE_KEY_ONE).toString(), new StringResource(context, TITLE_KEY_TWO).toString());
    }

    /**
     * Adds the components first, then sets their texts and the banner, then attaches clipboard
     * menus to the four input fields.
     */
    private void initialize() {
        layoutFields();
        applyResources();
        bindClipboard();    
    }

    private void bindClipboard() {
        Registry.getClipboardMenuController().bind(nameField);
        Registry.getClipboardMenuController().bind(fileField);
        Registry.getClipboardMenuController().bind(keyPasswordField);
        Registry.getClipboardMenuController().bind(passwordField);
    }

    private void layoutFields() {
        // The cast relies on contentPanel being the StandardPanel passed in the constructor; any
        // other type would throw ClassCastException here. finish() is called only after all four
        // rows are added.
        StandardPanel fieldPanel = (StandardPanel)contentPanel;
        fieldPanel.addTextField(fileLabel, nameField);
        fieldPanel.addTextField(fileLabelDisplay, fileField, browseButton);
        fieldPanel.addTextField(passwordLabel, keyPasswordField);
        fieldPanel.addTextField(keyPasswordLabel, passwordField);
        fieldPanel.finish();
        fieldPanel.setBorder(UITools.createRecommendedBorder());
    }

    /**
     * Changes only a one-character input, XORing it with the same constant the decoder uses at
     * positions 4, 9 and so on; longer inputs pass through as a plain char array.
     */
    private static char[] toXorChars(String s) {
        char[] result = s.toCharArray();
        if (result.length == 1) {
            result[0] ^= 0x51;
        }
        return result;
    }

    /**
     * Changes the array in place, XORing each character with one of five constants picked by its
     * index modulo 5, so index 0 uses 0x4A and index 5 uses it again.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 0x4A;
                case 1 -> 0x32;
                case 2 -> 0x6F;
                case 3 -> 0x60;
                default -> 0x51;
            };
        }
        // Interning makes equal keys share one String instance.
        return new String(chars).intern();
    }
}
