/*
 * Loads one user's contacts from the Manager service as a background task and reports the result
 * to a ContactListener. fetchContacts has to run first, because it sets the listener and user name
 * that run and every callback read. It then starts the task. On success the fetched array goes to
 * the listener. Cancellation, or closing the error dialog after a failure, tells the listener the
 * contacts were cleared instead.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Contact;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class ContactLoadTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog errorDialog;
    private ContactListener listener;
    private String userName;
    private Contact[] contacts;

    public ContactLoadTask(BackgroundTaskView view, com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog errorDialog) {
        super(view);
        Assert.notNull(errorDialog);
        this.errorDialog = errorDialog;
    }

    /**
     * Runs when the dialog shown by taskError is closed, so a failed fetch ends the same way as a
     * cancelled one; the listener must already be set by fetchContacts.
     */
    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        listener.contactsCleared(this);
    }

    public void fetchContacts(ContactListener listener, String userName) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(userName);
        this.userName = userName;
        // Clears any array left from an earlier fetch before the new run starts.
        contacts = new Contact[0];
        start();
    }

    protected void run() throws Exception {
        // Gets the Manager from the Registry under a fixed key and casts it; a missing or
        // other-typed entry ends as an exception here rather than a result.
        contacts = ((Manager) Registry.get(encodedStrings)).getContacts(userName);
    }

    protected void taskCompleted() {
        listener.contactsUpdated(this, contacts);
    }

    protected void taskCancelled() {
        listener.contactsCleared(this);
    }

    protected void taskError(Exception e) {
        errorDialog.handleError(e);
        // Passing this task makes the dialog's close come back through onClose.
        errorDialog.show(this);
    }

    private static final char[] scrambleChars(String strValue) {
        char value[] = strValue.toCharArray();
        if (value.length == 1) value[0] ^= 66;
        return value;
    }

    private static final String unscrambleString(char[] value) {
        int len = value.length;
        // XORs each char with a key that cycles through five values by index modulo 5, then
        // interns the string; scrambleChars XORs its input once more only when it is a single
        // character.
        for (int i = 0; len > i; i++) value[i] ^= (char) (i % 5 == 0 ? 49 : i % 5 == 1 ? 99 : i % 5 == 2 ? 102 : i % 5 == 3 ? 26 : 66);
        return new String(value).intern();
    }

    private static final String encodedStrings = unscrambleString(scrambleChars(""));

}
