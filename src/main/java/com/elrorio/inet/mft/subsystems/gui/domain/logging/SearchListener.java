/*
 * Callback that LogSearchPanel invokes through notifySearch each time its search button is
 * pressed.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

public interface SearchListener {

    void onSearch();
}
