/*
 * Drives the connections settings page. It keeps the set of connections and the selected
 * connection, and reports lifecycle steps to a SettingsStepListener. attach must run first: it
 * loads the stored connections and saved GUI settings, falling back to an empty set or the default
 * settings on any failure, then binds the view and restores the selection by name. View events
 * start the create, edit and delete flows, and the controllers and dialogs report back through the
 * listener methods implemented here. save writes the connections and the current selection and
 * check box states; a failure is shown through ConnectionDialogs, and closing that error dialog
 * calls panel.stepSaved.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import com.elrorio.inet.mft.subsystems.gui.ConnectionRepository;
import com.elrorio.inet.mft.subsystems.gui.GuiSettings;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsStep;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsStepListener;
import com.elrorio.inet.mft.subsystems.management.ManagerConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.io.DataFile;

import java.awt.Component;
import java.util.HashSet;
import java.util.Set;

public class ConnectionsPanelController implements SettingsStep, ConnectionListener, ConnectionListener2, ConnectionEditListener, ConnectionSelectionListener {

	private final ConnectionsPanel view;
	
	private final ConnectionRepository connectionStore;
	private final DataFile<GuiSettings> settingsFile;
	private final GuiSettings defaultSettings;
	
	private final NewConnectionController connectionCreator;
	private final EditConnectionController connectionEditor;
	private final ConnectionDialogs dialogs;
	
	/**
	 * Null until attach; open, save and close use it, so they require attach first.
	 */
	private SettingsStepListener panel;
	private Set<ManagerConnection> connections;
	private GuiSettings savedState;
	private ManagerConnection selectedConnection;
	
	/**
	 * Builds the create and edit controllers and the dialogs on the same owner component, then
	 * delegates to the checking constructor.
	 */
	public static ConnectionsPanelController create(Component owner, ConnectionsPanel view, ConnectionRepository connectionStore, DataFile<GuiSettings> settingsFile, GuiSettings defaultSettings) {
		
		NewConnectionController connectionCreator = NewConnectionController.create(owner);
		EditConnectionController connectionEditor = EditConnectionController.create(owner);
		ConnectionDialogs dialogs = new ConnectionDialogs(owner);
		return new ConnectionsPanelController(view, connectionStore, settingsFile, defaultSettings, connectionCreator, connectionEditor, dialogs);
	}
	
	/**
	 * Every dependency is checked for null here, so later methods can use them without checks.
	 */
	public ConnectionsPanelController(ConnectionsPanel view, ConnectionRepository connectionStore, DataFile<GuiSettings> settingsFile, GuiSettings defaultSettings, NewConnectionController connectionCreator, EditConnectionController connectionEditor, ConnectionDialogs dialogs) {
		Assert.notNull(view);
		this.view = view;
		
		Assert.notNull(connectionStore);
		this.connectionStore = connectionStore;
		
		Assert.notNull(settingsFile);
		this.settingsFile = settingsFile;
		
		Assert.notNull(defaultSettings);
		this.defaultSettings = defaultSettings;
		
		Assert.notNull(connectionCreator);
		this.connectionCreator = connectionCreator;
		
		Assert.notNull(connectionEditor);
		this.connectionEditor = connectionEditor;
		
		Assert.notNull(dialogs);
		this.dialogs = dialogs;
	}
	
	public void attach(SettingsStepListener panel) {
		Assert.notNull(panel);
		
		this.panel = panel;
		
		// Order matters: bindView reads connections and savedState, and selectSavedConnection
		// matches against both.
		loadConnections();
		loadSavedState();
		bindView();
		selectSavedConnection();
		
		panel.stepAttached(this);
	}
	
	public void open() {
		panel.stepAccepted(this);
	}
	
	/**
	 * On success the panel is told through stepOpened. If either write throws, no step is reported
	 * here; panel.stepSaved follows only once the error dialog is closed.
	 */
	public void save() {
		try {
			saveConnections();
			saveSavedState();
			panel.stepOpened(this);
		} catch (Exception e) {
			dialogs.showError(this, e);
		}
	}
	
	public void close() {
		panel.stepClosed(this);
	}
	
	/**
	 * Records the connection and passes the same instance to the view, so the table's identity
	 * check marks it.
	 */
	public void onConnectionAdded(ManagerConnection connection) {
		selectedConnection = connection;
		view.setSelectedConnection(connection);
	}
	
	/**
	 * Opens the creation flow with the live set, so whatever it adds lands in the same set.
	 */
	public void onCancelled() {
		connectionCreator.open(this, connections);
	}
	
	public void onConnectionEdited(ManagerConnection connection) {
		connectionEditor.open(this, connection);
	}

	/**
	 * The actual removal happens in onConnectionSelected, after the user answers Yes.
	 */
	public void onConnectionRemoved(ManagerConnection connection) {
		dialogs.confirmDelete(this, connection);
	}
	
	public void onConnectionAdded(NewConnectionController controller, ManagerConnection connection) {
		// Adds to the set, then pushes the whole set to the view so the table redraws.
		connections.add(connection);
		view.setConnections(connections);
	}
	
	public void onConnectionsChanged(NewConnectionController dialog) {
	}
	
	/**
	 * The editor changes the connection object in place, so only the view needs refreshing.
	 */
	public void onConnectionSaved(EditConnectionController controller, ManagerConnection connection) {
		view.setConnections(connections);
	}
	
	public void onConnectionCancelled(EditConnectionController controller) {
	}

	/**
	 * Reached from confirmDelete on Yes. It removes the connection and clears the selection if
	 * that connection was the selected one, so saveSavedState then stores an empty name.
	 */
	public void onConnectionSelected(ManagerConnection connection) {
		connections.remove(connection);
		view.setConnections(connections);
		if (selectedConnection == connection) {
			selectedConnection = null;
			view.setSelectedConnection(null);
		}
	}
	
	public void onDeleteConfirmed() {
	}
	
	/**
	 * Reached when the error dialog from a failed save is closed.
	 */
	public void onErrorClosed() {
		panel.stepSaved(this);
	}	
	
	private void loadConnections() {
		try {
			// Any exception, including a missing store, gives an empty set, so the page still
			// opens.
			connections = connectionStore.loadConnections();
		} catch (Exception e) {
			connections = new HashSet<ManagerConnection>();				
		}
	}

	private void loadSavedState() {
		try {
			// Any read failure falls back to the shared defaultSettings object.
			savedState = settingsFile.read();
		} catch (Exception e) {
			savedState = defaultSettings;
			
		}
	}
	
	private void selectSavedConnection() {
		// With checkFirstOnly set, the loop stops after the first connection whether or not its
		// name matched.
		boolean flag=NewConnectionController.checkFirstOnly;
		for (ManagerConnection connection : connections) {
			// Matches by name; if no name matches, selectedConnection stays null.
			if (connection.getName().equals(savedState.name)) {
				selectedConnection = connection;
				view.setSelectedConnection(connection);
				break;
			}
			if(flag) break;
		}
	}
	
	private void bindView() {
		view.setController(this);
		view.setConnections(connections);
		// The primary check box takes savedState.visible and the secondary takes
		// savedState.enabled.
		view.setPrimarySelected(savedState.visible);
		view.setSecondarySelected(savedState.enabled);
	}
	
	private void saveConnections() throws Exception {
		connectionStore.saveConnections(connections);
	}	
	
	private void saveSavedState() throws Exception {
		// An empty name is stored when nothing is selected, and no stored connection then matches
		// on the next attach.
		String name = selectedConnection != null ? selectedConnection.getName() : "";
		// Passes the secondary state before the primary one, the reverse of the order used in
		// bindView.
		GuiSettings settings = new GuiSettings(name, view.isSecondarySelected(), view.isPrimarySelected());
		settingsFile.write(settings);
	}

}
