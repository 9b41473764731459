/*
 * Links an AftpReverseProxyPanel to reverse proxy descriptors and to a TestReverseProxyTask.
 * initialize and load both offer every TransportType and SecurityMode value as choices and
 * register this controller as the panel's callback, and load also copies a descriptor into the
 * fields. apply validates the panel, builds a descriptor and gives it to the task. When the panel
 * is marked anonymous, apply shows ResourceCredentialsDialog first, and onConfirm builds the
 * descriptor with the dialog's username and password. When the task completes, the InfoDialog
 * shows a message.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import com.elrorio.inet.mft.AftpReverseProxyDescriptor;
import com.elrorio.inet.mft.FileKeyProvider;
import com.elrorio.inet.mft.subsystems.gui.InfoDialog;
import com.elrorio.inet.mft.subsystems.gui.operation.TestReverseProxyListener;
import com.elrorio.inet.mft.subsystems.gui.operation.TestReverseProxyTask;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

public class AftpReverseProxyController implements PanelController, ResourceCredentialsListener, TestReverseProxyListener {
    private final AftpReverseProxyPanel panel;
    private final ResourceCredentialsDialog credentials;
    private final TestReverseProxyTask saver;
    private final InfoDialog navigator;

    /**
     * Each collaborator goes through Assert.notNull before it is stored, and all four fields are
     * final, so they never change after construction.
     */
    public AftpReverseProxyController(AftpReverseProxyPanel panel, ResourceCredentialsDialog credentials,
                                      TestReverseProxyTask saver, InfoDialog navigator) {
        Assert.notNull(panel);
        this.panel = panel;
        Assert.notNull(credentials);
        this.credentials = credentials;
        Assert.notNull(saver);
        this.saver = saver;
        Assert.notNull(navigator);
        this.navigator = navigator;
    }

    public void initialize() {
        panel.setTransportTypes(AftpReverseProxyDescriptor.TransportType.values());
        panel.setSecurityModes(AftpReverseProxyDescriptor.SecurityMode.values());
        panel.setCallback(this);
    }

    /**
     * The choice lists are set before fill selects the descriptor's transport type and security
     * mode, and the callback is registered last, once the fields already hold the loaded values.
     */
    public void load(AftpReverseProxyDescriptor descriptor) {
        panel.setTransportTypes(AftpReverseProxyDescriptor.TransportType.values());
        panel.setSecurityModes(AftpReverseProxyDescriptor.SecurityMode.values());
        fill(panel, descriptor);
        panel.setCallback(this);
    }

    /**
     * Returns at once when target.isCorrect() is false. For an anonymous panel the dialog's
     * username and password are cleared before it is shown, so earlier entries never carry over.
     * Past that point, apply itself starts the task only when ResourcePanelProvider.ready is set.
     */
    public void apply(AftpReverseProxyPanel target) {
        if (!target.isCorrect()) return;
        if (target.isAnonymous()) {
            credentials.setUsername("");
            credentials.setPassword("");
            credentials.show(this);
            if (!ResourcePanelProvider.ready) return;
        }
        ResourceDescriptor descriptor = buildDescriptor(panel);
        saver.execute(this, descriptor);
    }

    /**
     * Hides the dialog, then builds a new descriptor from the panel, overwrites its username and
     * password with what was typed in the dialog, and marks it as not using credentials before the
     * task runs.
     */
    public void onConfirm(ResourceCredentialsDialog credentials) {
        credentials.hide();
        AftpReverseProxyDescriptor descriptor = (AftpReverseProxyDescriptor) buildDescriptor(panel);
        descriptor.setUsername(credentials.getUsername());
        descriptor.setPassword(credentials.getPassword());
        descriptor.setUsingCredentials(false);
        saver.execute(this, descriptor);
    }

    public void onCancel(ResourceCredentialsDialog credentials) {
        credentials.hide();
    }

    public void onCompleted(TestReverseProxyTask task) {
        navigator.showMessage();
    }

    public void onCancelled(TestReverseProxyTask task) {

    }

    /**
     * Builds a new descriptor from the current fields on every call. A FileKeyProvider is built
     * from the username and secret fields only when the username text is at least one character
     * long; otherwise the key provider is null.
     */
    public ResourceDescriptor buildDescriptor(AftpReverseProxyPanel target) {
        AftpReverseProxyDescriptor descriptor = new AftpReverseProxyDescriptor
                (
                        target.getResourceName(),
                        target.getAddress(),
                        target.getPort(),
                        target.getTimeout(),
                        target.getTransportType(),
                        target.getSecurityMode(),
                        target.getKeyAlias(),
                        target.getPasswordValue(),
                        target.isAnonymous(),
                        target.getUsername().length() > 0 ? new FileKeyProvider(target.getUsername(),
                                target.getSecret()) : null,
                        target.getDirectory(),
                        target.getDirectoryName(),
                        target.getIdleTimeout()
                );
        return descriptor;
    }

    /**
     * The cast makes any descriptor that is not an AftpReverseProxyDescriptor throw
     * ClassCastException. The key file fields get the FileKeyProvider's file and file password,
     * and fall back to empty strings when the key provider is null or of another type.
     */
    public void fill(AftpReverseProxyPanel target, ResourceDescriptor resourceDescriptor) {
        AftpReverseProxyDescriptor descriptor = (AftpReverseProxyDescriptor) resourceDescriptor;
        target.setResourceName(descriptor.getName());
        target.setAddress(descriptor.getHost());
        target.setPort(descriptor.getPort());
        target.setTimeout(descriptor.getTimeoutMillis());
        target.setTransportType(descriptor.getTransportType());
        target.setSecurityMode(descriptor.getSecurityMode());
        target.setKeyAlias(descriptor.getUsername());
        target.setPasswordValue(descriptor.getPassword());
        target.setAnonymous(descriptor.getUsingCredentials());
        target.setUsername(descriptor.getKeyProvider() instanceof FileKeyProvider ? ((FileKeyProvider)
                descriptor.getKeyProvider()).getFile() : "");
        target.setSecret(descriptor.getKeyProvider() instanceof FileKeyProvider ? ((FileKeyProvider)
                descriptor.getKeyProvider()).getFilePassword() : "");
        target.setDirectory(descriptor.getRemoteDirectory());
        target.setDirectoryName(descriptor.getLogDirectory());
        target.setIdleTimeout(descriptor.getTimeToLive());
    }
}
