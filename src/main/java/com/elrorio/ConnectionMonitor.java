/*
 * Watches one TransferWorker from a thread in the worker's own group. While the worker is alive,
 * it wakes up periodically to check the worker's connection, reconnects it if it has dropped, and
 * then fires a notice event carrying the worker's index. Repeated reconnect failures are reported
 * as a TransferException to the group's uncaughtException, so they surface in the same place as
 * worker errors.
 */
package com.elrorio;

public class ConnectionMonitor extends AbortableThread {
 TransferWorker worker = null;
 public static int pollInterval = 60000;
 /**
  * Fixed at construction by integer division, so later changes to the static pollInterval only
  * affect monitors created afterwards.
  */
 private int sleepCycles = pollInterval / AbortableThread.defaultTimeout;

 private static final String[] labels = new String[]{decode(toChars("")), decode(toChars(""))};

 public ConnectionMonitor(TransferWorker worker) {
  super(worker.getThreadGroup(), labels[1] + worker.index);
  this.worker = worker;
 }

 public void run() {
  int loop = AbortableThread.maxAttempts;

  while (worker != null && worker.isAlive()) {
   try {
    checkInterrupted();

    for (int i = 0; i < sleepCycles; i++) {
     sleep(defaultTimeout);
     checkInterrupted();
     if (loop != 0) {
      break;
     }
    }

    int attempts = 1;

    boolean success = false;
    // Retries until isConnected reports true; a successful connect loops back to recheck rather
    // than assuming success, and each exception counts as one attempt.
    while (!success) {
     try {
      success = worker.transfer.isConnected();
      if (!success) {
       worker.transfer.connect();
      }
      continue;
     } catch (Exception e) {
      if (attempts >= worker.maxRetries) {
       TransferException fe = new TransferException(labels[0] + attempts);
       this.getThreadGroup().uncaughtException(this, fe);
       if (loop != 0) {
        attempts++;
       }
      } else {
       attempts++;
      }

      if (loop == 0) {
       continue;
      }
     }
     break;
    }

    worker.reporter.fireNoticeEvent(new WorkerEvent(worker.index));
   } catch (Exception e) {
    if (loop != 0) {
     break;
    }
   }
  }
 }

 public void interrupt() {
  super.interrupt();
 }

 private static char[] toChars(String s) {
  char[] chars = s.toCharArray();
  if (chars.length == 1) {
   chars[0] ^= '~';
  }
  return chars;
 }

 private static String decode(char[] chars) {
  for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
   char aChar = chars[i];
   chars[i] = (char) (aChar ^ (i % 5 == 0 ? '-' : (i % 5 == 1 ? ']' : (i % 5 == 2 ? 'i' : (i % 5 == 3 ? 'o' : '~')))));
  }
  return new String(chars).intern();
 }
}
