/*
 * Saves an Account into a given domain through the Manager in the Registry. The domain name and
 * the account are both required, null-checked at construction, and passed unchanged to
 * storeAccount when execute runs; the task returns nothing and has no getters.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class StoreAccount extends ManagementTask {

    private final String domainName;
    private final Account account;
    private static final String registryKey = decode(toCharArray(""));

    public StoreAccount(EventContext eventContext, String domainName, Account account)
    {
        super(eventContext);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(account);
        this.account = account;
    }

    @Override
    protected void execute()
        throws Exception
    {
        Manager manager = (Manager)Registry.get(registryKey);
        // Any exception from the Manager propagates out of execute, as its throws clause allows.
        manager.storeAccount(domainName, account);
    }

    private static char[] toCharArray(String s) { char c[] = s.toCharArray(); if (c.length == 1) { int index = 0; char ch = c[index]; ch = (char)(ch ^ (char)0x2d); c[index] = ch; } return c; }
  
    // XORs each character with a five-value rotating key
    private static String decode(char c[]) { int i = c.length;  
            int j = 0;  
          while (i > j) {  
                c[j] = (char)(c[j] ^ (j % 5 == 0 ?127:(j % 5 == 1 ?'>':j % 5 == 2?'\024':j % 5 == 3?'&':'-'))); j++;  
} 
           return new String(c).intern(); }
}
