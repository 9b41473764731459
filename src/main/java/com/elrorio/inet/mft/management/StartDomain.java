/*
 * Starts a single domain by name through the Manager in the Registry. The name is null-checked at
 * construction and execute only forwards it, so an unknown name is left to the Manager to handle.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class StartDomain extends ManagementTask {

    private final String domainName;
    private static final String registryKey = decode(toCharArray(""));

    public StartDomain(EventContext eventContext, String domainName)
    {
        super(eventContext);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    @Override
    protected void execute()
        throws Exception
    {
        Manager manager = (Manager)Registry.get(registryKey);
        // StartAllDomains makes this same call for each domain name the Manager lists.
        manager.startDomain(domainName);
    }

  private static char[] toCharArray(String s) { char c[] = s.toCharArray(); if (c.length == 1) { int index = 0; char ch = c[index]; ch = (char)(ch ^ (char)0x30); c[index] = ch; } return c; }
  
  // XORs each character with a five-value rotating key
  private static String decode(char c[]) { int i = c.length;  
        int j = 0;  
        while (i > j) {  
            c[j] = (char)(c[j] ^ (j % 5 == 0 ?119:(j % 5 == 1 ?'<':j % 5 == 2?'|':j % 5 == 3?'m':'0'))); j++;  
}
  
        return new String(c).intern(); }
}
