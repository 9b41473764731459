package com.elrorio.util.gui.tools.longtask;

/**
 * Receives the progress of a long task, in percent.
 */
public interface ProgressListener {
    /**
     * Receives whole percent values; the int type drops any fraction.
     */
    void setProgress(int value);
}
