/*
 * Asks the Manager held in the Registry to test an authentication service with a given username,
 * password and realm. configure stores these values and starts the task, and run makes the single
 * remote test call. The completion and cancellation hooks notify an AuthenticationTestListener. An
 * error is shown in a RemoteErrorDialog, and closing that dialog is reported to the listener as a
 * cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.gui.RemoteErrorDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class AuthenticationTestTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    /**
     * Built once at class load by fromXorChars and used only to look up the Manager in run.
     */
    private static final String registryKey = fromXorChars(toCharArrayXor(""));

    private final RemoteErrorDialog errorDisplay;

    private AuthenticationTestListener listener;
    private ServiceDescriptor service;
    private String username;
    private String password;
    private String realm;

    public AuthenticationTestTask(BackgroundTaskView taskView, RemoteErrorDialog errorDisplay) {
        super(taskView);
        Assert.notNull(errorDisplay);
        this.errorDisplay = errorDisplay;
    }

    /**
     * Turns the closing of the error dialog into onCancelled, so a failed test never reaches
     * onCompleted.
     */
    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        listener.onCancelled(this);
    }

    /**
     * All five arguments must be non-null, and the credentials are held as plain Strings until run
     * uses them; start() comes last so that no field is read before it is set.
     */
    public void configure(AuthenticationTestListener listener, ServiceDescriptor service, String username, String password, String realm) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(service);
        this.service = service;
        Assert.notNull(username);
        this.username = username;
        Assert.notNull(password);
        this.password = password;
        Assert.notNull(realm);
        this.realm = realm;
        start();
    }

    @Override
    protected void run() throws Exception {
        Manager manager = (Manager) Registry.get(registryKey);
        // A failed test is signalled only by an exception thrown from here, which leads to
        // taskError; a normal return counts as success.
        manager.testAuthenticationService(service, username, password, realm);
    }

    @Override
    protected void taskCompleted() {
        listener.onCompleted(this);
    }

    @Override
    protected void taskCancelled() {
        listener.onCancelled(this);
    }

    @Override
    protected void taskError(Exception e) {
        errorDisplay.handleError(e);
        errorDisplay.show(this);
    }

    // Decodes an obfuscated string constant
    private static char[] toCharArrayXor(String s) {
        // Only a one-character input is altered, by XOR with 0x2d; any other length passes through
        // unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2d;
        }
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        // The key cycles with the index mod 5; for example, index 7 gives 7 % 5 = 2 and key 40,
        // and index 9 gives the default key 45.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
