/*
 * Resumes a named domain through the Manager looked up in the Registry. configure records the
 * listener and domain name and starts the task, and run issues the resume call. The completion and
 * cancellation hooks notify a DomainResumeListener. Failures go to a ManagerErrorDialog, and
 * closing that dialog reports the task as cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class DomainResumeTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    /**
     * Created once at class load by fromXorChars and used to fetch the Manager.
     */
    private static final String registryKey = fromXorChars(toCharArrayXor(""));

    private final ManagerErrorDialog errorDisplay;

    private DomainResumeListener listener;
    private String domainName;

    public DomainResumeTask(BackgroundTaskView taskView, ManagerErrorDialog errorDisplay) {
        super(taskView);
        Assert.notNull(errorDisplay);
        this.errorDisplay = errorDisplay;
    }

    /**
     * Hides the error dialog and reports cancellation, so a failed resume reaches the listener as
     * onCancelled.
     */
    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        listener.onCancelled(this);
    }

    /**
     * Both arguments are asserted non-null before start(), so run always has a domain name to pass
     * on.
     */
    public void configure(DomainResumeListener listener, String domainName) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(domainName);
        this.domainName = domainName;
        start();
    }

    @Override
    protected void run() throws Exception {
        Manager manager = (Manager) Registry.get(registryKey);
        // An exception here ends in taskError rather than taskCompleted.
        manager.resumeDomain(domainName);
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
        // Only a one-character input is altered, by XOR with 0x58; other inputs keep their chars.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x58;
        }
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        // The key depends on index mod 5; for example, index 7 gives 7 % 5 = 2 and key 66, and
        // index 4 takes the default key 88.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 88;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
