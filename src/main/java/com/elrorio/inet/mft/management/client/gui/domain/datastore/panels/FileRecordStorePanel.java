/*
 * Swing panel that edits one directory path and turns it into a FileRecordStoreServiceDescriptor
 * for the ServiceSelector contract. The constructor builds a label, a text field preset to
 * defaultDirectory and a browse button whose FileChooserAction fills that field from a
 * directories-only chooser; initialize then lays the parts out, binds the clipboard menu and sets
 * the label text. selectService copies a descriptor's directory into the field, and getService
 * builds a new descriptor from whatever text the field holds. Only isCorrect rejects an empty
 * field, so callers check it before getService. Every visible text is looked up through the
 * EventContext with StringResource.
 */
package com.elrorio.inet.mft.management.client.gui.domain.datastore.panels;

import com.elrorio.inet.mft.FileRecordStoreServiceDescriptor;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.FileChooserAction;
import com.elrorio.inet.mft.management.client.gui.common.ServiceSelector;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.TextReplacements;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class FileRecordStorePanel extends JPanel implements ServiceSelector {
    /**
     * Keys for label, button, mnemonic, chooser title, error title and field name, resolved later
     * through StringResource against the event context; each is assigned once in the static block.
     */
    private static final String labelKey;
    private static final String browseButtonKey;
    private static final String mnemonicKey;
    private static final String dialogTitleKey;
    private static final String errorTitleKey;
    private static final String fieldNameKey;
    /**
     * Initial text of directoryField; the static block builds it from three decoded parts.
     */
    private static final String defaultDirectory;

    private final EventContext eventContext;
    private final JLabel label;
    private final JTextField directoryField;
    private final JButton browseButton;

    /**
     * strings[0] is the text returned by toString; strings[1] and strings[2] are the BorderLayout
     * constraints for the buttons panel and the scroll pane.
     */
    private static final String[] strings;

    static {
        // Each constant is decoded once when the class loads; decodeString interns the result, so
        // equal values share one instance.
        labelKey = decodeString(toXorChars(""));
        fieldNameKey = decodeString(toXorChars(""));
        browseButtonKey = decodeString(toXorChars(""));
        errorTitleKey = decodeString(toXorChars(""));
        mnemonicKey = decodeString(toXorChars(""));
        dialogTitleKey = decodeString(toXorChars(""));
        strings = new String[] {
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars(""))
        };
        // Joins a middle literal between two parts, each wrapped by TextReplacements.wrapPattern,
        // in that order.
        defaultDirectory = TextReplacements.wrapPattern(decodeString(toXorChars("")))
                + decodeString(toXorChars(""))
                + TextReplacements.wrapPattern(decodeString(toXorChars("")));
    }

    public FileRecordStorePanel(EventContext context) {
        super();
        // Fails at once on a null context, since every text lookup and the error notification
        // depend on it.
        Assert.notNull(context);

        this.eventContext = context;
        this.label = new MarkedLabel();
        // The field starts with defaultDirectory; the two-argument constructor overwrites it
        // through selectService.
        this.directoryField = new JTextField(defaultDirectory);
        // createFileChooser runs here, before initialize, and reads eventContext, so eventContext
        // must be assigned first; the mnemonic is the first character of its resource text, and
        // charAt(0) throws if that text is empty.
        this.browseButton = new JButton(new FileChooserAction(new StringResource(this.eventContext,browseButtonKey).toString(),
            new StringResource(this.eventContext,mnemonicKey).toString().charAt(0),createFileChooser(),directoryField));
        initialize();
    }

    public FileRecordStorePanel(EventContext context, FileRecordStoreServiceDescriptor descriptor) {
        this(context);
        // Runs after this(context) has built the default state, so the descriptor's directory
        // replaces the default text.
        selectService(descriptor);
    }

    @Override
    public boolean matches(ServiceDescriptor descriptor) {
        // A null descriptor does not match, while any subclass of FileRecordStoreServiceDescriptor
        // does.
        return descriptor instanceof FileRecordStoreServiceDescriptor;
    }

    @Override
    public ServiceDescriptor getService() {
        // Builds a fresh descriptor from the raw field text on each call, with no trimming or
        // checking.
        return new FileRecordStoreServiceDescriptor(directoryField.getText());
    }

    @Override
    public void selectService(ServiceDescriptor descriptor) {
        // The cast throws ClassCastException for any other descriptor type, so callers test
        // matches first; a null descriptor passes the cast and fails on getDirectory.
        FileRecordStoreServiceDescriptor fileRecordStore = (FileRecordStoreServiceDescriptor)descriptor;
        this.directoryField.setText(fileRecordStore.getDirectory());
    }

    /**
     * Nothing to apply: the state lives in the field and getService reads it on demand.
     */
    @Override
    public void applyChanges() {

    }

    @Override
    public boolean isCorrect() {

        try {
            // Throws VerificationException when the field is empty; fieldNameKey is passed along
            // to identify the field.
            ComponentVerifier.notEmpty(directoryField, fieldNameKey);
            return true;
        } catch(VerificationException e) {
            // Shows the verifier's message under the error title and moves focus to the failing
            // component so the user can correct it there.
            Notification notification = new Notification(eventContext,errorTitleKey,e.getMessage());
            notification.show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    @Override
    public String toString() {
        // Returns the fixed decoded text, used wherever the panel is rendered as a string.
        return strings[0];
    }

    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(eventContext,dialogTitleKey).toString());
        // Directories only, because the field holds a store directory rather than a file.
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return fileChooser;
    }

    private void updateLabel() {
        label.setText(new StringResource(eventContext,labelKey).toString());
    }

    private void initialize() {
        layoutComponents();
        bindClipboard();
        updateLabel();
    }

    private void bindClipboard() {
        // Attaches the shared clipboard menu controller from Registry to the directory field.
        Registry.getClipboardMenuController().bind(directoryField);
    }

    private void layoutComponents() {
        this.setLayout(new BorderLayout());

        JScrollPane scrollPane = new JScrollPane(createScrollPanel());
        // The field sits in a scroll pane in one BorderLayout region and the buttons panel in
        // another.
        this.add(scrollPane,strings[2]);
        this.add(createButtonsPanel(), strings[1]);
    }

    private JPanel createScrollPanel() {
        StandardPanel panel = new StandardPanel();
        panel.addTextField(label,directoryField,browseButton);
        panel.finish();
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel createButtonsPanel() {
        // Passes an empty button array, so the buttons area holds no buttons; the 2 goes on to
        // UITools unchanged.
        return UITools.createButtonsPanel(new JButton[0],2);
    }

    // First step of decoding an obfuscated string literal.
    private static char[] toXorChars(String str) {
        // toCharArray gives a new array, so the XOR steps below never touch the literal itself.
        char[] chars = str.toCharArray();

        // Only a one-character input gets this extra XOR, with the same value as the default key
        // in decodeString; longer inputs pass through unchanged.
        if(chars.length == 1) {
            chars[0] ^= 126;
        }
        return chars;
    }

    // XORs each character with a repeating five-value key.
    private static String decodeString(char[] chars) {
        // The key is picked by position modulo 5: index 7 gives 7 % 5 = 2 and uses the case-2 key,
        // while indices 4, 9 and 14 use the default key.
        for(int i = 0,n = chars.length; n > i; ++i) {
            char key = 0;

            switch(i % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[i] ^= key;
        }
        // Interning returns the pooled canonical instance of the decoded text.
        return new String(chars).intern();
    }
}
