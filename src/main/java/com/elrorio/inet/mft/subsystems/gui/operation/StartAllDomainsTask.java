/*
 * Starts the domains the Manager reports, one after another, as a background task, then tells a
 * StartAllDomainsListener it finished. launch stores the listener and starts the task. run reads
 * the domain names from the Manager held in the Registry and calls startDomain on each in the
 * order given. Errors show the error dialog, whose closing reports cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class StartAllDomainsTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ManagerErrorDialog errorHandler;
    private StartAllDomainsListener listener;
    /**
     * Registry key for the Manager, built once at class load through toChars and decode.
     */
    private static final String managerKey = decode(toChars(""));

    public StartAllDomainsTask(BackgroundTaskView view, ManagerErrorDialog errorHandler) {
        super(view);
        Assert.notNull(errorHandler);

        this.errorHandler = errorHandler;
    }

    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        listener.onCancelled(this);
    }

    /**
     * Must be called before any callback, since each callback reads listener; the listener goes
     * through Assert.notNull first.
     */
    public void launch(StartAllDomainsListener listener) {
        Assert.notNull(listener);
        this.listener = listener;

        start();
    }

    protected void run() throws Exception {
        int enablefunction = TestReverseProxyTask.count;
        Manager manager = (Manager) Registry.get(managerKey);
        // If the Manager returns no names, the loop does nothing and run returns normally.
        String domainNames[] = manager.getDomainNames();

        String[] names;
        int ks = (names = domainNames).length;

        for(int ch = 0; ch < ks; ++ch) {
            String domain = names[ch];
            // Domains are started one at a time. If startDomain throws, the exception leaves run,
            // later domains are not started, and those already started stay started.
            manager.startDomain(domain);
            if(enablefunction != 0) {
                break;
            }
        }

    }

    protected void taskCompleted() {
        listener.onCompleted(this);
    }

    protected void taskCancelled() {
        listener.onCancelled(this);
    }

    protected void taskError(Exception exception) {
        errorHandler.handleError(exception);
        errorHandler.show(this);
    }

    /**
     * A one-char input is XORed with 125, the value decode uses for index 4; input of any other
     * length passes through as is.
     */
    private static char[] toChars(String value) {
        char[] chars;
        int length = (chars = value.toCharArray()).length;
        if(length == 1) {
            chars[0] = (char)(chars[0] ^ 125);
        }

        return chars;
    }

    // Reverses the XOR masking of an obfuscated string.
    private static String decode(char[] chars) {
        // Key choice by index modulo 5: index 1 gives key 72, and index 10 wraps to 0, so key 5.
        for(int i = 0; i < chars.length; i++) {
            int key;
            switch(i % 5) {
            case 0:
                key = 5;
                break;
            case 1:
                key = 72;
                break;
            case 2:
                key = 118;
                break;
            case 3:
                key = 83;
                break;
            default:
                key = 125;
            }

            chars[i] = (char)(chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
