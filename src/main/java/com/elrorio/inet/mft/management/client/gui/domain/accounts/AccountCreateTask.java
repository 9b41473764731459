package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.mft.management.KickUserCommand;
import com.elrorio.inet.mft.management.client.gui.common.BackgroundTask2;
import com.elrorio.util.event.EventContext;

/**
 * Disconnects the sessions of an account on the server, telling the user when asked to.
 */
final class AccountCreateTask extends BackgroundTask2 {
    /**
     * The command is built once per task with the given login and notify flag, and execute runs
     * that same command.
     */
    public AccountCreateTask(EventContext context, String domainName, String login, boolean notify) {
        super(context, domainName, new KickUserCommand(context, domainName, login, notify));
    }

    public void execute() throws Throwable {
        // start() must run before assertSuccess(), which checks the outcome of that run.
        start();
        assertSuccess();
    }
}
