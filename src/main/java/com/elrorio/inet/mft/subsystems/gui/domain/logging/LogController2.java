/*
 * Connects a log settings panel to a service configuration task. load reads the descriptor's
 * LogConfiguration into the view and only then registers itself as the view's listener. Confirming
 * builds a new configuration from the view's fields and hands it to the task under the
 * descriptor's name, while stopping puts the cached configuration back into the view. The cache is
 * replaced only when the task reports a successful save, so a cancelled save leaves the last known
 * values for the next revert.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.subsystems.gui.operation.ServiceConfigurationListener;
import com.elrorio.inet.mft.subsystems.gui.operation.ServiceConfigurationTask;
import com.elrorio.util.Assert;

import java.awt.Component;

public class LogController2 implements SearchListener3, ServiceConfigurationListener
{

    private final LogSettingsPanel3 view;
    private final ServiceConfigurationTask operation;
    private String searchName;
    /**
     * Last configuration loaded or saved; null when the descriptor had none, in which case
     * applyToView leaves the view's fields unchanged.
     */
    private LogConfiguration configuration;

    public static LogController2 create(Component parent, LogSettingsPanel3 view)
    {
        return new LogController2(view, ServiceConfigurationTask.create(parent));
    }

    public LogController2(LogSettingsPanel3 view, ServiceConfigurationTask operation)
    {
        Assert.notNull(view);
        this.view = view;
        Assert.notNull(operation);
        this.operation = operation;
    }

    public void load(DomainDescriptor descriptor)
    {
        searchName = descriptor.getName();
        findLogConfiguration(descriptor);
        applyToView();
        view.setListener(this);
    }

    public void searchStarted(LogSettingsPanel3 panel)
    {
        LogConfiguration configuration = buildConfiguration();
        // The save goes through the task; the cached configuration is not touched here but only in
        // onServiceConfigurationSaved.
        operation.saveServiceConfiguration(this, searchName, configuration);
    }

    public void searchStopped(LogSettingsPanel3 panel)
    {
        // Reverts the view to the cached configuration, discarding edits made since the last load
        // or save; with no cached configuration the fields keep their current values.
        applyToView();
    }

    public void onServiceConfigurationSaved(ServiceConfigurationTask task, Configuration configuration)
    {
        // Rebuilds from the view's fields instead of using the passed configuration, so a later
        // searchStopped restores the values shown when the save completed.
        this.configuration = buildConfiguration();
    }

    /**
     * A cancelled save keeps the previous cached configuration.
     */
    public void onServiceConfigurationCancelled(ServiceConfigurationTask task)
    {
    }

    private void findLogConfiguration(DomainDescriptor descriptor)
    {
        // The cast requires findConfiguration to return a LogConfiguration or null for this class
        // key.
        configuration = (LogConfiguration)descriptor.findConfiguration(com.elrorio.inet.mft.management.descriptors.LogConfiguration.class);
    }

    private LogConfiguration buildConfiguration()
    {
        return new LogConfiguration(view.getMaxBufferRecords(), view.isVerbose());
    }

    private void applyToView()
    {
        if(configuration != null)
        {
            view.setMaxBufferRecords(configuration.getMaxBufferRecords());
            view.setVerbose(configuration.getVerbose());
        }
    }
}
