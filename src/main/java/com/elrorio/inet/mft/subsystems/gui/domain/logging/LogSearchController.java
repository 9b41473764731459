/*
 * Contract for a controller that resets, runs a LogSearch, and closes.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.inet.mft.LogSearch;

public interface LogSearchController {

    void reset();

    void search(LogSearch search);

    void close();
}
