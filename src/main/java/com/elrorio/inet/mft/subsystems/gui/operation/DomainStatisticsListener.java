/*
 * Callbacks a DomainStatisticsTask uses to hand back loaded statistics or report a cancelled load.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.DomainStatistics;

public interface DomainStatisticsListener {

    public void onStatisticsLoaded(DomainStatisticsTask task,
    DomainStatistics statistics);

    public void onStatisticsCancelled(DomainStatisticsTask task);

}
