/*
 * Search-list actions implemented by LogSearchController2; each takes a LogSearch, except rename,
 * which takes a name.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.inet.mft.LogSearch;

public interface SearchActions {

    void refresh();

    void edit(LogSearch search);

    void remove(LogSearch search);

    void rename(String searchName);

    void show(LogSearch search);

}
