/*
 * Loads the server's settings from the Manager in one background run and stores each in the
 * Registry under its own key, then tells a ConfigurationListener it finished. launch records the
 * listener and starts the task. run looks up the Manager, then fetches eleven settings and writes
 * each to the Registry right after reading it. The listener receives no data and must read the
 * results from the Registry. Errors show the error dialog, whose closing reports cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.DocumentViewerConfiguration;
import com.elrorio.inet.mft.DomainsAutoStart;
import com.elrorio.inet.mft.EmailServiceDescriptor;
import com.elrorio.inet.mft.JmxServiceConfiguration;
import com.elrorio.inet.mft.ManagementAccessServiceConfiguration;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.ServerManagementServiceConfiguration;
import com.elrorio.inet.mft.WebServiceDescriptor;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.util.Set;

public class LoadConfigurationTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ManagerErrorDialog errorHandler;
    private ConfigurationListener listener;
    /**
     * Twelve Registry keys built at class load. Index 5 names the Manager, and each other index is
     * the slot for one setting written in run, so reordering entries changes which value lands
     * under which key.
     */
    private static final String[] keys = new String[]{
            decode(toChars("")), 
            decode(toChars("")), 
            decode(toChars("")), 
            decode(toChars("")), 
            decode(toChars("")), 
            decode(toChars("")), 
            decode(toChars("")), 
            decode(toChars("")), 
            decode(toChars("")), 
            decode(toChars("")), 
            decode(toChars("")), 
            decode(toChars(""))
        };

    public LoadConfigurationTask(BackgroundTaskView view, ManagerErrorDialog errorHandler) {
        super(view);
        Assert.notNull(errorHandler);

        this.errorHandler = errorHandler;
    }

    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        listener.onCancelled(this);
    }

    /**
     * Must be called before any callback, since each callback reads listener; the listener goes
     * through Assert.notNull before start.
     */
    public void launch(ConfigurationListener listener) {
        Assert.notNull(listener);
        this.listener = listener;

        start();
    }

    protected void run() throws Exception {
        int enablefunction = TestReverseProxyTask.count;
        Manager manager = (Manager) Registry.get(keys[5]);
        // The fetches run one by one with no rollback: if any getter throws, the values already
        // written stay in the Registry and the later ones are not written.
        ServerManagementServiceConfiguration serverManagementConfiguration = manager.getServerManagementServiceConfiguration();
        Registry.set(keys[7], serverManagementConfiguration);
        ManagementAccessServiceConfiguration managementAccessConfiguration = manager.getManagementAccessServiceConfiguration();
        Registry.set(keys[0], managementAccessConfiguration);
        Set administrators = manager.getAdministrators();
        Registry.set(keys[6], administrators);
        WebServiceDescriptor wsConfig = manager.getWebServiceConfiguration();
        Registry.set(keys[8], wsConfig);
        // The driver names are stored as the array the Manager returns.
        String[] dbDrivers = manager.getDbDrivers();
        Registry.set(keys[4], dbDrivers);
        EmailServiceDescriptor smtpConfig = manager.getEmailServiceConfiguration();
        Registry.set(keys[1], smtpConfig);
        FailoverServiceConfiguration failoverService = manager.getFailoverServiceConfiguration();
        Registry.set(keys[10], failoverService);
        DocumentViewerConfiguration docviewerConfig = manager.getDocumentViewerConfiguration();
        Registry.set(keys[9], docviewerConfig);
        SearchingServiceConfiguration searchingService = manager.getSearchingServiceConfiguration();
        Registry.set(keys[3], searchingService);
        DomainsAutoStart domainsAutoStart = manager.getDomainsAutostart();
        Registry.set(keys[2], domainsAutoStart);
        JmxServiceConfiguration jmxServiceConfiguration = manager.getJmxServiceConfiguration();
        Registry.set(keys[11], jmxServiceConfiguration);

        if(AbstractEvent.flipped) {
            ++enablefunction;
            TestReverseProxyTask.count = enablefunction;
        }

    }

    /**
     * Only notifies; code reacting to this reads the loaded settings from the Registry.
     */
    protected void taskCompleted() {
        listener.onCompleted(this);
    }

    protected void taskCancelled() {
        listener.onCancelled(this);
    }

    /**
     * Closing the dialog shown here calls onClose, which reports cancellation to the listener.
     */
    protected void taskError(Exception exception) {
        errorHandler.handleError(exception);
        errorHandler.show(this);
    }

    /**
     * A one-char input is XORed with 91, the value decode uses for index 4; input of any other
     * length passes through as is.
     */
    private static char[] toChars(String value) {
        char[] chars;
        int length = (chars = value.toCharArray()).length;
        if(length == 1) {
            chars[0] = (char)(chars[0] ^ 91);
        }

        return chars;
    }

    // Reverses the XOR masking of an obfuscated string.
    private static String decode(char[] chars) {
        // Key choice by index modulo 5: index 3 gives key 87, and index 8 also gives 8 % 5 = 3, so
        // key 87.
        for(int i = 0; i < chars.length; i++) {
            int key;
            switch(i % 5) {
            case 0:
                key = 24;
                break;
            case 1:
                key = 114;
                break;
            case 2:
                key = 98;
                break;
            case 3:
                key = 87;
                break;
            default:
                key = 91;
            }

            chars[i] = (char)(chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
