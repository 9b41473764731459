/*
 * Builds a wizard page where the user chooses where and in which format to export a key pair, and
 * optionally a certificate and a public key, then turns those choices into exporter objects. The
 * constructor lays out the components, sets their texts and binds clipboard menus to the text
 * fields. isCorrect checks the entries and reports the first problem in a notification. The three
 * create methods each read the current radio selection and text field at call time, so they
 * reflect whatever the user last chose. All texts come from two static blocks that fill a string
 * table and named constants through xorDecode when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager.client;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.AbstractWizardPanel;
import com.elrorio.inet.mft.management.client.gui.common.FileChooserAction;
import com.elrorio.inet.mft.management.client.gui.keymanager.PemKeyPairFile;
import com.elrorio.inet.mft.management.client.gui.keymanager.PgpKeyExporter;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.JCECertificateFile;
import com.elrorio.util.keystore.JCEKeyPairFile;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.PEMCertificateFile;
import com.elrorio.util.keystore.PEMPublicKeyFile;
import com.elrorio.util.keystore.PKCS8KeyPairFile;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PuttyPublicKeyFile;
import com.elrorio.util.keystore.RawCertificateFile;
import com.elrorio.util.keystore.SshPublicKeyFile;
import com.elrorio.util.keystore.X509PublicKeyFile;

import java.awt.FlowLayout;
import java.io.File;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

final class KeyExportPanel 
extends AbstractWizardPanel
{
    /**
     * The superclass receives a fresh StandardPanel, which layoutComponents later casts back from
     * contentPanel. Field initializers, including the browse buttons that need context, run after
     * super(...) returns and before the rest of this body, so every component exists when
     * initComponents runs.
     */
    public KeyExportPanel(EventContext context) 
    {
        super(context, new StandardPanel());
        // The static flag is read before the components are built. If it was set, the shared
        // AbstractEvent.flipped flag is inverted once after initialization, so each panel built
        // while the flag is set toggles that global state again.
        boolean shortCircuit = KeyManagerPanel.shortCircuit;
        initComponents();
        if(shortCircuit)AbstractEvent.flipped=!AbstractEvent.flipped;
    }

    /**
     * Returns the field text as typed, with no trimming or path resolution.
     */
    public String getKeyFilePath()
    {
        return keyFileField.getText();
    }

    /**
     * The key radio that is selected decides the format. proprietaryKeyRadio is selected in
     * layoutComponents, so the first branch is the default. The final else covers jceKeyAltRadio,
     * the only other radio in that group. Only the two JCE variants store the certificate chain.
     */
    public KeyPairExporter createKeyPairExporter(Certificate[] certChain)
    {
        File keyFile = new File(keyFileField.getText());
        // getPassword returns a new char array on each call. This one array is given to both
        // setPassword and setKeyPassword below, so the store and the entry share one password. The
        // PKCS8 branch does not use it.
        char[] pass = passwordField.getPassword();
        if(proprietaryKeyRadio.isSelected())
        {
            PemKeyPairFile pemKeyPairFile = new PemKeyPairFile(keyFile);
            pemKeyPairFile.setPassword(pass);
            return pemKeyPairFile;
        }
        if(pkcs8KeyRadio.isSelected())
        {
            return new PKCS8KeyPairFile(keyFile);
        }
        else if(jceKeyRadio.isSelected())
        {
            // The four-argument form takes two table entries before the file. The alternate branch
            // below uses a three-argument form with entry 2 instead. Both pass entry 3 after the
            // file.
            JCEKeyPairFile jceKeyPairFile = new JCEKeyPairFile(stringTable[5], stringTable[4], keyFile, stringTable[3]);
            jceKeyPairFile.setCertificateChain(certChain);
            jceKeyPairFile.setPassword(pass);
            jceKeyPairFile.setKeyPassword(pass);
            return jceKeyPairFile;
        }
        else //JCE Alt
        {
            JCEKeyPairFile jceKeyPairFile = new JCEKeyPairFile(stringTable[2], keyFile, stringTable[3]);
            jceKeyPairFile.setCertificateChain(certChain);
            jceKeyPairFile.setPassword(pass);
            jceKeyPairFile.setKeyPassword(pass);
            return jceKeyPairFile;
        }
    }

    public String getCertificateFilePath()
    {
        return certField.getText();
    }

    /**
     * Returns null when the certificate box is cleared, so callers must accept having no
     * certificate exporter. Otherwise the selected certificate radio decides the format.
     * rawCertRadio is the default, and the last else covers jceCertAltRadio.
     */
    public CertificateExporter createCertificateExporter()
    {
        if(!certCheckBox.isSelected())
        {
            return null;
        }
        File certFile = new File(certField.getText());
        if(rawCertRadio.isSelected())
        {
            return new RawCertificateFile(certFile);
        }
        else if(pemCertRadio.isSelected())
        {
            return new PEMCertificateFile(certFile);
        }
        else if(jceCertRadio.isSelected())
        {
            // Uses the same two leading entries as the JCE key pair store, but passes entry 15
            // rather than entry 3 as the last argument.
            return new JCECertificateFile(stringTable[5], stringTable[4], certFile, stringTable[15]);
        }
        else //JCE Alt
        {
            return new JCECertificateFile(stringTable[2], certFile, stringTable[15]);
        }
    }

    public String getPublicKeyFilePath()
    {
        return pubKeyField.getText();
    }

    /**
     * Returns null when the public key box is cleared, which is its initial state. emailAddress
     * and privateKey are passed on only in the PgpKeyExporter branch; the other formats do not use
     * them.
     */
    public PublicKeyExporter createPublicKeyExporter(String emailAddress, PrivateKey privateKey)
    {
        if(!pubKeyCheckBox.isSelected())
        {
            return null;
        }
        File pubKeyFile = new File(pubKeyField.getText());
        if(x509PubKeyRadio.isSelected())
        {
            return new X509PublicKeyFile(pubKeyFile);
        }
        else if(pemPubKeyRadio.isSelected())
        {
            return new PEMPublicKeyFile(pubKeyFile);
        }
        else if(puttyPubKeyRadio.isSelected())
        {
            return new PuttyPublicKeyFile(pubKeyFile);
        }
        else if(sshPubKeyRadio.isSelected())
        {
            return new SshPublicKeyFile(pubKeyFile);
        }
        else if(customPubKeyRadio.isSelected())
        {
            return new PgpKeyExporter(pubKeyFile, emailAddress, privateKey);
        }
        else
        {
            throw new IllegalStateException(stringTable[16]);
        }
    }

    /**
     * Runs the checks in order and stops at the first VerificationException, so only one problem
     * is reported at a time. The required paths are checked first, then the distinct-path checks
     * for the outputs that are switched on, and the password match last.
     */
    public boolean isCorrect()
    {
        try
        {
            ComponentVerifier.notEmpty(keyFileField, keyFileRequiredMessage);
            if(certCheckBox.isSelected())
            {
                ComponentVerifier.notEmpty(certField, certFileRequiredMessage);
            }
            if(pubKeyCheckBox.isSelected())
            {
                ComponentVerifier.notEmpty(pubKeyField, pubKeyFileRequiredMessage);
            }
            // Paths are compared by their absolute form as plain strings. With working directory
            // /w, 'k.pem' and '/w/k.pem' are rejected as the same file.
            if(certCheckBox.isSelected())
            {
                ComponentVerifier.isTrue(
                        !new File(keyFileField.getText()).getAbsolutePath().equals(
                        new File(certField.getText()).getAbsolutePath()),
                        certField, distinctPathsMessage);
            }
            if(pubKeyCheckBox.isSelected())
            {
                ComponentVerifier.isTrue(
                        !new File(keyFileField.getText()).getAbsolutePath().equals(
                        new File(pubKeyField.getText()).getAbsolutePath()),
                        pubKeyField, distinctPathsMessage);
            }
            // Runs only when both optional outputs are on. The error is tied to certField, so that
            // field receives focus.
            if(certCheckBox.isSelected() && pubKeyCheckBox.isSelected())
            {
                ComponentVerifier.isTrue(
                        !new File(certField.getText()).getAbsolutePath().equals(
                        new File(pubKeyField.getText()).getAbsolutePath()),
                        certField, distinctPathsMessage);
            }
            // Arrays.equals compares the two char arrays element by element, so two empty fields
            // pass. A mismatch puts focus on passwordField.
            ComponentVerifier.isTrue(
                    Arrays.equals(passwordField.getPassword(), confirmPasswordField.getPassword()),
                    passwordField, stringTable[14]);
            return true;
        }
        catch(VerificationException e)
        {
            new Notification(context, errorTitle, e.getMessage())
                    .show();
            // e.getComponent() is the field named in the failing check, so focus lands on the
            // entry the user has to correct.
            e.getComponent().requestFocus();
            return false;
        }
    }

    @Override
    public String toString()
    {
        // Returns table entry 1, which is what appears wherever the panel is shown as text.
        return stringTable[1];
    }

    /**
     * Each of the three choosers accepts files only and takes its approve label from entry 0; they
     * differ only in their title. They are called from field initializers, so context must already
     * have been set by the superclass constructor.
     */
    private JFileChooser createKeyFileChooser()
    {
        JFileChooser jfc = new JFileChooser();
        jfc.setDialogTitle(new StringResource(context, keyChooserTitle).toString());
        jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        jfc.setApproveButtonText(new StringResource(context, stringTable[0]).toString());
        return jfc;
    }

    private JFileChooser createCertificateFileChooser()
    {
        JFileChooser jfc = new JFileChooser();
        jfc.setDialogTitle(new StringResource(context, certChooserTitle).toString());
        jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        jfc.setApproveButtonText(new StringResource(context, stringTable[0]).toString());
        return jfc;
    }

    private JFileChooser createPublicKeyFileChooser()
    {
        JFileChooser jfc = new JFileChooser();
        jfc.setDialogTitle(new StringResource(context, pubKeyChooserTitle).toString());
        jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        jfc.setApproveButtonText(new StringResource(context, stringTable[0]).toString());
        return jfc;
    }

    /**
     * The banner, labels and checkboxes are resolved through StringResource against context, while
     * the format radios take table entries directly. Several radios share an entry: 6 for the
     * proprietary key and both PEM options, 9 and 12 for the two JCE pairs, and 13 for the raw
     * certificate and X.509 options.
     */
    private void setLabelTexts()
    {
        banner.showMessage(
                new StringResource(context, headerTitle).toString(),
                new StringResource(context, headerDescription).toString());
        fileLabel.setText(new StringResource(context, fileLabelText).toString());
        formatLabel.setText(new StringResource(context, formatLabelText).toString());
        proprietaryKeyRadio.setText(stringTable[6]);
        pkcs8KeyRadio.setText(stringTable[10]);
        jceKeyRadio.setText(stringTable[9]);
        jceKeyAltRadio.setText(stringTable[12]);
        passwordLabel.setText(new StringResource(context, passwordLabelText).toString());
        confirmLabel.setText(new StringResource(context, confirmLabelText).toString());
        certCheckBox.setText(new StringResource(context, certCheckBoxText).toString());
        certFormatLabel.setText(new StringResource(context, certFormatLabelText).toString());
        rawCertRadio.setText(stringTable[13]);
        pemCertRadio.setText(stringTable[6]);
        jceCertRadio.setText(stringTable[9]);
        jceCertAltRadio.setText(stringTable[12]);
        pubKeyCheckBox.setText(new StringResource(context, pubKeyCheckBoxText).toString());
        pubKeyFormatLabel.setText(new StringResource(context, pubKeyFormatLabelText).toString());
        x509PubKeyRadio.setText(stringTable[13]);
        pemPubKeyRadio.setText(stringTable[6]);
        puttyPubKeyRadio.setText(stringTable[8]);
        sshPubKeyRadio.setText(stringTable[11]);
        customPubKeyRadio.setText(stringTable[7]);
    }

    /**
     * Called once from the constructor, after every component field has been initialized.
     */
    private void initComponents()
    {
        layoutComponents();
        setLabelTexts();
        bindClipboardMenus();
    }

    /**
     * Binds all five editable fields, including both password fields, to the shared controller
     * obtained from Registry.
     */
    private void bindClipboardMenus() {
    	Registry.getClipboardMenuController().bind(keyFileField);
    	Registry.getClipboardMenuController().bind(certField);
    	Registry.getClipboardMenuController().bind(pubKeyField);
    	Registry.getClipboardMenuController().bind(passwordField);
    	Registry.getClipboardMenuController().bind(confirmPasswordField);
    }
    
    /**
     * contentPanel is the StandardPanel passed to super, so this cast holds. Each option set gets
     * its own ButtonGroup. The grp variable is reassigned for the next set only after the previous
     * group has been filled.
     */
    private void layoutComponents()
    {
        final StandardPanel panel = (StandardPanel)contentPanel;
        panel.addTextField(fileLabel, keyFileField, keyBrowseButton);
        final JPanel keyFormatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        keyFormatPanel.add(proprietaryKeyRadio);
        keyFormatPanel.add(pkcs8KeyRadio);
        keyFormatPanel.add(jceKeyRadio);
        keyFormatPanel.add(jceKeyAltRadio);
        panel.addComponent(formatLabel, keyFormatPanel);
        panel.addTextField(passwordLabel, passwordField);
        panel.addTextField(confirmLabel, confirmPasswordField);
        // The group is built after the radios are placed. Selecting proprietaryKeyRadio afterwards
        // makes it the default key format.
        ButtonGroup grp = new ButtonGroup();
        grp.add(proprietaryKeyRadio);
        grp.add(pkcs8KeyRadio);
        grp.add(jceKeyRadio);
        grp.add(jceKeyAltRadio);
        proprietaryKeyRadio.setSelected(true);
        panel.addCheckBox(certCheckBox, certField, certBrowseButton);
        JPanel certFormatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        certFormatPanel.add(rawCertRadio);
        certFormatPanel.add(pemCertRadio);
        certFormatPanel.add(jceCertRadio);
        certFormatPanel.add(jceCertAltRadio);
        panel.addComponent(certFormatLabel, certFormatPanel);
        // The controller is attached before certCheckBox is selected, so the checkbox changes
        // state with the controller already in place. The certificate output starts switched on.
        new EnablingController(certCheckBox,
                new JComponent[]{certField, certBrowseButton,
                        rawCertRadio, pemCertRadio, jceCertRadio, jceCertAltRadio});
        certCheckBox.setSelected(true);
        grp = new ButtonGroup();
        grp.add(rawCertRadio);
        grp.add(pemCertRadio);
        grp.add(jceCertRadio);
        grp.add(jceCertAltRadio);
        rawCertRadio.setSelected(true);
        // pubKeyCheckBox is never selected here, so public key export starts switched off.
        panel.addCheckBox(pubKeyCheckBox, pubKeyField, pubKeyBrowseButton);
        JPanel pubKeyFormatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        pubKeyFormatPanel.add(x509PubKeyRadio);
        pubKeyFormatPanel.add(pemPubKeyRadio);
        pubKeyFormatPanel.add(puttyPubKeyRadio);
        pubKeyFormatPanel.add(sshPubKeyRadio);
        panel.addComponent(pubKeyFormatLabel, pubKeyFormatPanel);
        //customPubKeyRadio is enabled with the others but neither shown nor grouped
        new EnablingController(pubKeyCheckBox,
                new JComponent[]{pubKeyField, pubKeyBrowseButton, x509PubKeyRadio,
                pemPubKeyRadio, puttyPubKeyRadio, sshPubKeyRadio, customPubKeyRadio});
        grp = new ButtonGroup();
        grp.add(x509PubKeyRadio);
        grp.add(pemPubKeyRadio);
        grp.add(puttyPubKeyRadio);
        grp.add(sshPubKeyRadio);
        x509PubKeyRadio.setSelected(true);
        // finish is called only after every row has been added, and the border is set last.
        panel.finish();
        panel.setBorder(UITools.createRecommendedBorder());
    }

    /**
     * Each named text is assigned exactly once in the second static block and is resolved through
     * StringResource when used.
     */
    private static final String headerTitle;
    private static final String headerDescription;
    private static final String fileLabelText;
    private static final String formatLabelText;
    private static final String keyChooserTitle;
    private static final String keyBrowseText;
    private static final String passwordLabelText;
    private static final String confirmLabelText;
    private static final String certCheckBoxText;
    private static final String certFormatLabelText;
    private static final String certChooserTitle;
    private static final String certBrowseText;
    private static final String pubKeyCheckBoxText;
    private static final String pubKeyFormatLabelText;
    private static final String pubKeyChooserTitle;
    private static final String pubKeyBrowseText;
    private static final String errorTitle;
    private static final String keyFileRequiredMessage;
    private static final String certFileRequiredMessage;
    private static final String pubKeyFileRequiredMessage;
    private static final String distinctPathsMessage;

    /**
     * Used as the column count of every text field and password field.
     */
    private static final int labelWidth = 20;
    
    private final JLabel fileLabel = new MarkedLabel();
    private final JTextField keyFileField = new JTextField(labelWidth);
    /**
     * An initializer may only name fields declared above it, so each browse button must stay below
     * its text field. This initializer also calls createKeyFileChooser while the object is being
     * built.
     */
    private final JButton keyBrowseButton = new JButton(new FileChooserAction(
            new StringResource(context, keyBrowseText).toString(), (char)0,
            createKeyFileChooser(), keyFileField));
    private final JLabel passwordLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField(labelWidth);
    private final JLabel confirmLabel = new JLabel();
    private final JPasswordField confirmPasswordField = new JPasswordField(labelWidth);
    private final JLabel formatLabel = new JLabel();
    private final JRadioButton proprietaryKeyRadio = new JRadioButton();
    private final JRadioButton pkcs8KeyRadio = new JRadioButton();
    private final JRadioButton jceKeyRadio = new JRadioButton();
    private final JRadioButton jceKeyAltRadio = new JRadioButton();
    private final JCheckBox certCheckBox = new JCheckBox();
    private final JTextField certField = new JTextField(labelWidth);
    private final JButton certBrowseButton = new JButton(new FileChooserAction(
            new StringResource(context, certBrowseText).toString(), (char)0,
            createCertificateFileChooser(), certField));
    private final JLabel certFormatLabel = new JLabel();
    private final JRadioButton rawCertRadio = new JRadioButton();
    private final JRadioButton pemCertRadio = new JRadioButton();
    private final JRadioButton jceCertAltRadio = new JRadioButton();
    private final JRadioButton jceCertRadio = new JRadioButton();
    private final JCheckBox pubKeyCheckBox = new JCheckBox();
    private final JTextField pubKeyField = new JTextField(labelWidth);
    private final JButton pubKeyBrowseButton = new JButton(new FileChooserAction(
            new StringResource(context, pubKeyBrowseText).toString(), (char)0,
            createPublicKeyFileChooser(), pubKeyField));
    private final JLabel pubKeyFormatLabel = new JLabel();
    private final JRadioButton x509PubKeyRadio = new JRadioButton();
    private final JRadioButton pemPubKeyRadio = new JRadioButton();
    private final JRadioButton puttyPubKeyRadio = new JRadioButton();
    private final JRadioButton sshPubKeyRadio = new JRadioButton();
    /**
     * Enabled and disabled by the public key controller, but never added to a panel or a
     * ButtonGroup.
     */
    private final JRadioButton customPubKeyRadio = new JRadioButton();

    /**
     * Read by index throughout the class. Its size of 17 covers indices 0 to 16; index 16 is used
     * in createPublicKeyExporter.
     */
    private static final String[] stringTable;
    /**
     * Static blocks run in textual order when the class loads, so stringTable is filled before the
     * named constants. All of them are set before any constructor reads them.
     */
    static
    {
        String[] strings = new String[17];
        strings[0] = xorDecode(toXorChars(""));
        strings[1] = xorDecode(toXorChars(""));
        strings[2] = xorDecode(toXorChars(""));
        strings[3] = xorDecode(toXorChars(""));
        strings[4] = xorDecode(toXorChars(""));
        strings[5] = xorDecode(toXorChars(""));
        strings[6] = xorDecode(toXorChars(""));
        strings[7] = xorDecode(toXorChars(""));
        strings[8] = xorDecode(toXorChars(""));
        strings[9] = xorDecode(toXorChars(""));
        strings[10] = xorDecode(toXorChars(""));
        strings[11] = xorDecode(toXorChars(""));
        strings[12] = xorDecode(toXorChars(""));
        strings[13] = xorDecode(toXorChars(""));
        strings[14] = xorDecode(toXorChars(""));
        strings[15] = xorDecode(toXorChars(""));
        strings[16] = xorDecode(toXorChars(""));
        stringTable = strings;
    }

    static
    {
        errorTitle = xorDecode(toXorChars(""));
        pubKeyChooserTitle = xorDecode(toXorChars(""));
        confirmLabelText = xorDecode(toXorChars(""));
        pubKeyCheckBoxText = xorDecode(toXorChars(""));
        certBrowseText = xorDecode(toXorChars(""));
        keyBrowseText = xorDecode(toXorChars(""));
        certChooserTitle = xorDecode(toXorChars(""));
        keyChooserTitle = xorDecode(toXorChars(""));
        formatLabelText = xorDecode(toXorChars(""));
        headerTitle = xorDecode(toXorChars(""));
        fileLabelText = xorDecode(toXorChars(""));
        certCheckBoxText = xorDecode(toXorChars(""));
        certFormatLabelText = xorDecode(toXorChars(""));
        pubKeyBrowseText = xorDecode(toXorChars(""));
        pubKeyFormatLabelText = xorDecode(toXorChars(""));
        passwordLabelText = xorDecode(toXorChars(""));
        headerDescription = xorDecode(toXorChars(""));
        pubKeyFileRequiredMessage = xorDecode(toXorChars(""));
        certFileRequiredMessage = xorDecode(toXorChars(""));
        keyFileRequiredMessage = xorDecode(toXorChars(""));
        distinctPathsMessage = xorDecode(toXorChars(""));
    }

    /**
     * Only a single-character input is changed, by XOR with 0x5d on the copy made by toCharArray.
     * Empty and longer inputs pass through unchanged. xorDecode then XORs index 0 with 56, so a
     * single character ends up XORed with both values.
     */
    private static char[] toXorChars(String str)
    {
        char[] chars = str.toCharArray();
        if(chars.length == 1)
        {
            chars[0] ^= 0x5d;
        }
        return chars;
    }

    // decodes the encoded string constants with a repeating five-value XOR key
    private static String xorDecode(char[] chars)
    {
        // The key cycles with i % 5. For example, index 7 gives 7 % 5 = 2 and key 22, and index 10
        // gives 0 and key 56. The array is changed in place, which is why each caller passes a
        // fresh copy.
        for(int i = 0, charsLength = chars.length; charsLength > i; i++)
        {
            int key = 0;
            switch(i % 5)
            {
                case 0:
                {
                    key = 56;
                    break;
                }
                case 1:
                {
                    key = 87;
                    break;
                }
                case 2:
                {
                    key = 22;
                    break;
                }
                case 3:
                {
                    key = 60;
                    break;
                }
                default:
                {
                    key = 93;
                }
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        // intern returns the pooled instance, so equal decoded texts share one String object.
        return new String(chars).intern();
    }
}
