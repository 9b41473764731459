/*
 * Loads a domain's syslog service settings into a LogSettingsPanel2 and applies edits through a
 * ServiceReinstallTask. load remembers the domain name and the current descriptor, fills the view,
 * and only then registers as the view's listener. onSave checks the host, builds a descriptor from
 * the view, and hands the old and new descriptors to the task. onCompleted then takes the view's
 * values as the new current state. onCancel refills the view from the stored descriptor, which
 * drops unsaved edits.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.audit.SyslogFacility;
import com.elrorio.inet.mft.subsystems.audit.SyslogServiceDescriptor;
import com.elrorio.inet.mft.subsystems.gui.operation.ServiceReinstallListener;
import com.elrorio.inet.mft.subsystems.gui.operation.ServiceReinstallTask;
import com.elrorio.util.Assert;

import java.awt.Component;

public class SyslogPanelController implements SettingsListener,
                                            ErrorDismissListener,
                                            ServiceReinstallListener {

    private final LogSettingsPanel2 view;
    private final ErrorNotifier errorNotifier;
    private final ServiceReinstallTask operationController;

    private String domainName;
    /**
     * Current syslog service of the domain, or null when it has none. It is also null after a
     * completed save made while the view was disabled.
     */
    private SyslogServiceDescriptor syslogService;

    public static SyslogPanelController create(Component parent, LogSettingsPanel2 view) {
        return new SyslogPanelController(view, new ErrorNotifier(parent), ServiceReinstallTask.create(parent));
    }

    public SyslogPanelController(LogSettingsPanel2 view, ErrorNotifier errorNotifier, ServiceReinstallTask appServerController) {
        Assert.notNull(view);
        this.view = view;

        Assert.notNull(errorNotifier);
        this.errorNotifier = errorNotifier;

        Assert.notNull(appServerController);
        this.operationController = appServerController;
    }

    public void load(DomainDescriptor domain) {
        // domain must not be null, because its name is read first.
        this.domainName = domain.getName();
        this.findSyslogService(domain);

        this.populateView();

        // Registered after populateView, so the view is already filled when the controller becomes
        // its listener.
        view.setListener(this);
    }

    public void onSave(LogSettingsPanel2 source) {
        try {
            // The host check runs before the enabled state is consulted, so an empty host is
            // rejected in either state.
            validate();

            SyslogServiceDescriptor syslog = buildDescriptor();
            // The stored descriptor goes along as the previous state and may be null. The new one,
            // syslog, is null when the view is disabled.
            operationController.configure(this, domainName, syslogService, syslog);
        } catch (LogSearchConfigException e) {
            // A failed check ends the save: nothing is sent to the task, and the user sees the
            // error dialog instead.
            errorNotifier.showError(this);
        }
    }

    public void onCancel(LogSettingsPanel2 source) {
        populateView();
    }

    public void onDismissed() {

    }

    public void onCompleted(ServiceReinstallTask task) {
        // Rebuilt from the view rather than kept from onSave. A disabled view yields null here, so
        // a later cancel shows syslog as disabled.
        syslogService = buildDescriptor();
    }

    public void onCancelled(ServiceReinstallTask task) {

    }

    private void findSyslogService(DomainDescriptor domain) {
        syslogService = (SyslogServiceDescriptor) domain.findServiceDescriptor(SyslogServiceDescriptor.class);
    }

    private void populateView() {
        if (syslogService != null) {
            view.setEnabled(true);
            view.setHost(syslogService.getHost());
            view.setPort(syslogService.getPort());
            // The stored facility code is mapped back to a SyslogFacility, the reverse of the
            // code() call in buildDescriptor.
            view.setLevel(SyslogFacility.fromCode(syslogService.getFacilityCode()));
            view.setFile(syslogService.getProcessName());
        } else {
            view.setEnabled(false);
            view.setHost("");
            // With no service, the view shows syslog off with defaults: an empty host and file,
            // the standard syslog port 514 and the User facility.
            view.setPort(514);
            view.setLevel(SyslogFacility.User);
            view.setFile("");
        }
    }

    private void validate() throws LogSearchConfigException {
        checkHost();
    }

    private void checkHost() throws LogSearchConfigException {
        // Only an empty host is rejected. The port and file are not checked.
        if (view.getHost().length() == 0) {
            throw new LogSearchConfigException(null);
        }
    }

    private SyslogServiceDescriptor buildDescriptor() {
        if (view.isEnabled()) {
            return new SyslogServiceDescriptor(view.getHost(), view.getPort(), view.getLevel().code(), view.getFile());
        } else {
            return null;
        }
    }
}
