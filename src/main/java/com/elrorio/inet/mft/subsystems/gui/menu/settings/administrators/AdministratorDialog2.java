/*
 * Builds a modal Swing dialog for one administrator account: an editable user name field, a
 * non-editable password field, an administrator checkbox, a save button and a two-button row, all
 * labelled from a resource bundle. The constructor creates every component and then runs
 * initialize, which builds the layout, wires listeners, locks the password field and applies
 * texts. show stores the listener and only then makes the dialog visible. Button presses and
 * window events reach the protected callbacks through small listener classes, and each callback
 * hands this dialog to the controller so it can read the fields and dispose it.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class AdministratorDialog2 {

    /**
     * Fixed 400x300 pixel size applied in configureDialog; it is set before centering so the
     * position is computed from this size.
     */
    private static final Dimension DEFAULT_SIZE = new Dimension(400, 300);

    private final Resources resources;
    private final JDialog dialog;

    private final JLabel headerLabel;

    private final JLabel userLabel;
    private final JTextField userField;

    private final JLabel passwordLabel;
    /**
     * Holds the password text; makeReadOnlyFields turns off editing, so its content changes only
     * through setPassword.
     */
    private final JTextField readOnlyField;

    private final JCheckBox administratorBox;

    private final JButton saveButton;

    private final JButton okButton;
    private final JButton cancelButton;

    /**
     * Null until show runs; submit, cancel and close dereference it, so they throw
     * NullPointerException if reached before show.
     */
    private AdministratorPanelListener controller;

    /**
     * Every final component must exist before initialize, because layout, listeners and resource
     * texts all reference them.
     */
    public AdministratorDialog2(Component parent) {
        int count = AdministratorsCounter.counter;
        resources = new Resources(strings[16]);

        dialog = UITools.createDialog(parent);
        headerLabel = new JLabel();

        userLabel = new JLabel();
        userField = new JTextField();

        passwordLabel = new JLabel();
        readOnlyField = new JTextField();

        administratorBox = new JCheckBox();

        saveButton = new JButton();
        okButton = new JButton();
        cancelButton = new JButton();

        initialize();
        if (AbstractEvent.flag) {
            count++;
            AdministratorsCounter.counter = count;
        }
    }

    /**
     * The listener is checked with Assert.notNull and stored before setVisible, because on a modal
     * dialog setVisible blocks until the dialog is hidden or disposed, and events during that time
     * need the controller.
     */
    public void show(AdministratorPanelListener listener) {
        Assert.notNull(listener);

        controller = listener;
        dialog.setVisible(true);
    }

    /**
     * Releases the dialog's window; for a modal dialog this also ends the blocking setVisible call
     * made in show.
     */
    public void dispose() {
        dialog.dispose();
    }

    public JDialog getDialog() {
        return dialog;
    }

    public String getUsername() {
        return userField.getText();
    }

    public void setUsername(String username) {
        userField.setText(username);
    }

    public String getPassword() {
        return readOnlyField.getText();
    }

    public void setPassword(String password) {
        readOnlyField.setText(password);
    }

    public boolean isAdministrator() {
        return administratorBox.isSelected();
    }

    public void setAdministrator(boolean administrator) {
        administratorBox.setSelected(administrator);
    }

    /**
     * Greys out the checkbox without changing its selection, so isAdministrator still reports the
     * value set earlier.
     */
    public void setAdministratorEnabled(boolean enabled) {
        administratorBox.setEnabled(enabled);
    }

    /**
     * Reached from the save button through OkListener.
     */
    protected void submit() {
        controller.onRemove(this);
    }

    /**
     * The dialog uses DO_NOTHING_ON_CLOSE, so a close request does nothing on its own; it is
     * routed through close and the controller decides what happens.
     */
    protected void onCloseRequest() {
        close();
    }

    /**
     * Reached from okButton through CancelListener.
     */
    protected void cancel() {
        controller.onAdd(this);
    }

    protected void close() {
        controller.onEdit(this);
    }

    /**
     * configureDialog must run first so the content pane exists before addListeners casts it and
     * binds key strokes on it; applyResources runs last because button widths are equalised from
     * their final texts.
     */
    private void initialize() {
        configureDialog();
        addListeners();
        makeReadOnlyFields();
        applyResources();
    }

    private void makeReadOnlyFields() {
        readOnlyField.setEditable(false);
    }

    private void configureDialog() {
        dialog.setContentPane(createContentPane());

        // Keeps the window open on the close box so the controller, not Swing, decides whether the
        // dialog goes away.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(DEFAULT_SIZE);
        // Runs after setSize, so centering over the parent uses the final 400x300 size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void addListeners() {
        dialog.addWindowListener(new AdministratorPanelWindowListener(this));
        // Each listener holds this dialog and forwards its action to one protected callback:
        // saveButton goes to submit, okButton to cancel.
        saveButton.addActionListener(new OkListener(this));
        okButton.addActionListener(new CancelListener(this));
        cancelButton.addActionListener(new AdministratorPanelCloseListener(this));

        // The cast holds because createContentPane returns a JPanel; the action passed in is
        // whatever getAction returns for each button.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, strings[15], okButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, strings[14], cancelButton.getAction());

        // Only the user name field gets the clipboard menu; the password field is not bound.
        Registry.getClipboardMenuController().bind(userField);
    }

    private void applyResources() {
        dialog.setTitle(resources.getString(strings[9]));
        headerLabel.setText(resources.getString(strings[4]));
        userLabel.setText(resources.getString(strings[6]));
        passwordLabel.setText(resources.getString(strings[1]));
        administratorBox.setText(resources.getString(strings[2]));
        saveButton.setText(resources.getString(strings[5]));
        saveButton.setMnemonic(resources.getChar(strings[3]));
        okButton.setText(resources.getString(strings[8]));
        okButton.setMnemonic(resources.getChar(strings[7]));
        cancelButton.setText(resources.getString(strings[10]));
        cancelButton.setMnemonic(resources.getChar(strings[0]));

        // Must follow the setText calls, since the common width is derived from the labelled
        // buttons.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private JComponent createContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));

        // The three panels are stacked with BorderLayout region constraints taken from the strings
        // table.
        panel.add(createHeaderPanel(), strings[17]);
        panel.add(createFormPanel(), strings[19]);
        panel.add(createButtonPanel(), strings[18]);

        return panel;
    }

    private JPanel createHeaderPanel() {
        // Left-aligned flow with 12 pixel gaps on a white background; the etched bottom border
        // separates the header from the form.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(headerLabel);
        panel.setBorder(new ButtomEtchedBorder());

        return panel;
    }

    private JPanel createFormPanel() {
        // Labels are added without constraints while fields, the checkbox and the save button take
        // constraints from the strings table, so cell placement comes from those constraint
        // strings.
        JPanel panel = new JPanel(new MigLayout(strings[11], strings[23], strings[20]));

        panel.add(userLabel);
        panel.add(userField, strings[22]);

        panel.add(passwordLabel);
        panel.add(readOnlyField, strings[22]);

        panel.add(administratorBox, strings[22]);
        panel.add(saveButton, strings[21]);

        panel.setBorder(UITools.createDataBorder());

        return panel;
    }

    private JPanel createButtonPanel() {
        // Only okButton gets a cell constraint; cancelButton is added with defaults.
        JPanel panel = new JPanel(new MigLayout(strings[11], strings[12], ""));
        panel.add(okButton, strings[13]);
        panel.add(cancelButton);

        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    // XORs each char with a five-key cycle to recover the string constant
    private static String unmaskToString(final char[] encoded){
       // The array is overwritten in place; i % 5 selects the key, so positions 0, 5, 10 share the
       // first key, and so on.
       for(int i = 0, size = encoded.length; i < size; i++){
           final int key;
           switch(i % 5){
               case 0:
                   key = 57;
                   break;
               case 1:
                   key = 125;
                   break;
               case 2:
                   key = 31;
                   break;
               case 3:
                   key = 27;
                   break;
               default:
                   key = 61;
                   break;
           }
           encoded[i] = (char)(encoded[i] ^ key);
       }
       // Interning makes equal results share one String instance.
       return new String(encoded).intern();
   }
   /**
    * Only a one-character input is changed, by XOR with 0x3d before unmaskToString applies its
    * position-0 key; longer or shorter inputs pass through unchanged.
    */
   private static char[] toMaskedChars(final String string){
       final char[] chars = string.toCharArray();
       if(chars.length == 1){
           chars[0] = (char)(chars[0] ^ 0x3d);
       }
       return chars;
   }

   /**
    * Built once at class initialization; code reads entries by index as resource keys and layout
    * constraints, so the order of entries must not change.
    */
   private static final String[] strings = {
       unmaskToString(toMaskedChars("")),
       unmaskToString(toMaskedChars("")),
       unmaskToString(toMaskedChars("")),
       unmaskToString(toMaskedChars("")),
       unmaskToString(toMaskedChars("")),
       unmaskToString(toMaskedChars("")),
       unmaskToString(toMaskedChars("")),
       unmaskToString(toMaskedChars("")),
       unmaskToString(toMaskedChars("")),
       unmaskToString(toMaskedChars("")),
       unmaskToString(toMaskedChars("")),
       unmaskToString(toMaskedChars("")),
       unmaskToString(toMaskedChars("")),
       unmaskToString(toMaskedChars("")),
       unmaskToString(toMaskedChars("")),
       unmaskToString(toMaskedChars("")),
       unmaskToString(toMaskedChars("")),
       unmaskToString(toMaskedChars("")),
       unmaskToString(toMaskedChars("")),
       unmaskToString(toMaskedChars("")),
       unmaskToString(toMaskedChars("")),
       unmaskToString(toMaskedChars("")),
       unmaskToString(toMaskedChars("")),
       unmaskToString(toMaskedChars(""))
   };
}
