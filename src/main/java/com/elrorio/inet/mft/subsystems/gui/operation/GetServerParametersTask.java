/*
 * Reads the server parameters from the Manager found in the Registry, writes them back into the
 * Registry, and passes them to a ServerParametersListener. launch stores the listener and calls
 * start; run does the fetch and the write, and taskCompleted delivers the stored result. Errors
 * show the error dialog, and closing that dialog turns into a cancellation callback.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.ServerParameters;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class GetServerParametersTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ManagerErrorDialog errorHandler;
    private ServerParametersListener listener;
    private ServerParameters serverParameters;
    private static final String managerKey = decode(toChars(""));

    public GetServerParametersTask(BackgroundTaskView view, ManagerErrorDialog errorHandler) {
        super(view);
        Assert.notNull(errorHandler);

        this.errorHandler = errorHandler;
    }

    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        listener.onCancelled(this);
    }

    /**
     * Must come before any callback, since every callback reads listener; the listener goes
     * through Assert.notNull first.
     */
    public void launch(ServerParametersListener listener) {
        Assert.notNull(listener);
        this.listener = listener;

        start();
    }

    protected void run() throws Exception {
        Manager manager = (Manager) Registry.get(managerKey);
        serverParameters = manager.getServerParameters();
        // Written inside run rather than in taskCompleted, so the Registry update is part of the
        // background work.
        Registry.setServerParameters(serverParameters);
    }

    protected void taskCompleted() {
        listener.onCompleted(this, serverParameters);
    }

    protected void taskCancelled() {
        listener.onCancelled(this);
    }

    protected void taskError(Exception exception) {
        errorHandler.handleError(exception);
        errorHandler.show(this);
    }

    /**
     * A one-char input is XORed with 127, the value decode uses for index 4; input of any other
     * length passes through as is.
     */
    private static char[] toChars(String value) {
        char[] chars;
        int length = (chars = value.toCharArray()).length;
        if(length == 1) {
            chars[0] = (char)(chars[0] ^ 127);
        }

        return chars;
    }

    // Reverses the XOR masking of an obfuscated string.
    private static String decode(char[] chars) {
        // Key choice by index modulo 5: index 4 falls to the default branch, so key 127; index 5
        // wraps to 0, so key 43.
        for(int i = 0; i < chars.length; i++) {
            int key;
            switch(i % 5) {
            case 0:
                key = 43;
                break;
            case 1:
                key = 10;
                break;
            case 2:
                key = 114;
                break;
            case 3:
                key = 112;
                break;
            default:
                key = 127;
            }

            chars[i] = (char)(chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
