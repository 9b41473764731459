/*
 * Saves a DropZoneDescriptor under a drop-zone name through the Manager service as a
 * BackgroundTask and reports to a DropZoneListener. startStore stores the listener, name and
 * descriptor, then calls start. Completion calls zoneChanged with the stored descriptor and
 * cancellation calls zoneSelected. An error goes to the ManagerErrorDialog, shown with this task
 * as its listener, and closing that dialog hides it and also calls zoneSelected.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import com.elrorio.inet.mft.DropZoneDescriptor;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class DropZoneStoreTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    /**
     * Registry key under which run looks up the Manager service.
     */
    private static final String registryKey = xorDecode(toXorChars(""));

    private final ManagerErrorDialog errorView;

    /**
     * Null until startStore runs; every callback path dereferences it.
     */
    private DropZoneListener callback;

    private String dropZoneName;

    private DropZoneDescriptor descriptor;

    public DropZoneStoreTask(BackgroundTaskView monitorView, ManagerErrorDialog errorView) {
        super(monitorView);
        Assert.notNull(errorView);
        this.errorView = errorView;
    }

    /**
     * After an error, closing the dialog reports like a cancellation, with zoneSelected rather
     * than zoneChanged.
     */
    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        callback.zoneSelected(this);
    }

    public void startStore(DropZoneListener callback, String dropZoneName, DropZoneDescriptor descriptor) {
        Assert.notNull(callback);
        this.callback = callback;
        Assert.notNull(dropZoneName);
        this.dropZoneName = dropZoneName;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        start();
    }

    /**
     * Looks up the Manager on each run and stores the descriptor under the name given to
     * startStore.
     */
    @Override
    protected void run() throws Exception {
        ((Manager) Registry.get(registryKey)).storeDropZone(dropZoneName, descriptor);
    }

    /**
     * Passes on the same descriptor instance that was stored.
     */
    @Override
    protected void taskCompleted() {
        callback.zoneChanged(this, descriptor);
    }

    @Override
    protected void taskCancelled() {
        callback.zoneSelected(this);
    }

    /**
     * Passes this task to show so the later onClose reaches the same callback.
     */
    @Override
    protected void taskError(Exception error) {
        errorView.handleError(error);
        errorView.show(this);
    }

    /**
     * Flips the single character of a one-character string with 0x68; longer strings pass through
     * unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x68);
        }
        return chars;
    }

    // Reverses the position-dependent XOR applied to the stored strings.
    private static String xorDecode(char[] chars) {
        // Index 9 gives 9 % 5 = 4, so that character is XORed with 104.
        for (int i = 0, len = chars.length; i < len; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c = (char) (c ^ 63);
                    break;
                case 1:
                    c = (char) (c ^ 104);
                    break;
                case 2:
                    c = (char) (c ^ 17);
                    break;
                case 3:
                    c = (char) (c ^ 52);
                    break;
                case 4:
                    c = (char) (c ^ 104);
                    break;
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }
}
