package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Administrator;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.util.Set;

public class AdministratorsUpdateTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    /**
     * Both keys are built by fromXorChars when the class loads; index 0 names the Registry entry
     * holding the Manager, and index 1 names the entry that receives the updated set.
     */
    private final static String[] registryKeys = new String[]{
            fromXorChars(toCharArrayXor("")),
            fromXorChars(toCharArrayXor(""))
    };

    private final ManagerErrorDialog errorDisplay;

    private AdministratorsUpdateListener listener;
    private Set<Administrator> administrators;

    public AdministratorsUpdateTask(BackgroundTaskView taskView, ManagerErrorDialog errorDisplay) {
        super(taskView);
        Assert.notNull(errorDisplay);
        this.errorDisplay = errorDisplay;
    }

    /**
     * Both arguments are asserted non-null and stored before start() so that run and the hooks see
     * them; listener stays null until this call, so no callback may fire before configure.
     */
    public void configure(AdministratorsUpdateListener listener, Set<Administrator> administrators) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(administrators);
        this.administrators = administrators;
        start();
    }

    /**
     * Hides the error dialog and reports the task as cancelled, so for the listener a failed run
     * ends in onCancelled rather than onCompleted.
     */
    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        listener.onCancelled(this);
    }

    @Override
    protected void run() throws Exception {
        Manager manager = (Manager) Registry.get(registryKeys[0]);
        manager.setAdministrators(administrators);
        // Reached only after setAdministrators returns, so an exception from the Manager leaves
        // this Registry entry as it was and goes to taskError instead.
        Registry.set(registryKeys[1], administrators);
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
        // The dialog is filled with the exception before it is shown, and this task is passed in
        // as its DetailedErrorDialog.Listener so that onClose gets the close.
        errorDisplay.handleError(e);
        errorDisplay.show(this);
    }

    // Decodes an obfuscated string constant
    private static char[] toCharArrayXor(String s) {
        // Only a one-character input is changed here, by XOR with 0x19; other lengths come back as
        // the plain char array.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x19;
        }
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        // Each char is XORed with a key picked by its index mod 5; for example, index 7 gives 7 %
        // 5 = 2 and key 34, and the result is returned as an interned String.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
