/*
 * Callback contract for five event kinds: session, transfer task, error path, file info and worker
 * events.
 */
package com.elrorio;

import java.util.EventListener;

public interface TransferListener extends EventListener {
 public void onSessionEvent(NamePair event);

 public void transfer(TransferTask event);

 public void onErrorEvent(FilePath event);

 public void onTransferInfo(TransferFileInfo info);

 public void onWorkerEvent(WorkerEvent e);
}
