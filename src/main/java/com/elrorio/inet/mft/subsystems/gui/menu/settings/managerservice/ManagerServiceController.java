package com.elrorio.inet.mft.subsystems.gui.menu.settings.managerservice;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.ServerManagementServiceConfiguration;
import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsStep;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsStepListener;
import com.elrorio.inet.mft.subsystems.gui.operation.ServerManagementConfigListener;
import com.elrorio.inet.mft.subsystems.gui.operation.ServerManagementConfigTask;
import com.elrorio.util.Assert;

import java.awt.Component;

public class ManagerServiceController implements SettingsStep, ManagerServiceListener, ServerManagementConfigListener {

    private final ManagerServiceView                view;
    private final MessageDialog2                    messageDialog;
    private final ServerManagementConfigTask        saveOperation;

    private SettingsStepListener                    settingsHost;
    private ServerManagementServiceConfiguration    configuration;

    private static final String registryKey = decode(toChars(""));

    public static ManagerServiceController create(Component parent, ManagerServiceView view) {
        return new ManagerServiceController(view,
                new MessageDialog2(parent),
                new ServerManagementConfigTask(
                        new IndeterminateProgressDialog(parent, true),
                        new ManagerErrorDialog(parent)));
    }

    /**
     * Creates a new ManagerServiceController. Bootstrapped to work with a specified GUI.
     * @param view GUI for configuring Manager service.
     * @param messageDialog the dialog on which we will report validation failure for input
     * @param saveOperation the save operation to use
     */
    public ManagerServiceController(ManagerServiceView view, MessageDialog2 messageDialog, ServerManagementConfigTask saveOperation) {
        Assert.notNull(view);
        this.view = view;

        Assert.notNull(messageDialog);
        this.messageDialog = messageDialog;

        Assert.notNull(saveOperation);
        this.saveOperation = saveOperation;
    }
    
    /**
     * Implements the SettingsStep interface. Attaches the instance to
     * its SettingsStep host. Configuraton menu use listener callbacks
     * to notify their hosts about important events.
     * @param settingsHost The SettingStep host for this controller.
     */
    public void attach(SettingsStepListener settingsHost) {
        Assert.notNull(settingsHost);
        this.settingsHost = settingsHost;

        loadConfiguration();
        populateView();

        settingsHost.stepAttached(this);
    }
    
    /**
     * Open notification from SettingsStep host.
     */
    public void open() {
        try {
            validateHost();
            settingsHost.stepAccepted(this);
        }
        catch (ValidationException e) {
            messageDialog.showErrorAndNotify(this);
            settingsHost.stepRejected(this);
        }
        
    }
    
    /**
     * Save notification from SettingsStep host. 
     */
    public void save() {
        ServerManagementServiceConfiguration config = buildConfiguration();

        if (!configuration.equals(config)) {
            saveOperation.launch(this, config);
            return;
        }
        
        settingsHost.stepOpened(this);
    }
    
    /**
     * Close notification from SettingsStep host. 
     */
    public void close() {
        settingsHost.stepClosed(this);
    }
    
    /**
     * Interface implementation.
     */
    public void dismissed() {
        // Do nothing as we don't need to act on this event.
        
    }
    
    /**
     * Interface implementation.
     * @param service The save operation that completed.
     */
    public void onCompleted(ServerManagementConfigTask service) {
        settingsHost.stepOpened(this);
    }
    
    /**
     * Interface implementation.
     * @param service The save operation that was cancelled.
     */
    public void onCancelled(ServerManagementConfigTask service) {
        settingsHost.stepSaved(this);
    }

    private void loadConfiguration() {
        configuration = (ServerManagementServiceConfiguration) Registry.get(registryKey);
    }
    
    private void populateView() {
        view.setHosts(Registry.getServerParameters().getInetAddresses());
        view.setHost(configuration.getHost());
        view.setPort(configuration.getPort());
        view.setTimeoutMillis(configuration.getConnectionTimeoutMillis());
    }
    
    private ServerManagementServiceConfiguration buildConfiguration() {
        String host = view.getHost();
        int port = view.getPort();
        long timeoutMillis = view.getTimeoutMillis();

        return new ServerManagementServiceConfiguration(host, port, timeoutMillis);
    }

    private void validateHost() throws ValidationException {
        if(view.getHost().length() == 0) {
            throw new ValidationException();
        }
    }

    private static char[] toChars(String src) {
        char[] chars = src.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= '\u0026';
        }

        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] cipherChars) {
        char[] decodedChars = cipherChars;
        int len = decodedChars.length;
                
        for (int ki = 0; ki < len; ki++) {
            int km = ki % 5;
        
            char bt;
        
            switch(km) {
                case 0: bt = '\u0063'; break;
                case 1: bt = '\u0001'; break;
                case 2: bt = '\u0050'; break;
                case 3: bt = '\u0019'; break;
                default: bt = '\u0026';
            }
        
            decodedChars[ki] ^= bt;
        }
        
        return new String(decodedChars).intern();
    }

}
