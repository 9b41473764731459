/*
 * Callback that handlers bound for AccountPasswordEvent implement.
 */
package com.elrorio.inet.mft.management.client.gui.requests;

import com.elrorio.util.event.EventHandler;

public interface AccountPasswordHandler extends EventHandler {
    public void handle(AccountPasswordEvent event);
}
