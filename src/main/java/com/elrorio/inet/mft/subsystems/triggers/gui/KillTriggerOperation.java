/*
 * Asks a Manager, as a background task, to kill one trigger identified by a domain name and id,
 * and reports the outcome to a Listener. start stores the listener and target and then calls the
 * BackgroundTask start. The overridden hooks map success to onCompleted and cancellation to
 * onBroken. An error is shown in the error dialog first, and onBroken follows only when the user
 * closes that dialog.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class KillTriggerOperation extends BackgroundTask implements DetailedErrorDialog.Listener {

    /**
     * This dialog shows failures from run, and the operation is its close listener.
     */
    private final ManagerErrorDialog errorDialog;

    private Listener listener;

    private String domainName;
    private long id;

    public KillTriggerOperation(BackgroundTaskView dialog, ManagerErrorDialog errorDialog) {
        super(dialog);
        Assert.notNull(errorDialog);
        this.errorDialog = errorDialog;
    }

    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        listener.onBroken(this);
    }

    /**
     * Fields are set before start() because run reads domainName and id. id itself is not checked.
     */
    public void start(Listener listener, String domainName, long id) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(domainName);
        this.domainName = domainName;
        this.id = id;
        start();
    }

    /**
     * run looks up the Manager in Registry under a key from string and issues the kill. Any
     * exception it throws reaches taskError.
     */
    @Override
    protected void run() throws Exception {
        ((Manager) Registry.get(string)).killTrigger(domainName, id);
    }

    @Override
    protected void taskCompleted() {
        listener.onCompleted(this);
    }

    @Override
    protected void taskCancelled() {
        listener.onBroken(this);
    }

    /**
     * this is passed as the listener so that onClose runs when the user dismisses the dialog.
     */
    @Override
    protected void taskError(Exception e) {
        errorDialog.handleError(e);
        errorDialog.show(this);
    }

    public interface Listener {
        void onCompleted(KillTriggerOperation operation);

        void onBroken(KillTriggerOperation operation);
    }

    private static final String string = decodeString(toKeyedChars(""));

    private static char[] toKeyedChars(String string) {
        char[] characters = string.toCharArray();
        if (characters.length == 1) {
            characters[0] ^= 0x16;
        }
        return characters;
    }

    /**
     * Each char is XORed in place with a key chosen by its index modulo 5, and the result is
     * interned.
     */
    private static String decodeString(char[] characters) {
        for (int i = 0, length = characters.length; i < length; i++) {
            characters[i] ^= (i % 5 == 0 ? 'y' : i % 5 == 1 ? '[' : i % 5 == 2 ? 'B' : i % 5 == 3 ? '.' : '\u0016');
        }
        return new String(characters).intern();
    }
}
