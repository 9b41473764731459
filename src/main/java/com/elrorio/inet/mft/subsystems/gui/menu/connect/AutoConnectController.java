/*
 * Connects at startup without a menu action, reusing every step and callback of ConnectController.
 * connect loads the saved settings and connections and picks one of three paths: add a first
 * connection, show the login dialog, or silently connect with the saved connection name. After a
 * connection is chosen, the task chain and the reset-on-failure handling inherited from the parent
 * take over.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.connect;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.subsystems.gui.ConnectionRepository;
import com.elrorio.inet.mft.subsystems.gui.GuiSettings;
import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.MainFrame;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.gui.MenuEntry;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.connections.NewConnectionController;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainsLoadTask;
import com.elrorio.inet.mft.subsystems.gui.operation.GetServerParametersTask;
import com.elrorio.inet.mft.subsystems.gui.operation.KeysTask;
import com.elrorio.inet.mft.subsystems.gui.operation.LoadConfigurationTask;
import com.elrorio.inet.mft.subsystems.gui.operation.ServerStatisticsTask;
import com.elrorio.inet.mft.subsystems.gui.operation.StartServiceTask;
import com.elrorio.inet.mft.subsystems.management.ManagerConnection;
import com.elrorio.util.io.DataFile;

import javax.swing.JFrame;

public class AutoConnectController
        extends ConnectController {

    /**
     * One progress dialog and one error dialog are created here and shared by all six tasks, so
     * every step of the connection chain reports through the same windows.
     */
    public static AutoConnectController create(DataFile<GuiSettings> configFile,
                                               GuiSettings defaultConfig,
                                               ConnectionRepository connectionStore,
                                               DataFile<ManagerConfiguration> managerConfigFile,
                                               MainFrame mainView) {

        JFrame frame = mainView.getFrame();
        IndeterminateProgressDialog progressView = new IndeterminateProgressDialog(frame, false);
        ManagerErrorDialog managerErrorDialog = new ManagerErrorDialog(frame);

        return new AutoConnectController(
                configFile,
                defaultConfig,
                connectionStore,
                managerConfigFile,
                mainView,
                ConnectController2.create(frame),
                NewConnectionController.create(frame),
                new StartServiceTask(progressView, managerErrorDialog),
                new GetServerParametersTask(progressView, managerErrorDialog),
                new LoadConfigurationTask(progressView, managerErrorDialog),
                new KeysTask(progressView, managerErrorDialog),
                new DomainsLoadTask(progressView, managerErrorDialog),
                new ServerStatisticsTask(progressView, managerErrorDialog)
        );
    }

    public AutoConnectController(DataFile<GuiSettings> configFile,
                                 GuiSettings defaultConfig,
                                 ConnectionRepository connectionStore,
                                 DataFile<ManagerConfiguration> managerConfigFile,
                                 MainFrame mainView,
                                 ConnectController2 loginDialog,
                                 NewConnectionController newConnectionController,
                                 StartServiceTask startServiceOperation,
                                 GetServerParametersTask parametersOperation,
                                 LoadConfigurationTask configurationOperation,
                                 KeysTask keysOperation,
                                 DomainsLoadTask domainsOperation,
                                 ServerStatisticsTask statisticsOperation) {
        super(
                configFile,
                defaultConfig,
                connectionStore,
                managerConfigFile,
                mainView,
                loginDialog,
                newConnectionController,
                startServiceOperation,
                parametersOperation,
                configurationOperation,
                keysOperation,
                domainsOperation,
                statisticsOperation
        );
    }

    /**
     * Selecting a menu entry has no effect here; connect is the only entry point.
     */
    @Override
    public void handle(MenuEntry menuEntry) {
        // does nothing
    }


    /**
     * Unlike the parent's handle, this does not stop services first; it closes the views, then
     * loads state and connections, which the branches below read.
     */
    public void connect() {
        closeViews();
        loadState();
        loadConnections();

        // With no saved connections, the new-connection dialog opens; a connection added there
        // arrives in onConnectionAdded, which starts the chain.
        if (connections.isEmpty()) {
            newConnectionController.open(this, connections);
        } else if (state.visible || state.enabled) {
            loginDialog.show(this, connections, state.enabled);
        } else {
            // Otherwise the connection is looked up by the saved name and the chain starts without
            // any dialog; any exception on the way, from lookup, configuration or launch, falls
            // back to the login dialog.
            try {
                ManagerConnection connection = connectionStore.findConnection(state.name);
                applyConnection(connection);
                startServiceOperation.launch(this);
            } catch (Exception e) {
                loginDialog.show(this, connections, state.enabled);
            }
        }
    }

}
