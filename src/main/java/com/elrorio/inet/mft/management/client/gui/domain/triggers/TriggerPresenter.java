/*
 * Mediates between the trigger settings panel, the add and edit dialogs, the ActionDialogs used
 * for confirmations and errors, and the service configuration task. Selecting a domain stores its
 * name and TriggerServiceConfiguration and loads the execution parameters and global variables
 * into the panel. onEnable builds a configuration from the panel and saves it for that domain, a
 * successful save replaces the stored configuration, and onDisable reloads the panel from the
 * stored one. onDomainSelected must run before onEnable or onDisable, since domainName and
 * configuration start out null.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.TriggerServiceConfiguration;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.gui.operation.ServiceConfigurationListener;
import com.elrorio.inet.mft.subsystems.gui.operation.ServiceConfigurationTask;
import com.elrorio.util.Assert;

public class TriggerPresenter implements TriggerEventListener, TriggerPanelListener, TriggerListener, TriggerEditorListener, ServiceConfigurationListener {

    private final TriggerSettingsPanel triggerModel;
    private final TriggerDialog addDialog;
    private final TextInputDialog editDialog;
    private final ActionDialogs listener;
    private final ServiceConfigurationTask configurationSource;
    private String domainName;
    /**
     * Last configuration from onDomainSelected or a completed save; refreshContext reads it and
     * throws if it is still null.
     */
    private TriggerServiceConfiguration configuration;

    public TriggerPresenter(TriggerSettingsPanel triggerModel,
                            TriggerDialog addDialog,
                            TextInputDialog editDialog,
                            ActionDialogs listener,
                            ServiceConfigurationTask configurationSource) {

        Assert.notNull(triggerModel);
        this.triggerModel = triggerModel;
        // The presenter registers as the panel's listener, so create, edit, delete, enable and
        // disable requests from the panel arrive here.
        this.triggerModel.setListener(this);

        Assert.notNull(addDialog);
        this.addDialog = addDialog;

        Assert.notNull(editDialog);
        this.editDialog = editDialog;

        Assert.notNull(listener);
        this.listener = listener;

        Assert.notNull(configurationSource);
        this.configurationSource = configurationSource;
    }

    public void onCreate(TriggerSettingsPanel model) {
        // Fields are cleared before showing, so text from a previous add does not reappear.
        clearFields();
        addDialog.show(this);
    }

    private void clearFields() {
        addDialog.setName("");
        addDialog.setValue("");
    }

    public void onEdit(TriggerSettingsPanel model) {
        String oldName = model.getSelectedName();
        String oldValue = model.getSelectedValue();

        // The selected name and value prefill the edit dialog; onStart reads the name back to find
        // the entry to update.
        editDialog.setNameText(oldName);
        editDialog.setValueText(oldValue);
        editDialog.showFor(this);
    }

    public void onDelete(TriggerSettingsPanel model) {
        String name = model.getSelectedName();
        // Only asks for confirmation; nothing is removed in this method.
        listener.confirm(this, name);
    }

    public void onEnable(TriggerSettingsPanel model) {
        TriggerServiceConfiguration config = buildConfiguration(model);
        // This presenter is passed as the listener for the save, and onServiceConfigurationSaved
        // then stores the result.
        configurationSource.saveServiceConfiguration(this, domainName, config);
    }

    private TriggerServiceConfiguration buildConfiguration(TriggerSettingsPanel model) {
        return new TriggerServiceConfiguration(model.getExecutionParameters(), model.getEntries());
    }

    public void onDisable(TriggerSettingsPanel model) {
        refreshContext();
    }

    private void refreshContext() {
        // Reloads both parameters and global variables, replacing whatever the panel currently
        // shows.
        triggerModel.setExecutionParameters(configuration.getExecutionParameters());
        triggerModel.setEntries(configuration.getGlobalVariables());
    }

    public void onOpened(TriggerDialog dialog) {
        try {
            // Validation runs first, so an invalid name leaves the dialog open and only an error
            // is shown.
            validateNewTrigger(dialog);
            dialog.dispose();
            String name = dialog.getName();
            String value = dialog.getValue();
            triggerModel.addEntry(name, value);
        } catch (EmptyNameException e) {
            listener.showError(this);
        } catch (DuplicateNameException e) {
            // The error names the clashing entry; adding "x" when "x" already exists reports "x".
            listener.showErrorFor(this, dialog.getName());
        }
    }

    private void validateNewTrigger(TriggerDialog dialog) throws EmptyNameException, DuplicateNameException {
        String triggerName = dialog.getName();

        // Only a zero-length name counts as empty; a name of spaces passes this check.
        if (triggerName.length() == 0) {
            throw new EmptyNameException();
        }

        // Uniqueness is checked against the keys of the panel's current entries.
        if (triggerModel.getEntries().containsKey(triggerName)) {
            throw new DuplicateNameException(this);
        }
    }

    public void onClosed(TriggerDialog dialog) {
        dialog.dispose();
    }

    public void onStart(TextInputDialog target) {
        // The dialog closes before the entry is updated, and the name read back is the key whose
        // value changes.
        target.close();
        String oldName = target.getNameText();
        String value = target.getValueText();
        triggerModel.updateEntry(oldName, value);
    }

    public void onStop(TextInputDialog ths) {
        ths.close();
    }

    public void onTriggerAdded(ActionDialogs dialogs) {
    }

    public void onTriggerRemoved(ActionDialogs dialogs) {
    }

    public void onTriggerRenamed(ActionDialogs dialogs, String oldName) {
        // Only the old entry is removed here; nothing in this method adds one under the new name.
        triggerModel.removeEntry(oldName);
    }

    public void onTriggerChanged(ActionDialogs dialogs) {
    }

    public void onServiceConfigurationSaved(ServiceConfigurationTask source, Configuration result) {
        // The cast requires the saved result to be a TriggerServiceConfiguration, otherwise
        // ClassCastException.
        configuration = (TriggerServiceConfiguration) result;
    }

    public void onServiceConfigurationCancelled(ServiceConfigurationTask source) {
    }

    public void onDomainSelected(DomainDescriptor source) {
        domainName = source.getName();
        // The found configuration is cast and then loaded straight into the panel by
        // refreshContext.
        configuration = (TriggerServiceConfiguration) source.findConfiguration(TriggerServiceConfiguration.class);
        refreshContext();
    }
}
