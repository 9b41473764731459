/*
 * Starts every domain the Manager reports, one at a time, in the order getDomains returns them. It
 * needs nothing beyond the event context.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.event.EventContext;

public final class StartAllDomains extends ManagementTask {

    private static final String registryKey = decode(toCharArray(""));

    public StartAllDomains(EventContext eventContext)
    {
        super(eventContext);
    }

    @Override
    protected void execute()
        throws Exception
    {
        Manager manager = (Manager)Registry.get(registryKey);
        DomainDescriptor domains[] = manager.getDomains();
        DomainDescriptor allDomains[] = domains;
        // The length is read once, so the loop covers exactly the domains present when getDomains
        // was called.
        int i = allDomains.length;
        for(int j = 0; j < i; j++)
        {
            DomainDescriptor domain = allDomains[j];
            // There is no catch, so if starting one domain throws, the loop stops and later
            // domains stay unstarted; an empty array starts nothing.
            manager.startDomain(domain.getName());
        }

    }

    private static char[] toCharArray(String s) { char c[] = s.toCharArray(); if (c.length == 1) { int index = 0; char ch = c[index]; ch = (char)(ch ^ (char)0x41); c[index] = ch; } return c; }
  
    // XORs each character with a five-value rotating key
    private static String decode(char c[]) { int i = c.length;  
        for(int j = 0; i > j; j++) { c[j] = (char)(c[j] ^ (j % 5 == 0 ?17:(j % 5 == 1 ?'\002':j % 5 == 2?'J':j % 5 == 3?'\035':'A')));  
}
  
        return new String(c).intern(); }
}
