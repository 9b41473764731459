/*
 * Runs a trading-partner test through the BackgroundTask framework. startTest stores the listener
 * and partner and then calls start. run fetches a Manager from the Registry and asks it to test
 * the partner. Success ends in onTestCompleted and cancellation in onTestCancelled. An error is
 * shown in the remote error dialog with this task as its listener, and closing that dialog also
 * reports onTestCancelled.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.TradingPartner;
import com.elrorio.inet.mft.subsystems.gui.RemoteErrorDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class PartnerTestTask extends BackgroundTask implements DetailedErrorDialog.Listener
{
    private final RemoteErrorDialog errorDialog;
    private PartnerTestListener callback;
    private TradingPartner partner;
    private static final String managerKey = xorToString(xorChars(""));

    public PartnerTestTask(BackgroundTaskView view, RemoteErrorDialog errorDialog)
    {
        super(view);
        Assert.notNull(errorDialog);
        this.errorDialog = errorDialog;
    }

    /**
     * After a failure, the listener is told the test was cancelled once the user closes the
     * dialog. It gets no separate error callback.
     */
    public void onClose(DetailedErrorDialog dialog)
    {
        dialog.hide();
        callback.onTestCancelled(this);
    }

    /**
     * callback and partner must be set before start, because run and the task hooks read them
     * afterwards.
     */
    public void startTest(PartnerTestListener callback, TradingPartner partner)
    {
        Assert.notNull(callback);
        this.callback = callback;
        Assert.notNull(partner);
        this.partner = partner;
        start();
    }

    /**
     * Any exception thrown here, including a failed cast of the Registry entry, is left to
     * BackgroundTask's error handling.
     */
    protected void run() throws Exception
    {
        ((Manager) Registry.get(managerKey)).testTradingPartner(partner);
    }

    protected void taskCompleted()
    {
        callback.onTestCompleted(this, partner);
    }

    protected void taskCancelled()
    {
        callback.onTestCancelled(this);
    }

    protected void taskError(Exception exception)
    {
        errorDialog.handleError(exception);
        // Passing this as the listener makes onClose run once the user closes the dialog.
        errorDialog.show(this);
    }

    /**
     * Copies the string to a new char array and applies one extra XOR only when it has exactly one
     * character.
     */
    private static char[] xorChars(String string) {
        char[] temp = string.toCharArray();
        if (temp.length == 1) {
            temp[0] ^= 10;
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
                    key = 43;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 10;
                    break;
            }
            i[x] ^= key;
        }
        return new String(i).intern();
    }



}
