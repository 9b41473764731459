/*
 * Fetches the accounts of one domain together with that domain's quota map from the Manager in the
 * Registry, and keeps both for the caller to read after execution. Until execute has completed,
 * both getters return null.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.Map;

public final class GetAccounts extends ManagementTask {

    private final String domainName;
    private Account accounts[];
    /**
     * Raw Map as returned by the Manager; its key and value types are not fixed by this class.
     */
    private Map accountQuotas;
    private static final String registryKey = decode(toCharArray(""));

    public GetAccounts(EventContext eventContext, String domainName)
    {
        super(eventContext);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public Account[] getAccounts()
    {
        return accounts;
    }

    public Map getAccountQuotas()
    {
        return accountQuotas;
    }

    @Override
    protected void execute()
        throws Exception
    {
        Manager manager = (Manager)Registry.get(registryKey);
        // Accounts and quotas come from two separate Manager calls, so if the second throws,
        // accounts is already set while accountQuotas keeps its earlier value.
        accounts = manager.getAccounts(domainName);
        accountQuotas = manager.getAccountQuotas(domainName);
    }

    private static char[] toCharArray(String s) { char c[] = s.toCharArray(); if (c.length == 1) { int index = 0; char ch = c[index]; ch = (char)(ch ^ (char)0x74); c[index] = ch; } return c; }
  
    // XORs each character with a five-value rotating key
    private static String decode(char c[]) { int i = c.length;  
            int j = 0;  
          while (i > j) {  
                c[j] = (char)(c[j] ^ (j % 5 == 0 ?54:(j % 5 == 1 ?'@':j % 5 == 2?'`':j % 5 == 3?']':'t'))); j++;  
} 
           return new String(c).intern(); }

}
