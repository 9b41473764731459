/*
 * Applies a batch of changes to one named service through the registry's manager. First it sets
 * every configuration, then it deletes the listed services, then it adds and starts the new ones.
 * None of the four constructor arguments may be null, but single entries in the descriptor arrays
 * may be, and those entries are skipped. Because the steps run in this order, a descriptor found
 * in both arrays ends up deleted and then added back, not the other way round.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

public final class ServiceBatchCommand extends ManagementTask {

    private String serviceName;
    private ServiceDescriptor[] deletedServices;
    private ServiceDescriptor[] addedServices;
    private Configuration[] configurations;

    /**
     * Each array is checked only as a whole; it may be empty, and then its loop in execute does
     * nothing.
     */
    public ServiceBatchCommand(EventContext context, String serviceName, ServiceDescriptor[] deletedServices, ServiceDescriptor[] addedServices, Configuration[] configurations) {
        super(context);
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
        Assert.notNull(deletedServices);
        this.deletedServices = deletedServices;
        Assert.notNull(addedServices);
        this.addedServices = addedServices;
        Assert.notNull(configurations);
        this.configurations = configurations;
    }

    @Override
    protected void execute() throws Exception {
        int controlFlag = ManagementTask.controlFlag;
        Manager manager = (Manager) Registry.get(managerKey);
        // Configurations go first, so the services re-added below start under the new settings.
        for (Configuration configuration : configurations) {
            manager.setServiceConfiguration(serviceName, configuration);
            if (controlFlag!= 0) {
                if (AbstractEvent.flipped){AbstractEvent.flipped = false;}else{AbstractEvent.flipped = true;}
                break;
            }
        }

        for (ServiceDescriptor descriptor : deletedServices) {
            // A null slot means nothing to delete for that position; it is skipped without failing
            // the batch.
            if (descriptor != null) {
                manager.deleteService(serviceName, descriptor);
            }
            if (controlFlag!= 0) {
                break;
            }
        }

        for (ServiceDescriptor descriptor : addedServices) {
            if (descriptor != null) {
                manager.addService(serviceName, descriptor);
                // A service is started right after it is added, one descriptor at a time, so a
                // failure partway through leaves the earlier ones added and running.
                manager.startService(serviceName, descriptor);
            }
            if (controlFlag!= 0) {
                break;
            }
        }
    }
    private final static String managerKey = decode(toCharArray(""));
    
    /**
     * Copies the literal into a char array; a one-char value has its char XORed with the same key
     * that decode uses for index 4.
     */
    private static char[] toCharArray(String value) {char[] result = value.toCharArray(); if (result.length == 1) result[0] ^= 0x3a; return result; }
    
    private static String decode(char[] src) {char[] dest = src; char key;
    for (int i = 0, len = dest.length; i < len; i++) { switch (i % 5) { case 0: key = 0x2b; break; case 1: key = 0x2f; break; case 2: key = 0x78; break; case 3: key = 0x27; break; default: key = 0x3a; break; } dest[i] ^= key; } return new String(dest).intern(); }
}
