/*
 * Runs the database editor's test button. It validates the editor, builds a descriptor from the
 * current field values and hands it to a DatastoreTestTask, with this action as the listener, then
 * shows an information dialog when the task reports completion. The task, together with its
 * progress and error dialogs, and the information dialog are created once per action and reused on
 * every click.
 */
package com.elrorio.inet.mft.management.client.gui.domain.datastore.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.gui.InfoDialog;
import com.elrorio.inet.mft.subsystems.gui.operation.DatastoreTestListener;
import com.elrorio.inet.mft.subsystems.gui.operation.DatastoreTestTask;
import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.RemoteErrorDialog;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

public class EditDescriptorAction extends ContextAction implements DatastoreTestListener {

    private static final String nameKey = decodeString("");
    private static final String descriptionKey = decodeString("");
    private final DBStorePanel editor;
    /**
     * Despite the names, dialog holds the test task and operation holds the information dialog,
     * which is built with the editor panel.
     */
    private final DatastoreTestTask dialog;
    private final InfoDialog operation;
    public static boolean flowState;

    public EditDescriptorAction(EventContext context, DBStorePanel editor) {
        super(context, nameKey, descriptionKey);
        this.editor = editor;
        dialog = new DatastoreTestTask(new IndeterminateProgressDialog(Registry.getFrame(), false), new RemoteErrorDialog(Registry.getFrame()));
        operation = new InfoDialog(editor);
    }

    public void actionPerformed(ActionEvent e) {
        // Returns silently on failure, because isCorrect has already shown the error and focused
        // the field.
        if (!editor.isCorrect()) {
            return;
        }
        // Uses the values on screen rather than the domain's committed descriptor, so untested
        // edits are never saved by this action.
        ServiceDescriptor descriptor = editor.getService();
        dialog.configure(this, descriptor);
    }

    public void onCompleted(DatastoreTestTask task) {
        // A cancelled test shows nothing; only completion opens the information dialog.
        operation.showMessage();
    }

    public void onCancelled(DatastoreTestTask task) {
    }

    // Decodes an obfuscated string constant with a position-dependent XOR key.
    private static String decodeString(String key) {
        // Each character is XORed with a mask chosen by its index modulo 5, one-character input is
        // masked twice, and the result is interned.
        char[] buffer = key.toCharArray();
        if (buffer.length == 1) {
            buffer[0] = (char) (buffer[0] ^ 124);
        }
        for (int i = 0; i < buffer.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 19;
                    break;
                case 1:
                    mask = 102;
                    break;
                case 2:
                    mask = 11;
                    break;
                case 3:
                    mask = 59;
                    break;
                default:
                    mask = 124;
                    break;
            }
            buffer[i] = (char) (buffer[i] ^ mask);
        }
        return new String(buffer).intern();
    }

}
