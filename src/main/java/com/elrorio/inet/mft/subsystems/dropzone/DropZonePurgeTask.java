/*
 * Runs a drop-zone purge on the Manager service as a BackgroundTask and reports the outcome to a
 * GroupListener. startPurge stores the listener, name and path before calling start, so run sees
 * them set. Completion calls groupAdded and cancellation calls groupRemoved. An error goes to the
 * ManagerErrorDialog, which is shown with this task as its DetailedErrorDialog.Listener, and
 * closing that dialog hides it and calls groupRemoved.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class DropZonePurgeTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    /**
     * Registry key under which run looks up the Manager service.
     */
    private static final String registryKey = xorDecode(toXorChars(""));

    private final ManagerErrorDialog errorView;

    /**
     * Null until startPurge runs; every callback path dereferences it.
     */
    private GroupListener callback;

    private String dropZoneName;

    private String dropZonePath;

    /**
     * The monitor view goes to BackgroundTask; the error view must not be null.
     */
    public DropZonePurgeTask(BackgroundTaskView monitorView, ManagerErrorDialog errorView) {
        super(monitorView);
        Assert.notNull(errorView);
        this.errorView = errorView;
    }

    /**
     * Closing the error dialog ends the task the same way as a cancellation, with groupRemoved.
     */
    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        callback.groupRemoved(this);
    }

    public void startPurge(GroupListener callback, String dropZoneName, String dropZonePath) {
        Assert.notNull(callback);
        this.callback = callback;
        Assert.notNull(dropZoneName);
        this.dropZoneName = dropZoneName;
        Assert.notNull(dropZonePath);
        this.dropZonePath = dropZonePath;
        start();
    }

    /**
     * Looks up the Manager by registryKey on each run and purges using the name and path given to
     * startPurge.
     */
    @Override
    protected void run() throws Exception {
        ((Manager) Registry.get(registryKey)).purgeDropZone(dropZoneName, dropZonePath);
    }

    @Override
    protected void taskCompleted() {
        callback.groupAdded(this);
    }

    @Override
    protected void taskCancelled() {
        callback.groupRemoved(this);
    }

    /**
     * Passes this task to show so that onClose later reports back to the same callback.
     */
    @Override
    protected void taskError(Exception error) {
        errorView.handleError(error);
        errorView.show(this);
    }

    /**
     * Same one-character bit flip as in the other task classes, here with key 0x4, before
     * xorDecode runs.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x4);
        }
        return chars;
    }

    // Reverses the position-dependent XOR applied to the stored strings.
    private static String xorDecode(char[] chars) {
        // Index 6 gives 6 % 5 = 1, so that character is XORed with 5.
        for (int i = 0, len = chars.length; i < len; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c = (char) (c ^ 93);
                    break;
                case 1:
                    c = (char) (c ^ 5);
                    break;
                case 2:
                    c = (char) (c ^ 126);
                    break;
                case 3:
                    c = (char) (c ^ 36);
                    break;
                case 4:
                    c = (char) (c ^ 4);
                    break;
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }
}
