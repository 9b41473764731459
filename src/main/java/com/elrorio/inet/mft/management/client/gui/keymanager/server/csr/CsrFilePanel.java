/*
 * Wizard page that asks for the output file path of a certificate request: a text field plus a
 * browse button whose file chooser puts the chosen path into that field. The constructor lays out
 * the field, fills the label and banner texts through StringResource lookups, and binds the shared
 * clipboard menu to the field. The caller checks isCorrect, which rejects an empty path, and then
 * reads the raw text with getPath.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager.server.csr;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.AbstractWizardPanel;
import com.elrorio.inet.mft.management.client.gui.common.FileChooserAction;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

class CsrFilePanel extends AbstractWizardPanel {
    private final JLabel label = new MarkedLabel();
    private final JTextField pathField = new JTextField(20);
    /**
     * Instance initializers run after the super constructor returns, so the inherited context is
     * usable here, and browseTitle is static and already set; the chooser is built once per panel
     * and stays with this action.
     */
    private final JButton browseButton = new JButton(new FileChooserAction(new StringResource(context, browseTitle).toString(), '\0', createFileChooser(), pathField));
    private static final String labelText = xorDecode(toXorChars(""));
    private static final String noticeTitle;
    private static final String noticeMessage;
    private static final String browseTitle = xorDecode(toXorChars(""));
    private static final String chooserTitle = xorDecode(toXorChars(""));
    private static final String errorTitle;
    private static final String emptyMessage;
    private static final String filterDescription;
    private static final String[] fileExtensions;
    
    static {
        noticeTitle = xorDecode(toXorChars(""));
        noticeMessage = xorDecode(toXorChars(""));
        errorTitle = xorDecode(toXorChars(""));
        emptyMessage = xorDecode(toXorChars(""));
        filterDescription = xorDecode(toXorChars(""));
        fileExtensions = new String[] { xorDecode(toXorChars("")) };
    }

    /**
     * The content panel must be a StandardPanel because layoutComponents casts contentPanel back
     * to that type.
     */
    public CsrFilePanel(EventContext context) {
        super(context, new StandardPanel());
        boolean sharedFlag = CsrButton.sharedFlag;
        // Builds the components and texts before the constructor returns, so the panel is complete
        // as soon as it exists.
        initialize();
        if (sharedFlag) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    public String getPath() {
        return pathField.getText();
    }

    /**
     * On a blank field, ComponentVerifier throws, the message is shown under errorTitle, focus
     * moves to the component the exception names, and false is returned; only emptiness is checked
     * here.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(pathField, emptyMessage);
        } catch(VerificationException e) {
            new Notification(context, errorTitle, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Runs from the browseButton field initializer, so it executes during instance initialization,
     * before initialize.
     */
    private JFileChooser createFileChooser() {
        JFileChooser results = new JFileChooser();
        results.setDialogTitle(new StringResource(context, chooserTitle).toString());
        results.setFileFilter(new SimpleFileFilter(new StringResource(context, filterDescription).toString(), fileExtensions));
        return results;
    }

    /**
     * Every text goes through StringResource with this panel's context, so the displayed words
     * come from that lookup and not straight from the constants.
     */
    private void showMessages() {
        label.setText(new StringResource(context, labelText).toString());
        banner.showMessage(new StringResource(context, noticeTitle).toString(), new StringResource(context, noticeMessage).toString());
    }

    /**
     * Order is layout, then texts, then clipboard binding; each step works on components created
     * by the field initializers.
     */
    private void initialize() {
        layoutComponents();
        showMessages();
        bindClipboard();
    }

    private void bindClipboard() {
        Registry.getClipboardMenuController().bind(pathField);
    }

    /**
     * Adds label, field and button as one row, then finish and the border are applied to the same
     * panel.
     */
    private void layoutComponents() {
        StandardPanel panel = (StandardPanel)contentPanel;
        panel.addTextField(label, pathField, browseButton);
        panel.finish();
        panel.setBorder(UITools.createRecommendedBorder());
    }

    /**
     * A one-character input gets an extra XOR before decoding; inputs of any other length pass
     * through as their char array unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] results = s.toCharArray();
        if (results.length == 1) {
            results[0] ^= 55;
        }
        return results;
    }

    /**
     * Each char is XORed in place with one of five keys chosen by index modulo 5 (index 7 uses the
     * key for 7 % 5 = 2), and the result is interned so equal texts share one String instance.
     */
    private static String xorDecode(char[] chars) {
        char[] results = chars;
        for(int i = 0, n = results.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 57; break;
                case 1: key = 32; break;
                case 2: key = 72; break;
                case 3: key = 118; break;
                default: key = 55; break;
            }
            results[i] ^= key;
        }
        return new String(results).intern();
    }
}
