/*
 * Builds a ConnectController whose menu handler tears down the current session before connecting
 * again. create builds one progress dialog and one error dialog on the main frame and shares them
 * among all six operation tasks. It also builds the connect and new-connection dialogs for that
 * frame. handle runs the inherited teardown and reload steps in a fixed order and then launches
 * the start-service operation. create and the constructor read and invert the static flags
 * ReconnectAction.enabled and AbstractEvent.enabled.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.reconnect;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.subsystems.gui.GuiSettings;
import com.elrorio.inet.mft.subsystems.gui.MainFrame;
import com.elrorio.inet.mft.subsystems.gui.ConnectionRepository;
import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.gui.MenuEntry;
import com.elrorio.inet.mft.subsystems.gui.menu.connect.ConnectController;
import com.elrorio.inet.mft.subsystems.gui.menu.connect.ConnectController2;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.connections.NewConnectionController;
import com.elrorio.inet.mft.subsystems.gui.operation.StartServiceTask;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainsLoadTask;
import com.elrorio.inet.mft.subsystems.gui.operation.KeysTask;
import com.elrorio.inet.mft.subsystems.gui.operation.GetServerParametersTask;
import com.elrorio.inet.mft.subsystems.gui.operation.LoadConfigurationTask;
import com.elrorio.inet.mft.subsystems.gui.operation.ServerStatisticsTask;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.io.DataFile;

import javax.swing.JFrame;

/**
 * Connect controller that first resets the current session and then connects again.
 */
public class ReconnectController extends ConnectController
{
    /**
     * Because every task gets the same progress and error dialogs, all six operations report
     * through those two windows. The flag is sampled before construction because the constructor
     * may change ReconnectAction.enabled.
     */
    public static ReconnectController create(DataFile<GuiSettings> configFile, GuiSettings guiSettings, ConnectionRepository connectionRepository, DataFile<ManagerConfiguration> managerFile, MainFrame mainFrame) {
        boolean flag = ReconnectAction.enabled;
        JFrame frame = mainFrame.getFrame();
        IndeterminateProgressDialog progressDialog = new IndeterminateProgressDialog(frame, false);
        ManagerErrorDialog errorDialog = new ManagerErrorDialog(frame);
        ReconnectController item = new ReconnectController(configFile, guiSettings, connectionRepository, managerFile, mainFrame,
                                     ConnectController2.create(frame), NewConnectionController.create(frame),
                                     new StartServiceTask(progressDialog, errorDialog),
                                     new GetServerParametersTask(progressDialog, errorDialog),
                                     new LoadConfigurationTask(progressDialog, errorDialog),
                                     new KeysTask(progressDialog, errorDialog),
                                     new DomainsLoadTask(progressDialog, errorDialog),
                                     new ServerStatisticsTask(progressDialog, errorDialog));
        // If ReconnectAction.enabled was set on entry, AbstractEvent.enabled is inverted once
        // after the controller exists.
        if (flag) {
            AbstractEvent.enabled = !AbstractEvent.enabled;
        }
        return item;
    }

    /**
     * Every collaborator is handed to ConnectController unchanged; the only extra work here is on
     * the static flags.
     */
    public ReconnectController(DataFile<GuiSettings> configFile, GuiSettings guiSettings, ConnectionRepository connectionRepository, DataFile<ManagerConfiguration> managerFile, MainFrame mainFrame, ConnectController2 connectDialog, NewConnectionController newConnectionController, StartServiceTask startServiceTask, GetServerParametersTask getServerParametersTask, LoadConfigurationTask loadConfigTask, KeysTask keysTask, DomainsLoadTask domainsTask, ServerStatisticsTask statisticsTask)
    {
        super(configFile, guiSettings, connectionRepository, managerFile, mainFrame, connectDialog, newConnectionController, startServiceTask, getServerParametersTask, loadConfigTask, keysTask, domainsTask, statisticsTask);
        boolean flag = ReconnectAction.enabled;
        // When AbstractEvent.enabled is set, ReconnectAction.enabled becomes the opposite of the
        // value read just before; otherwise it keeps its value.
        if (AbstractEvent.enabled) {
            ReconnectAction.enabled = !flag;
        }
    }

    /**
     * Services are stopped and views closed before state and connections are reloaded. The
     * start-service operation is launched last, with this controller passed in, so it works on the
     * reloaded data and not on the old session.
     */
    @Override
    public void handle(MenuEntry menuItem)
    {
        stopServices();
        closeViews();
        loadState();
        loadConnections();
        startServiceOperation.launch(this);
    }
}
