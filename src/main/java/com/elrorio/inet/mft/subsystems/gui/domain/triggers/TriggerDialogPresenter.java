/*
 * Drives a trigger selection between a list dialog, a detail dialog and a caller's callback. start
 * stores the callback, fills the list with the names from the resources map and shows it; the list
 * then reports open, complete and cancel back here. Open looks the name up and shows its resources
 * in the detail dialog, or an error if the name is absent; complete and cancel close the list and
 * pass the outcome to the callback. start must run before any list event, as only it sets the
 * callback.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;

import java.awt.Component;
import java.util.LinkedList;
import java.util.Map;

public class TriggerDialogPresenter implements TriggerDialogListener, TriggerDialogListener2 {

    private final TriggerSelectionDialog
        dialog;
    private final TriggerDialog
        panel;
    private final Map<String, Resources>
        resourcesByName;
    private TriggerCallback
        callback;
    private static final String
        textKey = decode(prepareChars(""));

    /**
     * Builds both dialogs on the same root and reads the name-to-resources map from the Registry
     * under textKey; the cast checks only that the value is a Map, not its key or value types.
     */
    public static TriggerDialogPresenter create(Component root) {
        return new TriggerDialogPresenter(
            new TriggerSelectionDialog(root),
            new TriggerDialog(root),
            (Map) Registry.get(textKey));
    }

    public TriggerDialogPresenter(TriggerSelectionDialog dialog, TriggerDialog panel, Map<String, Resources> resourcesByName) {
        Assert.notNull(dialog);
        this.dialog = dialog;
        Assert.notNull(panel);
        this.panel = panel;
        Assert.notNull(resourcesByName);
        this.resourcesByName = resourcesByName;
    }

    public void onOpen(TriggerSelectionDialog dialog, String name) {
        Resources resources = resourcesByName.get(name);
        if (resources != null) {
            panel.show(this, resources);
            return;
        }
        // Reached when the name has no entry, including a null mapping.
        panel.showError(this);
    }

    public void onComplete(TriggerSelectionDialog dialog, String name) {
        dialog.close();
        callback.onCompleted(this, name);
    }

    /**
     * The two onCancel overloads are told apart by parameter type: this one answers the selection
     * list, the next one the detail dialog.
     */
    public void onCancel(TriggerSelectionDialog dialog) {
        dialog.close();
        callback.onCancelled(this);
    }

    public void onAccept(TriggerDialog dialog) {
        dialog.close();
    }

    public void onCancel(TriggerDialog dialog) {
    }

    public void start(TriggerCallback callback) {
        Assert.notNull(callback);
        this.callback = callback;
        // Copies the key set into a new list, so the items follow the map's iteration order at
        // this moment and later map changes do not reach the dialog.
        dialog.setItems(new LinkedList<String>(resourcesByName.keySet()));
        // The selection dialog is modal, so this call returns only after the dialog has been
        // hidden or disposed.
        dialog.show(this);
    }

    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1)
            chars[0] ^= '\2';
        return chars;
    }

    /**
     * XORs each char in place with one of five constants picked by index mod 5, then interns the
     * result.
     */
    private static String decode(char[] key) {
        for (int i = 0, j = key.length; i < j; i++) {
            switch (i % 5) {
                case 0:
                    key[i] ^= 0x2d;
                    break;
                case 1:
                    key[i] ^= 0x7b;
                    break;
                case 2:
                    key[i] ^= 0x17;
                    break;
                case 3:
                    key[i] ^= 0x36;
                    break;
                default:
                    key[i] ^= '\2';
                    break;
            }
        }
        return new String(key).intern();
    }
}
