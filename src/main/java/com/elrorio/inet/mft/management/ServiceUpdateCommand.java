/*
 * Replaces one service definition with another through the registry's manager. The old descriptor
 * is removed first, then the new one is added, and the new one is started only if startAfterUpdate
 * was requested. Either descriptor may be null: with no old descriptor the update is a plain add,
 * and with no new descriptor it is a plain removal, and nothing is started.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class ServiceUpdateCommand extends ManagementTask {

    private String serviceName;
    private ServiceDescriptor oldDescriptor;
    private ServiceDescriptor newDescriptor;
    private boolean startAfterUpdate;

    /**
     * Goes through the setters, so the service name gets the same null check here as on later
     * changes; the descriptors may be null.
     */
    public ServiceUpdateCommand(EventContext context, String serviceName, ServiceDescriptor oldDescriptor, ServiceDescriptor newDescriptor, boolean startAfterUpdate) {
        super(context);
        setServiceName(serviceName);
        setOldDescriptor(oldDescriptor);
        setNewDescriptor(newDescriptor);
        this.startAfterUpdate = startAfterUpdate;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    public ServiceDescriptor getOldDescriptor() {
        return oldDescriptor;
    }

    public void setOldDescriptor(ServiceDescriptor oldDescriptor) {
        this.oldDescriptor = oldDescriptor;
    }

    public ServiceDescriptor getNewDescriptor() {
        return newDescriptor;
    }

    public void setNewDescriptor(ServiceDescriptor newDescriptor) {
        this.newDescriptor = newDescriptor;
    }

    /**
     * Example: old=A, new=B, startAfterUpdate=true gives delete(A), add(B), start(B). With
     * new=null it gives only delete(A), even when the flag is set.
     */
    @Override
    protected void execute() throws Exception {
        Manager manager = (Manager) Registry.get(managerKey);
        if (oldDescriptor != null) {
            manager.deleteService(serviceName, oldDescriptor);
        }
        if (newDescriptor != null) {
            manager.addService(serviceName, newDescriptor);
        }
        if (startAfterUpdate && newDescriptor != null) {
            manager.startService(serviceName, newDescriptor);
        }
    }
    private final static String managerKey = decode(toCharArray(""));
    
    private static char[] toCharArray(String value) {char[] result = value.toCharArray(); if (result.length == 1) result[0] ^= 0x16; return result; }
    
    private static String decode(char[] src) {char[] dest = src; char key;
    for (int i = 0, len = dest.length; i < len; i++) { switch (i % 5) { case 0: key = 0x3c; break; case 1: key = 0x1a; break; case 2: key = 0x60; break; case 3: key = 0x5d; break; default: key = 0x16; break; } dest[i] ^= key; } return new String(dest).intern(); }
}
