/*
 * Runs a drop-zone deletion as a background task and reports the outcome to a DropZoneNotifier.
 * deleteZone stores the callback and the names, then starts the task, whose run asks the Manager
 * held in the Registry to delete the zone. On success, onUpdate is called with the owner.
 * Cancellation and closing the error dialog both call onAdd. An error is handed to the error
 * dialog, which is then shown with this task as its close listener.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class DeleteDropZoneTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ManagerErrorDialog errorDialog;
    /**
     * Set by deleteZone and used by onClose, taskCompleted and taskCancelled, so deleteZone must
     * run before any of them.
     */
    private DropZoneNotifier callback;
    private String zoneName;
    private String ownerName;
    // stored masked and decoded when the class is loaded
    private static final String REGISTRY_KEY = decode(toChars(""));

    public DeleteDropZoneTask(BackgroundTaskView taskView, ManagerErrorDialog errorDialog) {
        super(taskView);
        Assert.notNull(errorDialog);
        this.errorDialog = errorDialog;
    }

    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        callback.onAdd(this);
    }

    /**
     * All three arguments must be non-null. A second call overwrites the stored values that later
     * callbacks use.
     */
    public void deleteZone(DropZoneNotifier callback, String zoneName, String ownerName) {
        Assert.notNull(callback);
        this.callback = callback;

        Assert.notNull(zoneName);
        this.zoneName = zoneName;

        Assert.notNull(ownerName);
        this.ownerName = ownerName;

        start();
    }

    @Override
    protected void run() throws Exception {
        ((Manager) Registry.get(REGISTRY_KEY)).deleteDropZone(zoneName, ownerName);
    }

    @Override
    protected void taskCompleted() {
        callback.onUpdate(this, ownerName);
    }

    @Override
    protected void taskCancelled() {
        callback.onAdd(this);
    }

    @Override
    protected void taskError(Exception exc) {
        errorDialog.handleError(exc);
        errorDialog.show(this);
    }

    /**
     * A string of exactly one char gets an extra XOR with 0x55 before decode.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x55;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 67;
                    break;
                case 1:
                    mask = 111;
                    break;
                case 2:
                    mask = 11;
                    break;
                case 3:
                    mask = 58;
                    break;
                default:
                    mask = 85;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

}
