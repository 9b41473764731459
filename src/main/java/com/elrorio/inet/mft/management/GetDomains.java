/*
 * Lists the domains known to the Manager in the Registry as DomainDescriptor objects and stores
 * them. getDomains returns null before execute has run and the latest fetched array afterwards.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.event.EventContext;

public final class GetDomains extends ManagementTask {

    /**
     * Holds the reference the Manager returned, without making a copy.
     */
    private DomainDescriptor domains[];
    private static final String registryKey = decode(toCharArray(""));

    public GetDomains(EventContext eventContext)
    {
        super(eventContext);
    }

    public DomainDescriptor[] getDomains()
    {
        return domains;
    }

    @Override
    protected void execute()
        throws Exception
    {
        Manager manager = (Manager)Registry.get(registryKey);
        // StartAllDomains and StopAllDomains make this same Manager call and then walk each
        // returned descriptor by its name.
        domains = manager.getDomains();
    }

    private static char[] toCharArray(String s) { char c[] = s.toCharArray(); if (c.length == 1) { int index = 0; char ch = c[index]; ch = (char)(ch ^ (char)0x6b); c[index] = ch; } return c; }
  
    // XORs each character with a five-value rotating key
    private static String decode(char c[]) { int i = c.length;  
        for(int j = 0; i > j; j++) { c[j] = (char)(c[j] ^ (j % 5 == 0 ?81:(j % 5 == 1 ?'\002':j % 5 == 2?'\027':j % 5 == 3?'\017':'k')));  
}
  
        return new String(c).intern(); }
}
