/*
 * Deletes a service, given by its name and ServiceDescriptor, through the Manager stored in the
 * Registry under registryKey. Unlike the other tasks here, both inputs sit in mutable fields with
 * public setters, so a caller may swap them after construction; execute sends whatever values are
 * current when it runs.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class DeleteService extends ManagementTask {

    private String serviceName;
    private ServiceDescriptor serviceDescriptor;
    private static final String registryKey = decode(toCharArray(""));

    public DeleteService(EventContext eventContext, String serviceName, ServiceDescriptor serviceDescriptor)
    {
        super(eventContext);
        // Routing through the setters gives the constructor the same null checks the setters apply
        // later.
        setServiceName(serviceName);
        setServiceDescriptor(serviceDescriptor);
    }

    public String getServiceName()
    {
        return serviceName;
    }

    public void setServiceName(String serviceName)
    {
        // Rejecting null here keeps a null name away from the Manager, since this setter is the
        // only way the field is assigned.
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    public ServiceDescriptor getServiceDescriptor()
    {
        return serviceDescriptor;
    }

    public void setServiceDescriptor(ServiceDescriptor serviceDescriptor)
    {
        Assert.notNull(serviceDescriptor);
        this.serviceDescriptor = serviceDescriptor;
    }

    @Override
    protected void execute()
        throws Exception
    {
        // Looked up on each run rather than cached, so the task uses whichever Manager is
        // registered at the time it executes.
        Manager manager = (Manager)Registry.get(registryKey);
        manager.deleteService(serviceName, serviceDescriptor);
    }

    private static char[] toCharArray(String s) { char c[] = s.toCharArray(); if (c.length == 1) { int index = 0; char ch = c[index]; ch = (char)(ch ^ (char)2); c[index] = ch; } return c; }
  
    // XORs each character with a five-value rotating key
    private static String decode(char c[]) { int i = c.length;  
            int j = 0;  
          while (i > j) {  
                // Rewrites the passed array in place before building the string, so the caller's
                // array holds the XORed characters afterwards.
                c[j] = (char)(c[j] ^ (j % 5 == 0 ?92:(j % 5 == 1 ?'1':j % 5 == 2?'Y':j % 5 == 3?'[':'\002'))); j++;  
} 
           return new String(c).intern(); }
}
