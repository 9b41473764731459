package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.mft.management.GetAccounts;
import com.elrorio.inet.mft.management.client.gui.common.BackgroundTask2;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;

import java.util.Map;

/**
 * Loads the accounts of a domain and their transfer quotas from the server.
 */
final class AccountListTask extends BackgroundTask2 {
    public AccountListTask(EventContext context, String domainName) {
        // The GetAccounts job handed to the base class is read back through job in the getters
        // below.
        super(context, domainName, new GetAccounts(context, domainName));
    }

    /**
     * Runs the job and throws if it failed. The getters are meaningful only after this returns
     * normally.
     */
    public AccountListTask perform() throws Throwable {
        start();
        assertSuccess();
        return this;
    }

    public Account[] getAccounts() {
        return ((GetAccounts) job).getAccounts();
    }

    public Map getAccountMap() {
        return ((GetAccounts) job).getAccountQuotas();
    }
}
