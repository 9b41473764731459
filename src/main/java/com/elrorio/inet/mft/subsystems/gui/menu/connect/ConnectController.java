/*
 * Runs the sequence that connects the GUI to a management server and populates the main view.
 * After a connection and credentials are chosen, six tasks run in a fixed order: start service,
 * server parameters, configuration, keys, domains and statistics. Each success callback launches
 * the next task, and any failure or cancel calls reset, which stops services and reopens the
 * connection dialog. The fields connections and state are loaded from their files before use and
 * are saved back whenever they change. Dependent menu entries are disabled when views close and
 * enabled once the last step completes.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.connect;

import com.elrorio.inet.mft.Keys;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.ServerParameters;
import com.elrorio.inet.mft.ServerStatistics;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.gui.GuiSettings;
import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.MainFrame;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.gui.MenuEntry;
import com.elrorio.inet.mft.subsystems.gui.SelectionListener;
import com.elrorio.inet.mft.subsystems.gui.ConnectionRepository;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.connections.ConnectionListener2;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.connections.NewConnectionController;
import com.elrorio.inet.mft.subsystems.gui.operation.ConfigurationListener;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainsLoadListener;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainsLoadTask;
import com.elrorio.inet.mft.subsystems.gui.operation.GetServerParametersTask;
import com.elrorio.inet.mft.subsystems.gui.operation.KeysListener;
import com.elrorio.inet.mft.subsystems.gui.operation.KeysTask;
import com.elrorio.inet.mft.subsystems.gui.operation.LoadConfigurationTask;
import com.elrorio.inet.mft.subsystems.gui.operation.ServerParametersListener;
import com.elrorio.inet.mft.subsystems.gui.operation.ServerStatisticsListener;
import com.elrorio.inet.mft.subsystems.gui.operation.ServerStatisticsTask;
import com.elrorio.inet.mft.subsystems.gui.operation.StartServiceListener;
import com.elrorio.inet.mft.subsystems.gui.operation.StartServiceTask;
import com.elrorio.inet.mft.subsystems.management.ManagerConnection;
import com.elrorio.inet.mft.subsystems.management.service.HeartBeat;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.service.Service;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;

public class ConnectController
        implements SelectionListener, ConnectListener, ConnectionListener2, StartServiceListener, ServerParametersListener, ConfigurationListener,
        KeysListener, ServerStatisticsListener, DomainsLoadListener {

    protected final DataFile<GuiSettings> configFile;
    protected final GuiSettings defaultConfig;
    protected final ConnectionRepository connectionStore;
    protected final DataFile<ManagerConfiguration> managerConfigFile;
    protected final MainFrame mainView;
    protected final ConnectController2 loginDialog;
    protected final NewConnectionController newConnectionController;
    protected final StartServiceTask startServiceOperation;
    protected final GetServerParametersTask parametersOperation;
    protected final LoadConfigurationTask configurationOperation;
    protected final KeysTask keysOperation;
    protected final DomainsLoadTask domainsOperation;
    protected final ServerStatisticsTask statisticsOperation;

    /**
     * Menu entries that are enabled only while connected: fireShow enables them and fireClose
     * disables them, in insertion order.
     */
    protected final List<MenuEntry> listeners;

    /**
     * Null until loadConnections or onConnect assigns it; showDialog and addConnection read it.
     */
    protected Set<ManagerConnection> connections;
    /**
     * Null until loadState runs; several methods read state.enabled, so loadState must come first.
     */
    protected GuiSettings state;

    /**
     * Registry lookup keys: entry 0 is cast to Manager and entry 1 to HeartBeat.
     */
    private static final String[] STRINGS = {
            decodeString(toScrambledChars("")),                /*  0  */
            decodeString(toScrambledChars(""))                 /*  1  */
    };

    /**
     * One progress view and one error view are shared by all six tasks.
     */
    public static ConnectController create(DataFile<GuiSettings> configFile,
                                           GuiSettings defaultConfig,
                                           ConnectionRepository connectionStore,
                                           DataFile<ManagerConfiguration> managerConfigFile,
                                           MainFrame mainView) {
        JFrame parentFrame = mainView.getFrame();
        IndeterminateProgressDialog progressView = new IndeterminateProgressDialog(parentFrame, false);
        ManagerErrorDialog errorView = new ManagerErrorDialog(parentFrame);
        return new ConnectController(
                configFile,
                defaultConfig,
                connectionStore,
                managerConfigFile,
                mainView,
                ConnectController2.create(parentFrame),
                NewConnectionController.create(parentFrame),
                new StartServiceTask(progressView, errorView),
                new GetServerParametersTask(progressView, errorView),
                new LoadConfigurationTask(progressView, errorView),
                new KeysTask(progressView, errorView),
                new DomainsLoadTask(progressView, errorView),
                new ServerStatisticsTask(progressView, errorView)
        );
    }


    /**
     * Every dependency is asserted non-null; the listener list starts empty and is filled through
     * addDependentItem.
     */
    public ConnectController(DataFile<GuiSettings> configFile,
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
        Assert.notNull(configFile);
        this.configFile = configFile;

        Assert.notNull(defaultConfig);
        this.defaultConfig = defaultConfig;

        Assert.notNull(connectionStore);
        this.connectionStore = connectionStore;

        Assert.notNull(managerConfigFile);
        this.managerConfigFile = managerConfigFile;

        Assert.notNull(mainView);
        this.mainView = mainView;

        Assert.notNull(loginDialog);
        this.loginDialog = loginDialog;

        Assert.notNull(newConnectionController);
        this.newConnectionController = newConnectionController;

        Assert.notNull(startServiceOperation);
        this.startServiceOperation = startServiceOperation;

        Assert.notNull(parametersOperation);
        this.parametersOperation = parametersOperation;

        Assert.notNull(configurationOperation);
        this.configurationOperation = configurationOperation;

        Assert.notNull(keysOperation);
        this.keysOperation = keysOperation;

        Assert.notNull(domainsOperation);
        this.domainsOperation = domainsOperation;

        Assert.notNull(statisticsOperation);
        this.statisticsOperation = statisticsOperation;

        listeners = CollectionTools.newLinkedList();
    }


    /**
     * The running session is stopped and the views are closed before the dialog is shown, so a
     * reconnect always starts from a stopped manager and disabled entries.
     */
    public void handle(MenuEntry menuEntry) {
        stopServices();
        closeViews();
        loadState();
        showDialog();
    }


    /**
     * The set returned by the dialog replaces the field and is saved before the credentials are
     * applied and the chain starts.
     */
    public void onConnect(ConnectController2 dialog, Set<ManagerConnection> connections, ManagerConnection connection, String user, String password) {
        this.connections = connections;
        saveConnections();
        applyCredentials(connection, user, password);
        startServiceOperation.launch(this);
    }


    public void onCancel(ConnectController2 dialog) {
        // Does nothing.
    }


    public void onConnectionsChanged(NewConnectionController dialog) {
        // Does nothing.
    }


    /**
     * The connection is stored, and its name is recorded in the saved state, before the manager is
     * configured; this makes it the saved connection name that AutoConnectController looks up next
     * time.
     */
    public void onConnectionAdded(NewConnectionController dialog, ManagerConnection connection) {
        addConnection(connection);
        applyConnectionName(connection);
        applyConnection(connection);
        startServiceOperation.launch(this);
    }


    /**
     * First link of the chain; each onCompleted, onSuccess or onKeysLoaded below launches the next
     * task.
     */
    public void onSuccess(StartServiceTask operation) {
        parametersOperation.launch(this);
    }


    /**
     * Any failure or cancel at any step calls reset, so the user is returned to the connection
     * dialog.
     */
    public void onFailure(StartServiceTask operation) {
        reset();
    }


    public void onCompleted(GetServerParametersTask operation, ServerParameters result) {
        // The parameters are passed to the main view before the configuration load starts.
        mainView.setServerParameters(result);
        configurationOperation.launch(this);
    }


    public void onCancelled(GetServerParametersTask operation) {
        reset();
    }


    public void onCompleted(LoadConfigurationTask operation) {
        // The keys step uses loadKeys rather than launch; its result arrives in onKeysLoaded.
        keysOperation.loadKeys(this);
    }


    public void onCancelled(LoadConfigurationTask operation) {
        reset();
    }


    public void onKeysLoaded(KeysTask operation, Keys keys) {
        domainsOperation.launch(this);
    }


    public void onKeysCancelled(KeysTask keysTask) {
        reset();
    }


    public void onCompleted(DomainsLoadTask operation, DomainDescriptor[] domains) {
        // Sorts in place by natural order, so the array received from the task is reordered and
        // domains are added to the view alphabetically or by whatever compareTo defines.
        Arrays.sort(domains);
        for (DomainDescriptor domain : domains) {
            mainView.addDomain(domain);
        }
        statisticsOperation.launch(this);
    }


    public void onCancelled(DomainsLoadTask operation) {
        reset();
    }


    /**
     * Last step: the statistics are shown, the main view is displayed, dependent entries are
     * enabled, and then the heart beat starts.
     */
    public void onCompleted(ServerStatisticsTask operation, ServerStatistics statistics) {
        mainView.setServerStatistics(statistics);
        mainView.showMainView();
        fireShow();
        startHeartBeat();
    }


    public void onCancelled(ServerStatisticsTask operation) {
        reset();
    }


    public void addDependentItem(MenuEntry listener) {
        // Entries are appended, so they are enabled and disabled in the order they were added.
        Assert.notNull(listener);
        listeners.add(listener);
    }


    /**
     * The heart beat is stopped before the manager it was started with in startHeartBeat is
     * closed.
     */
    protected void stopServices() {
        ((HeartBeat) Registry.get(STRINGS[1])).stop();
        ((Manager) Registry.get(STRINGS[0])).close();
    }


    protected void closeViews() {
        // Dependent entries are disabled first; then the main view's menus are disabled and
        // re-enabled.
        fireClose();
        mainView.disableMenus();
        mainView.enableMenus();
    }


    protected void showDialog() {
        // Connections are reloaded each time, and state must already be loaded because
        // state.enabled is read.
        loadConnections();
        if (connections.isEmpty()) {
            newConnectionController.open(this, connections);
        } else {
            loginDialog.show(this, connections, state.enabled);
        }
    }


    protected void loadState() {
        try {
            // Any read failure falls back to defaultConfig, which is assigned by reference;
            // applyConnectionName replaces state with a new object instead of changing it.
            state = configFile.read();
        } catch (Exception e) {
            state = defaultConfig;
        }
    }


    protected void loadConnections() {
        try {
            // On any failure an empty set is used, which sends showDialog to the new-connection
            // dialog.
            connections = connectionStore.loadConnections();
        } catch (Exception e) {
            connections = new LinkedHashSet<>();
        }
    }

    protected void fireShow() {
        for (MenuEntry entry : listeners) {
            entry.enable();
        }
    }


    protected void fireClose() {
        for (MenuEntry entry : listeners) {
            entry.disable();
        }
    }


    /**
     * Called by every failure and cancel callback: ends the session, then asks for a connection
     * again.
     */
    protected void reset() {
        stopServices();
        showDialog();
    }


    protected void addConnection(ManagerConnection connection) {
        // A Set ignores an equal connection that is already present, but the set is saved either
        // way.
        connections.add(connection);
        saveConnections();
    }


    protected void applyConnectionName(ManagerConnection connection) {
        // Only the name changes; the enabled and visible flags are copied from the current state,
        // which is then saved.
        state = new GuiSettings(connection.getName(), state.enabled, state.visible);
        saveState();
    }


    protected void applyCredentials(ManagerConnection connection, String user, String password) {
        // The entered user and password are used only when state.enabled is true; otherwise the
        // connection's stored credentials are used. For example, with enabled false, whatever was
        // typed is ignored. Host, port and timeout always come from the connection.
        ManagerConfiguration newConfiguration = new ManagerConfiguration(
                connection.getHost(),
                connection.getPort(),
                connection.getTimeout(),
                (state.enabled ? user : connection.getUsername()),
                (state.enabled ? password : connection.getPassword())
        );
        ((Manager) Registry.get(STRINGS[0])).setConfiguration(newConfiguration);
        saveConfiguration(newConfiguration);
    }


    protected void applyConnection(ManagerConnection connection) {
        // Unlike applyCredentials, this always uses the connection's stored username and password.
        ManagerConfiguration newConfiguration = new ManagerConfiguration(
                connection.getHost(),
                connection.getPort(),
                connection.getTimeout(),
                connection.getUsername(),
                connection.getPassword()
        );

        ((Manager) Registry.get(STRINGS[0])).setConfiguration(newConfiguration);
        saveConfiguration(newConfiguration);
    }


    protected void saveConfiguration(ManagerConfiguration configuration) {
        // Write failures are swallowed; the manager keeps the new configuration even if it was not
        // saved.
        try {
            managerConfigFile.write(configuration);
        } catch (Exception e) {
        }
    }


    protected void saveConnections() {
        try {
            connectionStore.saveConnections(connections);
        } catch (Exception e) {
        }
    }


    protected void saveState() {
        try {
            // A failed write leaves the file unchanged, while the in-memory state keeps the new
            // name.
            configFile.write(state);
        } catch (Exception e) {
        }
    }


    protected void startHeartBeat() {
        // A ServiceException from starting the heart beat is ignored; the main view is already
        // shown by then.
        try {
            ((HeartBeat) Registry.get(STRINGS[1])).start((Manager) Registry.get(STRINGS[0]));
        } catch (Service.ServiceException e) {
            // Ignore
        }
    }

    /**
     * Only a one-character string is changed, by XOR with 0x66; other lengths pass through
     * unchanged.
     */
    private static char[] toScrambledChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (byte) 0x66;
        }

        return chars;
    }

    /**
     * XORs each char in place with a five-position cycling key; for example, index 3 gives key 'r'
     * and index 4 gives 'f'. The result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, size = chars.length; i < size; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 'L';
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 'r';
                    break;
                default:
                    key = 'f';
                    break;
            }

            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
