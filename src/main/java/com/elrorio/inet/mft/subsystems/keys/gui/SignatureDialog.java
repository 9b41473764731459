/*
 * Shows the signatures found on a public key in a modal Swing dialog. The dialog has a white
 * header naming the key's first user ID, a read-only text pane with one entry per signature, and a
 * footer with a close button. showKey fills the header. showSignatures builds the pane text from a
 * resource header, one formatted entry per signature and a resource footer, resolving signer names
 * against the supplied secret key rings. open stores the listener and, since the dialog is modal,
 * blocks while it is shown. The close button (through CloseAction) and dismiss both end in
 * confirm, which passes the closing to the listener's onClosed.
 */
package com.elrorio.inet.mft.subsystems.keys.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.BigEndianBits;
import com.elrorio.util.HexFormat;
import com.elrorio.util.Resources;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;

public class SignatureDialog implements SignatureView {

    ////////////////////////////////////////////////////////////////
    // constants

    private static final Dimension windowSize = new Dimension(500, 360);
    /**
     * Pattern used to format each signature's creation time. It is decoded at class load like the
     * table below.
     */
    private static final String dateFormatPattern = decode(toChars(""));

    /**
     * Roles by index: 0–2 are the close label, close mnemonic and title keys. 3–5 are the footer
     * MigLayout constraints and the button constraint. 6 is the resource bundle name. 7–21 are the
     * signature type keys, with 18 the fallback. 22–23 are the shortcut action keys. 24–27 are the
     * entry, footer, header and key message formats. 28–30 are BorderLayout positions. 31 is the
     * pane content type.
     */
    private static final String[] strings = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    ////////////////////////////////////////////////////////////////
    // components

    private final Resources resources = new Resources(strings[6]);

    private final JDialog dialog;
    private final JLabel messageLabel;
    private final JTextPane signaturesPane;
    private final JButton closeButton;
    /**
     * Set by open and called by confirm, so open must precede any close action.
     */
    private SignatureViewListener listener;

    ////////////////////////////////////////////////////////////////
    // constructors

    public SignatureDialog(Component parent) {

        // The components must exist before initComponents, because the layout, text and shortcut
        // steps all use them.
        dialog = UITools.createDialog(parent);
        messageLabel = new JLabel();
        signaturesPane = new JTextPane();
        closeButton = new JButton();

        initComponents();

    }

    ////////////////////////////////////////////////////////////////
    // public interface

    public void open(SignatureViewListener listener) {

        // The listener is stored before setVisible. On a modal dialog setVisible(true) blocks
        // until the dialog is hidden, and close actions call confirm in the meantime.
        Assert.notNull(listener);
        this.listener = listener;

        dialog.setVisible(true);

    }

    public void dispose() {

        dialog.dispose();

    }

    

    /**
     * Shows only the key's first user ID. A key without one makes next() throw
     * NoSuchElementException. The ID passes through prepareHTML before it is inserted into the
     * header format.
     */
    public void showKey(PGPPublicKey key) {

        String userId = key.getUserIDs().next().toString();

        messageLabel.setText(resources.getString(strings[27], resources.prepareHTML(userId)));

    }

    

    public void showSignatures(Collection<PGPSecretKeyRing> availableKeyRings, Collection<PGPSignature> signatures) {

        int counter = KeyRingDialog.counter;
        StringBuilder buffer = new StringBuilder(resources.getString(strings[26]));
        // A new formatter is created on each call, so no SimpleDateFormat state is shared between
        // calls.
        DateFormat dateFormat = new SimpleDateFormat(dateFormatPattern);
        // Entries are numbered from 1. With two signatures, the entry format receives 1 and then
        // 2.
        int i = 1;
        for (PGPSignature signature : signatures) {
            String signer = describeSigner(signature, availableKeyRings);
            String time = dateFormat.format(signature.getCreationTime());
            String type = describeSignatureType(signature);

            // The format arguments are, in order: the running number, the HTML-prepared signer,
            // the formatted creation time, the type name and the signature version.
            String message = resources.getString(strings[24],
                                                i++, resources.prepareHTML(signer), time, type, signature.getVersion());

            buffer.append(message);
            if (counter == 0) {
                continue;
            }
            break;
        }

        // The closing text follows the entries. The pane renders the assembled string using the
        // content type set in createBody.
        buffer.append(resources.getString(strings[25]));

        signaturesPane.setText(buffer.toString());

        if (AbstractEvent.enabled) {
            counter++;
            KeyRingDialog.counter = counter;
        }

    }

    /**
     * Only notifies. Hiding or disposing the dialog is left to the onClosed handler, which
     * receives this view.
     */
    public void confirm() {

        listener.onClosed(this);

    }

    public void dismiss() {

        confirm();

    }

    

    /**
     * Order matters: initDialog installs the content pane that setupShortcuts later reads, and
     * applyTexts labels the close button created in the constructor.
     */
    private void initComponents() {

        initDialog();
        applyTexts();
        initShortcuts();

    }

    private void initShortcuts() {

        setupShortcuts();

    }

    private void initDialog() {

        dialog.setContentPane(createContentPane());
        // The window's close box does nothing by itself. The registered CloseWindowListener, which
        // holds this view, handles that event instead.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new CloseWindowListener(this));
        // A modal dialog with a fixed 500×360 size, centred over its parent.
        dialog.setModal(true);
        dialog.setSize(windowSize);
        dialog.setLocationRelativeTo(dialog.getParent());

    }

    private JComponent createContentPane() {

        JPanel rv = new JPanel(new BorderLayout(0, 0));

        // Header, body and footer are placed with BorderLayout position strings taken from the
        // table.
        rv.add(createHeader(), strings[30]);
        rv.add(createBody(), strings[28]);
        rv.add(createFooter(), strings[29]);

        return rv;

    }

    private JPanel createHeader() {

        JPanel rv = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        rv.setBackground(Color.WHITE);

        rv.add(messageLabel);
        rv.setBorder(new ButtomEtchedBorder());

        return rv;

    }

    private JPanel createBody() {

        JPanel rv = new JPanel(new BorderLayout(0, 0));

        signaturesPane.setEditable(false);
        // The content type decides how the formatted signature text is rendered. The pane is
        // read-only.
        signaturesPane.setContentType(strings[31]);
        rv.add(new JScrollPane(signaturesPane), strings[28]);
        rv.setBorder(UITools.createDataBorder());

        return rv;

    }

    private JPanel createFooter() {

        JPanel rv = new JPanel(new MigLayout(strings[3], strings[5], ""));

        // The button's only action is CloseAction, which calls confirm.
        closeButton.addActionListener(new CloseAction(this));
        rv.add(closeButton, strings[4]);

        rv.setBorder(UITools.createRecommendedBorder());

        return rv;

    }

    private void setupShortcuts() {

        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[22], closeButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[23], closeButton.getAction());

    }

    private void applyTexts() {

        // Title, button label and mnemonic are all resolved through the resource bundle named in
        // the table.
        dialog.setTitle(resources.getString(strings[2]));

        closeButton.setText(resources.getString(strings[0]));
        closeButton.setMnemonic(resources.getChar(strings[1]));

    }

    

    /**
     * Prefers a readable name. If a supplied ring holds a secret key with the signature's key ID,
     * that key's first user ID is returned. Otherwise the result is a hex rendering of the key ID.
     */
    private String describeSigner(PGPSignature signature, Collection<PGPSecretKeyRing> keyRings) {

        long keyId = signature.getKeyID();

        // The null default makes the fallback below run when no ring matches.
        PGPSecretKeyRing keyRing = Algorithms.find(keyRings, new KeyIdFilter(keyId), null);

        if (keyRing != null) {
            return keyRing.getSecretKey(keyId).getUserIDs().next().toString();
        }

        // Only the low 32 bits of the key ID are kept: 0x1122334455667788 becomes 0x55667788.
        // Those bits are written into four bytes, which are formatted with spaces between them.
        byte[] bytes = new BigEndianBits()
                .putInt((int) keyId, new byte[4], 0);

        return HexFormat.formatData(bytes, " ");

    }

    /**
     * Maps the BouncyCastle signature type constant to its localized name.
     */
    private String describeSignatureType(PGPSignature signature) {

        switch (signature.getSignatureType()) {
            case PGPSignature.BINARY_DOCUMENT:
                return resources.getString(strings[20]);
            case PGPSignature.CANONICAL_TEXT_DOCUMENT:
                return resources.getString(strings[12]);
            case PGPSignature.STAND_ALONE:
                return resources.getString(strings[11]);
            case PGPSignature.DEFAULT_CERTIFICATION:
                return resources.getString(strings[7]);
            case PGPSignature.NO_CERTIFICATION:
                return resources.getString(strings[17]);
            case PGPSignature.CASUAL_CERTIFICATION:
                return resources.getString(strings[9]);
            case PGPSignature.POSITIVE_CERTIFICATION:
                return resources.getString(strings[8]);
            case PGPSignature.SUBKEY_BINDING:
                return resources.getString(strings[19]);
            case PGPSignature.PRIMARYKEY_BINDING:
                return resources.getString(strings[15]);
            case PGPSignature.DIRECT_KEY:
                return resources.getString(strings[10]);
            case PGPSignature.KEY_REVOCATION:
                return resources.getString(strings[14]);
            case PGPSignature.SUBKEY_REVOCATION:
                return resources.getString(strings[13]);
            case PGPSignature.CERTIFICATION_REVOCATION:
                return resources.getString(strings[21]);
            case PGPSignature.TIMESTAMP:
                return resources.getString(strings[16]);
        }

        // Any type code not listed above gets this generic name instead of an error.
        return resources.getString(strings[18]);

    }

    ////////////////////////////////////////////////////////////////
    // string constant decoding

    private static char[] toChars(String value) {

        // Copies the text into a new array. Only a one-character input gets an extra XOR with a
        // fixed mask.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x31;
        }
        return chars;

    }

    /**
     * XORs each char in place with one of five keys, chosen by its index modulo 5, then interns
     * the result.
     */
    private static String decode(char[] chars) {

        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();

    }

}
