/*
 * Implements every TransferListener callback as an empty method, for use where events must be
 * accepted but ignored.
 */
package com.elrorio;

public class NoOpTransferListener implements TransferListener {
    public static boolean enabled;

    public void onSessionEvent(NamePair e) {
    }

    public void transfer(TransferTask task) {
    }

    public void onErrorEvent(FilePath e) {
    }

    public void onTransferInfo(TransferFileInfo info) {
    }

    public void onWorkerEvent(WorkerEvent event) {
    }
}
