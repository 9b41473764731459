/*
 * The UI side of a background task: it shows progress, a message and a busy state, and reports a
 * user's cancel request to the listener passed to show().
 */
package com.elrorio.util.gui.background;

public interface BackgroundTaskView
{
    void show(BackgroundTaskView.Listener listener);

    void hide();

    /**
     * BackgroundTask's worker thread polls this until it returns true, before running the task.
     */
    boolean isVisible();

    void setProgress(int value);

    void setMessage(String value);

    void setIndeterminate(boolean value);

    void setCancelling();

    public static interface Listener
    {
        void onCancel(BackgroundTaskView view);
    }
}
