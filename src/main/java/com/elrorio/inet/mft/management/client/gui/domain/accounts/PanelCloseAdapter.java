package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Closes the account details dialog, as its closing button does, when its window is closed; it also keeps the titles that the
 * account panels register under their names.
 */
class PanelCloseAdapter extends WindowAdapter {
    /**
     * Shared by all instances and safe for concurrent register calls; a null name or title throws,
     * and registering a name again replaces its title.
     */
    private static final Map<String, String> titles = new ConcurrentHashMap<String, String>();

    final AccountDetailsDialog owner;

    PanelCloseAdapter(AccountDetailsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.notifyAccepted();
    }

    static void register(String name, String title) {
        titles.put(name, title);
    }
}
