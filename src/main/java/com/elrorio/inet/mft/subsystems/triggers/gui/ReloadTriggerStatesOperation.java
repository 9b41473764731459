/*
 * Loads the trigger states for one domain in a BackgroundTask and reports the outcome to a
 * Listener. start(listener, domainName) records both arguments and then starts the task. run asks
 * the Manager found in the Registry for the states and keeps them for taskCompleted, which passes
 * them to onCompleted. Cancellation reports onBroken. A failure is shown in the error dialog, and
 * closing that dialog also reports onBroken.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.TriggerState;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class ReloadTriggerStatesOperation extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ManagerErrorDialog errorDialog;

    /**
     * Set only by the two-argument start, which must be used so that run and the callbacks find
     * these fields filled.
     */
    private Listener listener;

    private String domainName;

    /**
     * Written by run and read afterwards by taskCompleted.
     */
    private TriggerState[] states;

    private static final String REGISTRY_KEY = decodeOperationString(toOperationChars(""));

    public ReloadTriggerStatesOperation(BackgroundTaskView view, ManagerErrorDialog errorDialog) {
        super(view);
        Assert.notNull(errorDialog);
        this.errorDialog = errorDialog;
    }

    /**
     * Called when the error dialog opened by taskError is closed, so a failed load ends up
     * reported as broken.
     */
    public void onClose(DetailedErrorDialog ed) {
        ed.hide();
        listener.onBroken(this);
    }

    public void start(Listener listener, String domainName) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(domainName);
        this.domainName = domainName;
        start();
    }

    protected void run() throws Exception {
        Manager manager = (Manager) Registry.get(REGISTRY_KEY);
        // Any exception thrown here is left to the base class; failures reach taskError.
        states = manager.getTriggerStates(domainName);
    }

    protected void taskCompleted() {
        listener.onCompleted(this, states);
    }

    protected void taskCancelled() {
        listener.onBroken(this);
    }

    protected void taskError(Exception e) {
        errorDialog.handleError(e);
        // Passing this makes the operation the dialog's listener, so closing the dialog comes back
        // to onClose.
        errorDialog.show(this);
    }

    // Prepares a masked string constant for decoding.
    private static char[] toOperationChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4d;
        }
        return chars;
    }

    // Decodes a masked string constant with a repeating five-value key.
    private static String decodeOperationString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Listener {
        void onCompleted(ReloadTriggerStatesOperation operation, TriggerState[] states);
        void onBroken(ReloadTriggerStatesOperation operation);
    }

}
