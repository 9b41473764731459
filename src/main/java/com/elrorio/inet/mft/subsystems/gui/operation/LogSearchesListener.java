/*
 * Callbacks a LogSearchesTask uses to return the loaded LogSearch list or report cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.LogSearch;

import java.util.List;

public interface LogSearchesListener {

    public void onLogSearchesLoaded(LogSearchesTask task,
    List<LogSearch> logSearches);

    public void onLogSearchesCancelled(LogSearchesTask task);

}
