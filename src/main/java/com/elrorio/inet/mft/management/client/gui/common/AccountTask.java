package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.inet.mft.management.StoreAccount;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;

/**
 * Stores a new or changed account of a domain on the server.
 */
public final class AccountTask extends BackgroundTask2 {
    /**
     * The domain name doubles as the dialog title; the three-argument constructor makes the dialog
     * modal.
     */
    public AccountTask(EventContext context, String domainName, Account account) {
        super(context, domainName, new StoreAccount(context, domainName, account));
    }

    /**
     * Rethrows what StoreAccount failed with, so the caller sees the failure.
     */
    public void perform() throws Throwable {
        start();
        assertSuccess();
    }
}
