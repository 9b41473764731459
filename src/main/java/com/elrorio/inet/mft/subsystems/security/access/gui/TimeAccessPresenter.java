/*
 * Connects the time access view to the domain's TimeAccessServiceDescriptor. The constructor finds
 * that descriptor in the domain and passes it to ViewPresenter together with the domain name.
 * initView copies the stored rules and enabled flag into the view, while initDefaultView shows an
 * empty rule list with the checkbox cleared. On apply, newDescriptor rebuilds a descriptor from
 * the view, and createSetRequest wraps the inherited current descriptor and the new one in a
 * ServiceUpdateCommand.
 */
package com.elrorio.inet.mft.subsystems.security.access.gui;

import com.elrorio.inet.mft.TimeAccessServiceDescriptor;
import com.elrorio.inet.mft.management.ManagementTask;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.ServiceUpdateCommand;
import com.elrorio.inet.mft.subsystems.gui.ViewPresenter;
import com.elrorio.inet.mft.subsystems.security.access.TimeAccessRule;
import com.elrorio.util.event.EventContext;

import java.util.Collections;

public class TimeAccessPresenter extends ViewPresenter<TimeAccessServiceDescriptor, TimeAccessView> {

    public TimeAccessPresenter(EventContext ctx, DomainDescriptor domain) {
        super(ctx,
                domain.getName(),
                (TimeAccessServiceDescriptor) domain.findServiceDescriptor(TimeAccessServiceDescriptor.class));
    }

    @Override
    protected void initView(TimeAccessServiceDescriptor descriptor, TimeAccessView view) {
        view.setRules(descriptor.getRules());
        view.setEnabled(descriptor.isEnabled());
    }

    @Override
    protected void initDefaultView(TimeAccessView view) {
        view.setRules(Collections.<TimeAccessRule>emptyList());
        view.setEnabled(false);
    }

    @Override
    protected TimeAccessServiceDescriptor newDescriptor(TimeAccessView view) {
        TimeAccessServiceDescriptor descriptor = new TimeAccessServiceDescriptor();
        descriptor.setEnabled(view.isEnabled());
        descriptor.setRules(view.getRules());
        return descriptor;
    }

    @Override
    protected ManagementTask createSetRequest(TimeAccessServiceDescriptor descriptor) {
        // The command gets both the current descriptor and the replacement, along with a fixed
        // true flag.
        return new ServiceUpdateCommand(context, domainName, currentDescriptor, descriptor, true);
    }

}
