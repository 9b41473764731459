package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.mft.management.DeleteAccountTask;
import com.elrorio.inet.mft.management.client.gui.common.BackgroundTask2;
import com.elrorio.util.event.EventContext;

/**
 * Deletes an account of a domain on the server.
 */
final class AccountDeleteTask extends BackgroundTask2 {
    public AccountDeleteTask(EventContext context, String domainName, String login) {
        super(context, domainName, new DeleteAccountTask(context, domainName, login));
    }

    public void execute() throws Throwable {
        start();
        assertSuccess();
    }
}
