/*
 * Fetches the Keys from the Manager found in Registry, publishes them with Registry.setKeys and
 * passes them to a KeysListener. loadKeys stores the listener and calls start; run fills the keys
 * field that taskCompleted reports. Cancellation and closing the error dialog both reach
 * onKeysCancelled, and an exception is handed to the ManagerErrorDialog.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Keys;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class KeysTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ManagerErrorDialog errorReporter;
    private KeysListener listener;
    private Keys keys;
    private static final String managerKey = decodeKey(toKeyChars(""));

    public KeysTask(BackgroundTaskView taskView,
    ManagerErrorDialog errorReporter) {
        super(taskView);

        Assert.notNull(errorReporter);
        this.errorReporter = errorReporter;
    }

    public void onClose(DetailedErrorDialog errorDialog) {
        errorDialog.hide();
        listener.onKeysCancelled(this);
    }

    /**
     * The listener is null until this method sets it, so it must be called before any callback
     * that uses it; no argument besides the listener is needed.
     */
    public void loadKeys(KeysListener listener) {

        Assert.notNull(listener);
        this.listener = listener;

        start();
    }

    @Override
    protected void run() throws Exception {
        Manager manager = (Manager)Registry.get(managerKey);

        keys = manager.getKeys();
        // Published after getKeys returns and before taskCompleted notifies the listener; if
        // getKeys throws, setKeys is never reached.
        Registry.setKeys(keys);
    }

    @Override
    protected void taskCompleted() {
        listener.onKeysLoaded(this, keys);
    }

    @Override
    protected void taskCancelled() {
        listener.onKeysCancelled(this);
    }

    @Override
    protected void taskError(Exception e) {
        errorReporter.handleError(e);
        errorReporter.show(this);
    }

    // Unmasks the first character of a single-character constant.
    private static char[] toKeyChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x19;
        }
        return chars;
    }

    // Decodes a masked constant with a five-value XOR key.
    private static String decodeKey(char[] chars) {
        // Each character is XORed with one of five masks picked by its position modulo 5; for
        // example, position 6 uses the case-1 mask because 6 % 5 is 1.
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 107;
                    break;
                case 1:
                    mask = 1;
                    break;
                case 2:
                    mask = 8;
                    break;
                case 3:
                    mask = 63;
                    break;
                default:
                    mask = 25;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

}
