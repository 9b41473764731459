/*
 * Saves a contact in the background through the manager looked up in the registry, and reports the
 * outcome to a ContactHandler. execute stores the callback, name and contact and then calls start,
 * and run, taskCompleted and taskCancelled read those fields. On failure the error dialog is shown
 * with this task as its listener, and closing it reports the save to the handler as cancelled.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Contact;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class ContactSaveTask extends BackgroundTask implements DetailedErrorDialog.Listener{

    public ContactSaveTask(BackgroundTaskView view, ManagerErrorDialog errorDialog) {
        super(view);
        Assert.notNull(errorDialog);
        dialog = errorDialog;
    }

    /**
     * Closing the error dialog ends a failed save as a cancellation, because onSaved is called
     * only from taskCompleted.
     */
    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        callback.onCancelled(this);
    }

    /**
     * All three arguments are checked before start, so the later steps never read a null field;
     * calling execute again overwrites the fields of the previous save.
     */
    public void execute(ContactHandler callback, String contactName, Contact contact) {
        Assert.notNull(callback);
        this.callback = callback;
        Assert.notNull(contactName);
        this.contactName = contactName;
        Assert.notNull(contact);
        this.contact = contact;
        start();
    }

    /**
     * Looks up the manager in the registry on every run instead of keeping a reference, then
     * stores the contact under the given name.
     */
    @Override
    protected void run() throws Exception {
        ((Manager) Registry.get(managerKey)).storeContact(contactName, contact);
    }

    @Override
    protected void taskCompleted() {
        callback.onSaved(this, contact);
    }

    @Override
    protected void taskCancelled() {
        callback.onCancelled(this);
    }

    @Override
    protected void taskError(Exception exception) {
        // The dialog gets the exception first and is then shown with this task as listener, so its
        // close action leads back to onClose.
        dialog.handleError(exception);
        dialog.show(this);
    }

    private final ManagerErrorDialog dialog;
    private ContactHandler callback;
    private String contactName;
    private Contact contact;

    /**
     * Registry key for the manager, built once at class load by the two helpers below.
     */
    private static final String managerKey = decodeXorChars(toXorChars(""));

    /**
     * Flips the character only when the string has exactly one; empty or longer input passes
     * through unchanged.
     */
    private static char[] toXorChars(String s) {
          char chars[] = s.toCharArray();
          if(chars.length == 1)
           chars[0] ^= '\1';
          return chars;
    }

    /**
     * XORs each character with a key picked by its index modulo 5, so the keys repeat every five
     * characters, and interns the result.
     */
    private static String decodeXorChars(char chars[])
    {
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return (new String(chars)).intern();
    }
}
