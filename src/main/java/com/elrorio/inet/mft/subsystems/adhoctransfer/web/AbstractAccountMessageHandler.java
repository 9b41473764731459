/*
 * Base for ad hoc transfer message handlers. It holds the required AdHocTransferService for
 * subclasses and builds a ViewHelper for each message from that message's request context and the
 * account of its session.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.OperationContextHolder;
import com.elrorio.inet.mft.subsystems.adhoctransfer.AdHocTransferService;
import com.elrorio.inet.mft.transport.web.accounts.AccountMessageHandler;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.util.Assert;

/**
 * AbstractAccountMessageHandler serves as the base class for AdHocTransfer message handlers
 */
abstract class AbstractAccountMessageHandler extends AccountMessageHandler {
    protected final AdHocTransferService service;

    protected AbstractAccountMessageHandler(AdHocTransferService service) {
        Assert.notNull(service);
        this.service = service;
    }

    protected ViewHelper createViewHelper(AdHocTransferMessage message) {
        // The operation context stored for the message's connection is cast to SessionContext, and
        // its account is the one the helper works for.
        SessionContext sessionContext = (SessionContext) OperationContextHolder.OPERATION_CONTEXT.get(message.getConnection());
        return new ViewHelper(message.getRequestContext(), sessionContext.account);
    }
}
