/*
 * Wraps a request to disconnect one user from a domain as a management task that runs against the
 * manager service. The constructor rejects a null domain or user name, and execute passes both,
 * with the notify flag, to the registry's manager.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class KickUserCommand extends ManagementTask {

    private final String domain;
    private final String userName;
    private final boolean notify;

    /**
     * Domain and user name are checked before they are stored, so execute never forwards a null
     * for either.
     */
    public KickUserCommand(EventContext context, String domain, String userName, boolean notify) {
        super(context);
        Assert.notNull(domain);
        this.domain = domain;
        Assert.notNull(userName);
        this.userName = userName;
        this.notify = notify;
    }

    @Override
    protected void execute() throws Exception {
        ((Manager) Registry.get(managerKey)).kickUser(domain, userName, notify);
    }
    /**
     * Resolved once, at class load, from the literal through the two helpers below.
     */
    private final static String managerKey = decode(toCharArray(""));
    
    private static char[] toCharArray(String value) {char[] result = value.toCharArray(); if (result.length == 1) result[0] ^= 0x7e; return result; }
    
    /**
     * XORs each char in place with a key picked by its index modulo 5, then interns the resulting
     * string.
     */
    private static String decode(char[] src) {char[] dest = src; char key;
    for (int i = 0, len = dest.length; i < len; i++) { switch (i % 5) { case 0: key = 0x4f; break; case 1: key = 0x4a; break; case 2: key = 0x63; break; case 3: key = 0x56; break; default: key = 0x7e; break; } dest[i] ^= key; } return new String(dest).intern(); }
}
