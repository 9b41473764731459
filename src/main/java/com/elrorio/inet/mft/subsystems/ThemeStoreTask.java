/*
 * Stores a named web theme in the background through the Manager found in the Registry, then
 * reports the outcome to a ThemeObserver. execute must come first, because it records the
 * observer, name and theme and then starts the task. Success calls themeChanged with the stored
 * theme, and cancellation calls themeRemoved. On failure the error dialog is shown with this task
 * as its listener, and closing that dialog hides it and also calls themeRemoved. Failure and
 * cancellation therefore end the same way for the observer.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.WebTheme;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class ThemeStoreTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    /**
     * The Registry key for the Manager is computed once, when the class is initialized.
     */
    private static final String managerKey = decode(prepare(""));

    private final ManagerErrorDialog errorDialog;
    private ThemeObserver listener;
    private String themeName;
    private WebTheme theme;

    public ThemeStoreTask(BackgroundTaskView view, ManagerErrorDialog errorDialog) {
        super(view);
        Assert.notNull(errorDialog);
        this.errorDialog = errorDialog;
    }

    public void onClose(DetailedErrorDialog dialog) {
        // The dialog is hidden before the observer is told, so the observer sees the error flow as
        // finished.
        dialog.hide();
        this.listener.themeRemoved(this);
    }

    public void execute(ThemeObserver listener, String themeName, WebTheme theme) {
        // Each call replaces all three fields, which must be non-null, before start runs the task.
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(themeName);
        this.themeName = themeName;
        Assert.notNull(theme);
        this.theme = theme;
        start();
    }

    @Override
    protected void run() throws Exception {
        // The cast assumes the Registry entry under this key is a Manager. An exception thrown
        // here leads to taskError.
        Manager manager = (Manager) Registry.get(managerKey);
        manager.storeWebTheme(themeName, theme);
    }

    @Override
    protected void taskCompleted() {
        // The observer receives the same theme object that was passed to execute.
        this.listener.themeChanged(this, theme);
    }

    @Override
    protected void taskCancelled() {
        this.listener.themeRemoved(this);
    }

    @Override
    protected void taskError(Exception e) {
        // The error is handed to the dialog before it is shown, and this task is registered so
        // that closing the dialog reaches onClose.
        errorDialog.handleError(e);
        errorDialog.show(this);
    }

    private static char[] prepare(String s) {
        // The array is changed in place. A single character is XORed with 0x12 before decode
        // applies its position-0 key.
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x12;
        }
        return c;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decode(final char[] c) {
        // The key cycles through five values by index modulo 5, and the result is interned.
        for (int i = 0, l = c.length; i < l; i++) {
            int t;
            switch (i % 5) {
                case 0:
                    t = 0x76;
                    break;
                case 1:
                    t = 0x55;
                    break;
                case 2:
                    t = 0x15;
                    break;
                case 3:
                    t = 0x29;
                    break;
                default:
                    t = 0x12;
                    break;
            }
            c[i] ^= t;
        }
        return new String(c).intern();
    }
}
