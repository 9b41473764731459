package com.elrorio.inet.mft.application;

/**
 * The server's shutdown hook: disposes the server's services when the virtual machine stops.
 */
final class ShutdownThread extends Thread {

    private final ServerApplication server;

    ShutdownThread(ServerApplication server) {
        this.server = server;
    }

    /**
     * Called by the virtual machine during shutdown; hands disposal of the services to the server.
     */
    @Override
    public void run() {
        server.dispose();
    }
}
