package com.elrorio.inet.mft.management.client.gui.events;

import com.elrorio.util.event.EventHandler;

/**
 * Takes the account templates of a domain when they change.
 */
public interface AccountTemplateEventHandler extends EventHandler {
    /**
     * Called once per dispatch; the templates array is shared with the event.
     */
    void onAccountTemplatesChanged(AccountTemplateEvent event);
}
