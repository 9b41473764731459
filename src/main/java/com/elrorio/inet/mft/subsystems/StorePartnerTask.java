/*
 * Background task that stores a trading partner under a name through the Manager registered at
 * serviceKey, then reports to a StorePartnerListener. beginStore sets the listener, the name and
 * the partner, then starts the task. run and the callbacks read those fields. On an error, the
 * ManagerErrorDialog is filled and shown with this task as its listener, and closing it reports an
 * abort. A cancellation and a failure therefore both end in onStoreAborted.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.TradingPartner;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class StorePartnerTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ManagerErrorDialog errorDialog;
    private StorePartnerListener listener;
    private String partnerName;
    private TradingPartner tradingPartner;

    public StorePartnerTask(BackgroundTaskView view, ManagerErrorDialog errorDialog) {
        super(view);
        Assert.notNull(errorDialog);
        this.errorDialog = errorDialog;
    }

    /**
     * The fields are checked and assigned before start() so that run and the callbacks see them;
     * each call replaces the previous values.
     */
    public void beginStore(StorePartnerListener listener, String partnerName, TradingPartner tradingPartner) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(partnerName);
        this.partnerName = partnerName;
        Assert.notNull(tradingPartner);
        this.tradingPartner = tradingPartner;
        start();
    }

    protected void run() throws Exception {
        ((Manager) Registry.get(serviceKey)).storeTradingPartner(partnerName, tradingPartner);
    }

    protected void taskCompleted() {
        listener.onStoreCompleted(this, tradingPartner);
    }

    protected void taskCancelled() {
        listener.onStoreAborted(this);
    }

    protected void taskError(Exception error) {
        // The error is handed over before show, so the dialog has it when it appears.
        errorDialog.handleError(error);
        errorDialog.show(this);
    }

    /**
     * Hides the dialog, then reports the failed store as an abort.
     */
    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        listener.onStoreAborted(this);
    }
    private static final String serviceKey = unmaskString(unmaskChars(""));
    private static char[] unmaskChars(String input) {
        char result[] = input.toCharArray();
        if (result.length == 1) {
            result[0] ^= 114;
        }
        return result;
    }
    // Reverses the XOR masking applied to string constants.
    private static String unmaskString(char input[]) {
        for(int i = 0, len = input.length; i < len; i++) {
            char currentChar = input[i];
            int paramChar;
            switch (i % 5) {
                case 0:
                    paramChar = 89;
                    break;

                case 1:
                    paramChar = 42;
                    break;

                case 2:
                    paramChar = 105;
                    break;

                case 3:
                    paramChar = 50;
                    break;

                default:
                    paramChar = 114;
                    break;
            };
            input[i] = (char) (currentChar ^ paramChar);
        }
        return (new String(input)).intern();
    }
}
