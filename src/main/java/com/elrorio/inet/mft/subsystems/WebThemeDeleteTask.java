/*
 * Deletes a web theme through the BackgroundTask framework. deleteTheme stores the callback, theme
 * name and id, then starts the task, and run asks the Manager from the Registry to delete that
 * theme. Success calls onMessage with the theme id. Cancellation calls onComplete directly. A
 * failure first shows the manager error dialog with this task as its listener, and closing that
 * dialog then calls onComplete.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class WebThemeDeleteTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ManagerErrorDialog errorDialog;
    private WebThemeDeleteCallback listener;
    private String themeName;
    private String themeId;
    private static final String managerKey = xorToString(xorChars(""));

    public WebThemeDeleteTask(BackgroundTaskView view, ManagerErrorDialog errorDialog) {
        super(view);
        Assert.notNull(errorDialog);
        this.errorDialog = errorDialog;
    }

    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        // After a failure the callback receives onComplete, not onMessage, so it can tell success
        // apart only by which method is called.
        listener.onComplete(this);
    }

    /**
     * All three arguments must be non-null and are stored before start, because run and the hooks
     * read them afterwards.
     */
    public void deleteTheme(WebThemeDeleteCallback listener, String name, String id) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(name);
        themeName = name;
        Assert.notNull(id);
        themeId = id;
        start();
    }

    protected void run() throws Exception {
        ((Manager) Registry.get(managerKey)).deleteWebTheme(themeName, themeId);
    }

    protected void taskCompleted() {
        // Only a successful deletion passes the theme id back.
        listener.onMessage(this, themeId);
    }

    protected void taskCancelled() {
        listener.onComplete(this);
    }

    protected void taskError(Exception exception) {
        errorDialog.handleError(exception);
        errorDialog.show(this);
    }

    /**
     * Copies the string to a new char array and applies one extra XOR only when it has exactly one
     * character.
     */
    private static char[] xorChars(String string) {
        char[] temp = string.toCharArray();
        if (temp.length == 1) {
            temp[0] ^= 14;
        }
        return temp;
    }

    /**
     * XORs each char in place with a key picked by its index modulo 5, then returns the interned
     * String.
     */
    private static String xorToString(char[] chars) {
        int max = 0;
        char[] i = chars;
        int b = chars.length;
        for (int x = max; b > x; x++) {
            int key;
            switch (x % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 14;
                    break;
            }
            i[x] ^= key;
        }
        return new String(i).intern();
    }

}
