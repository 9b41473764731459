package com.elrorio.inet.mft.application;

/**
 * Runs on the event thread once the management GUI is up: connects to the server the startup
 * settings name.
 */
final class GuiStartupTask implements Runnable {

    /**
     * Set once here; run reads it on the event thread.
     */
    private final GuiClientApplication application;

    GuiStartupTask(GuiClientApplication application) {
        this.application = application;
    }

    public void run() {
        // The controller field is read when the task runs, so it must be set before this task is
        // queued.
        application.startupConnectController.connect();
    }
}
