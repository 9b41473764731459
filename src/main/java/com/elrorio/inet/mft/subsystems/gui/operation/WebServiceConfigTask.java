/*
 * Saves a WebServiceDescriptor through the Manager in Registry and then stores the same descriptor
 * in Registry. saveWebServiceConfiguration stores the listener and descriptor and calls start; run
 * performs the two writes in order. The listener hears onWebServiceSaved on success, and
 * onWebServiceCancelled on cancellation or after the error dialog from taskError closes.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.WebServiceDescriptor;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class WebServiceConfigTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ManagerErrorDialog errorReporter;
    private WebServiceConfigListener listener;
    private WebServiceDescriptor descriptor;
    /**
     * Two keys computed at class initialization: index 1 locates the Manager and index 0 is where
     * the descriptor is stored.
     */
    private static final String[] registryKeys = {
        decodeKey(toKeyChars("")),
        decodeKey(toKeyChars("")),
    };

    public WebServiceConfigTask(BackgroundTaskView taskView,
    ManagerErrorDialog errorReporter) {
        super(taskView);

        Assert.notNull(errorReporter);
        this.errorReporter = errorReporter;
    }

    /**
     * A failed save ends here once the error dialog closes, so the listener sees it as a
     * cancellation.
     */
    public void onClose(DetailedErrorDialog errorDialog) {
        errorDialog.hide();
        listener.onWebServiceCancelled(this);
    }

    /**
     * The listener field is null until this method sets it, so the callbacks depend on this call
     * coming first.
     */
    public void saveWebServiceConfiguration(WebServiceConfigListener listener,
    WebServiceDescriptor descriptor) {
        Assert.notNull(listener);
        this.listener = listener;

        Assert.notNull(descriptor);
        this.descriptor = descriptor;

        start();
    }

    @Override
    protected void run() throws Exception {
        Manager manager = (Manager)Registry.get(registryKeys[1]);

        // The Manager call comes first, so if it throws, Registry.set is never reached and the
        // descriptor is not stored under the registry key.
        manager.setWebServiceConfiguration(descriptor);
        Registry.set(registryKeys[0], descriptor);
    }

    @Override
    protected void taskCompleted() {
        listener.onWebServiceSaved(this);
    }

    @Override
    protected void taskCancelled() {
        listener.onWebServiceCancelled(this);
    }

    @Override
    protected void taskError(Exception e) {
        errorReporter.handleError(e);
        errorReporter.show(this);
    }

    // Unmasks the first character of a single-character constant.
    private static char[] toKeyChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 3;
        }
        return chars;
    }

    // Decodes a masked constant with a five-value XOR key.
    private static String decodeKey(char[] chars) {
        // Position 3 uses the case-3 mask, and position 8 uses the same mask because 8 % 5 is 3.
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 109;
                    break;
                case 1:
                    mask = 102;
                    break;
                case 2:
                    mask = 17;
                    break;
                case 3:
                    mask = 85;
                    break;
                default:
                    mask = 3;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

}
