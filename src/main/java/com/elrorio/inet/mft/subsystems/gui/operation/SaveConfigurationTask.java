/*
 * Saves a full set of server configuration pieces through the Manager found in Registry and
 * mirrors each saved piece into Registry. saveConfiguration checks the listener and nine
 * configuration values with Assert.notNull, stores them, then calls start. run writes each value
 * to the Manager and then to Registry in a fixed order, and may flip AbstractEvent.toggled at the
 * end. The listener hears onSaveCompleted on success, and onSaveCancelled on cancellation or when
 * the error dialog from taskError is closed.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.DocumentViewerConfiguration;
import com.elrorio.inet.mft.DomainsAutoStart;
import com.elrorio.inet.mft.EmailServiceDescriptor;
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

public class SaveConfigurationTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ManagerErrorDialog errorReporter;
    private SaveConfigurationListener listener;
    private ServerManagementServiceConfiguration serverConfig;
    private WebServiceDescriptor webServiceDescriptor;
    private String[] dbDrivers;
    private EmailServiceDescriptor emailDescriptor;
    private FailoverServiceConfiguration failoverConfig;
    private ManagementAccessServiceConfiguration accessConfig;
    private DocumentViewerConfiguration documentViewerConfig;
    private SearchingServiceConfiguration searchingConfig;
    private DomainsAutoStart domainsAutoStart;
    /**
     * Ten Registry keys computed when the class initializes; run uses index 0 to look up the
     * Manager and each of the other nine indexes exactly once to store one configuration piece, in
     * an order that differs from array order.
     */
    private static final String[] registryKeys = {
        decodeKey(toKeyChars("")),
        decodeKey(toKeyChars("")),
        decodeKey(toKeyChars("")),
        decodeKey(toKeyChars("")),
        decodeKey(toKeyChars("")),
        decodeKey(toKeyChars("")),
        decodeKey(toKeyChars("")),
        decodeKey(toKeyChars("")),
        decodeKey(toKeyChars("")),
        decodeKey(toKeyChars("")),
    };

    public SaveConfigurationTask(BackgroundTaskView taskView,
    ManagerErrorDialog errorReporter) {
        super(taskView);

        Assert.notNull(errorReporter);
        this.errorReporter = errorReporter;
    }

    /**
     * The error dialog shown by taskError reports here on close; a failed save then reaches the
     * listener as onSaveCancelled.
     */
    public void onClose(DetailedErrorDialog errorDialog) {
        errorDialog.hide();
        listener.onSaveCancelled(this);
    }

    /**
     * None of the ten arguments may be null; they stay in fields until run reads them, and
     * dbDrivers is kept as the same array reference, so changes the caller makes to it before run
     * reads it reach the save.
     */
    public void saveConfiguration(SaveConfigurationListener listener,
    ServerManagementServiceConfiguration serverConfig,
    WebServiceDescriptor webServiceDescriptor,
    String[] dbDrivers, EmailServiceDescriptor emailDescriptor,
    FailoverServiceConfiguration failoverConfiguration,
    ManagementAccessServiceConfiguration accessConfig,
    DocumentViewerConfiguration documentViewerConfig,
    SearchingServiceConfiguration searchingConfig,
    DomainsAutoStart domainsAutoStart) {
        Assert.notNull(listener);
        this.listener = listener;

        Assert.notNull(serverConfig);
        this.serverConfig = serverConfig;

        Assert.notNull(webServiceDescriptor);
        this.webServiceDescriptor = webServiceDescriptor;

        Assert.notNull(dbDrivers);
        this.dbDrivers = dbDrivers;

        Assert.notNull(emailDescriptor);
        this.emailDescriptor = emailDescriptor;

        Assert.notNull(failoverConfiguration);
        this.failoverConfig = failoverConfiguration;

        Assert.notNull(accessConfig);
        this.accessConfig = accessConfig;

        Assert.notNull(documentViewerConfig);
        this.documentViewerConfig = documentViewerConfig;

        Assert.notNull(searchingConfig);
        this.searchingConfig = searchingConfig;

        Assert.notNull(domainsAutoStart);
        this.domainsAutoStart = domainsAutoStart;

        start();
    }

    @Override
    protected void run() throws Exception {
        // Read once before any save, so the decision at the end rests on the value
        // OperationFlags.current had when run started.
        int flags = OperationFlags.current;
        Manager manager = (Manager)Registry.get(registryKeys[0]);

        // Each pair writes to the Manager first and to Registry second, so if a Manager call
        // throws, that piece and every later one are never stored in Registry, while earlier pairs
        // have already completed.
        manager.setServerManagementServiceConfiguration(serverConfig);
        Registry.set(registryKeys[6], serverConfig);

        manager.setWebServiceConfiguration(webServiceDescriptor);
        Registry.set(registryKeys[3], webServiceDescriptor);

        manager.setDbDrivers(dbDrivers);
        Registry.set(registryKeys[9], dbDrivers);

        manager.setEmailServiceConfiguration(emailDescriptor);
        Registry.set(registryKeys[8], emailDescriptor);

        manager.setFailoverServiceConfiguration(failoverConfig);
        Registry.set(registryKeys[1], failoverConfig);

        manager.setManagementAccessServiceConfiguration(accessConfig);
        Registry.set(registryKeys[5], accessConfig);

        manager.setDocumentViewerConfiguration(documentViewerConfig);
        Registry.set(registryKeys[7], documentViewerConfig);

        manager.setSearchingServiceConfiguration(searchingConfig);
        Registry.set(registryKeys[4], searchingConfig);

        manager.setDomainsAutostart(domainsAutoStart);
        Registry.set(registryKeys[2], domainsAutoStart);

        // Toggles the shared event flag when operation flags are set.
        if (flags != 0) {
            // Reached only when all nine Manager calls returned without throwing; because it flips
            // rather than sets, two successful flagged saves leave the flag as it was before them.
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    @Override
    protected void taskCompleted() {
        // Called with no payload; the saved values stay in this task's fields and in Registry.
        listener.onSaveCompleted(this);
    }

    @Override
    protected void taskCancelled() {
        listener.onSaveCancelled(this);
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
            chars[0] ^= 0x2d;
        }
        return chars;
    }

    // Decodes a masked constant with a five-value XOR key.
    private static String decodeKey(char[] chars) {
        // Applies masks by position modulo 5, so positions 2 and 7 share the case-2 mask; the
        // array is changed in place before being turned into an interned String.
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 125;
                    break;
                case 1:
                    mask = 12;
                    break;
                case 2:
                    mask = 11;
                    break;
                case 3:
                    mask = 83;
                    break;
                default:
                    mask = 45;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

}
