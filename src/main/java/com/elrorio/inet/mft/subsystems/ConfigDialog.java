/*
 * Wraps a ConnectionSettingsPanel in a modal Swing dialog and passes four string values and a list
 * of choices to and from that panel. The constructor loads a resource bundle named from the
 * package name, builds the dialog through UITools and creates the panel with a ListenerBridge
 * holding this object. It then registers the close listener, installs the panel, and sets size,
 * modality, position and title, in that order. show stores the DialogListener2 before making the
 * dialog visible, because setVisible on a modal dialog blocks until the dialog is hidden.
 * fireAccepted and fireCancelled notify the listener, and hide closes and disposes the window.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JDialog;

public class ConfigDialog implements SettingsAccessor {

    /**
     * Fixed size applied in configureDialog; the dialog is never packed, so the panel's layout has
     * to fit 470 by 300 pixels.
     */
    private static final Dimension dialogSize = new Dimension(470, 300);

    private final Resources resources;
    private final JDialog dialog;
    private final ConnectionSettingsPanel panel;
    /**
     * Set only by show, so it is null until the first show and the fire methods do nothing before
     * then.
     */
    private DialogListener2 listener;

    public ConfigDialog(Component parent) {
        // The bundle name is the package name with a table entry appended.
        this.resources = new Resources(getClass().getPackage().getName() + strings[1]);
        this.dialog = UITools.createDialog(parent);
        // The panel is built here, before initialize runs, so configureDialog can install it as
        // the content pane.
        this.panel = new ConnectionSettingsPanel(new ListenerBridge(this));
        initialize();
    }

    public String getFirstValue() {
        return panel.getFirstValue();
    }

    public void setFirstValue(String path) {
        panel.setFirstValue(path);
    }

    public String getSecondValue() {
        return panel.getSecondValue();
    }

    public void setSecondValue(String user) {
        panel.setSecondValue(user);
    }

    public String getThirdValue() {
        return panel.getThirdValue();
    }

    public void setThirdValue(String password) {
        panel.setThirdValue(password);
    }

    public String getFourthValue() {
        return panel.getFourthValue();
    }

    public void setFourthValue(String description) {
        panel.setFourthValue(description);
    }

    public void setAll(String... environments) {
        panel.setAll(environments);
    }

    /**
     * The listener must be stored before setVisible, since on a modal dialog that call does not
     * return until the dialog is hidden.
     */
    public void show(DialogListener2 listener) {
        this.listener = listener;
        dialog.setVisible(true);
    }

    /**
     * Disposing frees the window's native resources after hiding it.
     */
    public void hide() {
        dialog.setVisible(false);
        dialog.dispose();
    }

    private void initialize() {
        addWindowListeners();
        configureDialog();
        setDialogTitle();
    }

    private void addWindowListeners() {
        dialog.addWindowListener(new WindowCloseAdapter(this));
    }

    private void configureDialog() {
        dialog.setContentPane(panel);
        // Clicking the window's close button does not hide the dialog by itself; only the
        // WindowCloseAdapter added in addWindowListeners reacts to it.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(dialogSize);
        // Runs after setSize so centring uses the final dimensions.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void setDialogTitle() {
        dialog.setTitle(resources.getString(strings[0]));
    }

    /**
     * Package-private so code in this package can report acceptance; the null check covers calls
     * made before show.
     */
    final void fireAccepted() {
        if (listener != null) {
            listener.onAccepted(this);
        }
    }

    final void fireCancelled() {
        if (listener != null) {
            listener.onCancelled(this);
        }
    }

    /**
     * Only notifies the listener; the dialog stays visible until hide is called.
     */
    public void cancel() {
        fireCancelled();
    }

    // Decodes the entries of the string table.
    private static char[] toChars(String s){
        // A one-character input is XORed with 'p' here and then XORed again in decode; longer
        // inputs pass through unchanged.
        char[]chars=s.toCharArray();
        if(chars.length==1)
            chars[0]^='p';
        return chars;
    }

    private static String decode(char[]chars){
        // Each character is XORed with one of five keys picked by its position modulo 5, so
        // positions 0, 5, 10 share a key. XOR is its own inverse.
        for(int i=0,length=(chars).length;i<length;i++)
            switch(i%5){
                case 0:
                    chars[i]^='\27';
                    break;
                case 1:
                    chars[i]^='\21';
                    break;
                case 2:
                    chars[i]^='-';
                    break;
                case 3:
                    chars[i]^='Y';
                    break;
                default:
                    chars[i]^='p';
            }
        // Interned so equal table entries share one String instance.
        return new String(chars).intern();
    }

    /**
     * Built once at class initialisation; index 0 is the title key and index 1 the bundle-name
     * suffix.
     */
    private static final String[] strings=new String[]{decode(toChars("")),decode(toChars(""))};

}
