package com.elrorio.inet.mft.management.client.gui.domain;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.StartDomain;
import com.elrorio.inet.mft.management.StoreDomain;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.task.AbstractTask;

/**
 * Creates a new domain on the server and starts it.
 */
public class DomainStartTask {
    private final EventContext context;
    private final DomainDescriptor descriptor;

    public DomainStartTask(EventContext context, DomainDescriptor descriptor) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public void execute() throws Throwable {
        try {
            // The domain is stored first and then started, in that order, in one modal run.
            new TaskPerformer(Registry.getFrame(), descriptor.getName(), true, new AbstractTask[]{
                    new StoreDomain(context, descriptor), new StartDomain(context, descriptor.getName())}).start();
        } catch (TaskPerformer.ExecutionException e) {
            // Rethrows the task's own error, so callers see its cause. The wrapper itself is
            // thrown only when there is no cause.
            throw e.getCause() != null ? e.getCause() : e;
        }
    }
}
