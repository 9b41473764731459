package com.elrorio.inet.mft.subsystems.authentication.phone.none;

import com.elrorio.util.gui.tools.longtask.LongTaskView;

/**
 * A view that shows the progress of the phone authentication's long tasks.
 */
public interface ProgressSource {

    /**
     * Strategies reach this through the source passed to accepts and authenticate.
     */
    LongTaskView getProgressView();
}
