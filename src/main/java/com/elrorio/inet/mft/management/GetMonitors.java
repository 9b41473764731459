/*
 * Retrieves the directory monitors belonging to one domain from the Manager in the Registry and
 * keeps the array. The domain name is fixed and null-checked at construction, and getMonitors
 * returns null until execute has run.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class GetMonitors extends ManagementTask {

    private final String domainName;
    private DirectoryMonitor monitors[];
    private static final String registryKey = decode(toCharArray(""));

    public GetMonitors(EventContext eventContext, String domainName)
    {
        super(eventContext);
        // A null domain name fails here instead of being passed to the Manager.
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public DirectoryMonitor[] getMonitors()
    {
        return monitors;
    }

    @Override
    protected void execute()
        throws Exception
    {
        Manager manager = (Manager)Registry.get(registryKey);
        // Each run asks the Manager again and overwrites the previous array.
        monitors = manager.getMonitors(domainName);
    }

    private static char[] toCharArray(String s) { char c[] = s.toCharArray(); if (c.length == 1) { int index = 0; char ch = c[index]; ch = (char)(ch ^ (char)0x4d); c[index] = ch; } return c; }
  
    // XORs each character with a five-value rotating key
    private static String decode(char c[]) { int i = c.length;  
        for(int j = 0; i > j; j++) { c[j] = (char)(c[j] ^ (j % 5 == 0 ?87:(j % 5 == 1 ?'\035':j % 5 == 2?'%':j % 5 == 3?'[':'M')));  
}
  
        return new String(c).intern(); }
}
