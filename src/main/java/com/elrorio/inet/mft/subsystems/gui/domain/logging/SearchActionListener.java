/*
 * Forwards the search button's action event to LogSearchPanel.notifySearch, which calls the
 * registered SearchListener, so setListener must have run before the first click.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SearchActionListener implements ActionListener {

    private final LogSearchPanel logSearchPanel;

    SearchActionListener(LogSearchPanel logSearchPanel) {
        this.logSearchPanel = logSearchPanel;
    }

    public void actionPerformed(ActionEvent actionevent) {
        logSearchPanel.notifySearch();
    }
}
