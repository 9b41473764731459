/*
 * Binds a DirectoryMonitorPanel to one domain's directory-monitor settings. load takes the domain
 * name and any stored configuration from a DomainDescriptor, copies its maximum thread count into
 * the spinner, and only then registers itself as the panel's listener. OK builds a fresh
 * configuration from the spinner and hands it to the ServiceConfigurationTask for saving, with
 * this object as callback. Cancel restores the cached thread count, and that cache is replaced
 * only when a save reports success.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.monitor;

import com.elrorio.inet.mft.DirectoryMonitorServiceConfiguration;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.gui.operation.ServiceConfigurationListener;
import com.elrorio.inet.mft.subsystems.gui.operation.ServiceConfigurationTask;
import com.elrorio.util.Assert;

import java.awt.Component;

public class DirectoryMonitorDomain implements DirectoryMonitorListener, ServiceConfigurationListener {
    private final DirectoryMonitorPanel panel;
    private final ServiceConfigurationTask operations;

    private String domainName;
    private DirectoryMonitorServiceConfiguration configuration;

    public static DirectoryMonitorDomain create(Component parent, DirectoryMonitorPanel panel) {
        return new DirectoryMonitorDomain(panel, ServiceConfigurationTask.create(parent));
    }

    public DirectoryMonitorDomain(DirectoryMonitorPanel panel, ServiceConfigurationTask operations) {
        Assert.notNull(panel);
        this.panel = panel;
        Assert.notNull(operations);
        this.operations = operations;
    }

    /**
     * The listener is registered last, so the panel's buttons reach this object only after the
     * name and configuration are set.
     */
    public void load(DomainDescriptor descriptor) {
        domainName = descriptor.getName();
        readConfiguration(descriptor);
        applyThreadCount();
        panel.setListener(this);
    }

    public void onOk(DirectoryMonitorPanel panel) {
        DirectoryMonitorServiceConfiguration configuration = createConfiguration();
        operations.saveServiceConfiguration(this, domainName, configuration);
    }

    public void onCancel(DirectoryMonitorPanel panel) {
        applyThreadCount();
    }

    /**
     * The cache is rebuilt from the spinner rather than from the returned configuration, so a
     * later Cancel restores the value that was just saved.
     */
    public void onServiceConfigurationSaved(ServiceConfigurationTask task, Configuration configuration) {
        this.configuration = createConfiguration();
    }

    public void onServiceConfigurationCancelled(ServiceConfigurationTask task) {
    }

    /**
     * The field is null when the descriptor holds no such configuration, and applyThreadCount then
     * leaves the spinner as it is.
     */
    private void readConfiguration(DomainDescriptor descriptor) {
        configuration = (DirectoryMonitorServiceConfiguration) descriptor.findConfiguration(DirectoryMonitorServiceConfiguration.class);
    }

    private DirectoryMonitorServiceConfiguration createConfiguration() {
        return new DirectoryMonitorServiceConfiguration(panel.getThreadCount());
    }

    private void applyThreadCount() {
        if (configuration == null) {
            return;
        }
        panel.setThreadCount(configuration.getMaxThreadCount());
    }

}
