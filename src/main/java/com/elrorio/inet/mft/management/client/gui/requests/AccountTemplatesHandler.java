/*
 * Callback that handlers bound for AccountTemplatesEvent implement.
 */
package com.elrorio.inet.mft.management.client.gui.requests;

import com.elrorio.util.event.EventHandler;

public interface AccountTemplatesHandler extends EventHandler {
    public void handle(AccountTemplatesEvent event);
}
