/*
 * Callback that handlers bound for AccountsEvent implement.
 */
package com.elrorio.inet.mft.management.client.gui.requests;

import com.elrorio.util.event.EventHandler;

public interface AccountsHandler extends EventHandler {
    public void handle(AccountsEvent event);
}
