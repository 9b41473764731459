/*
 * Runs one transfer thread that pulls entries from a queue shared with other workers until
 * takeQueued returns null. For each entry it connects on demand, selects the transfer mode,
 * downloads or uploads, optionally copies the remote timestamp to the local file, and fires a
 * TransferTask through the reporter. Failed entries are retried up to maxRetries times, with a
 * disconnect between attempts, and exhausted retries go to the thread group's uncaughtException.
 * As its transfer's listener, it records size and time from upload and download callbacks and
 * forwards progress as FileEntry2 events.
 */
package com.elrorio;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferChangeDirEvent;
import com.elrorio.filetransfer.FileTransferCommandEvent;
import com.elrorio.filetransfer.FileTransferConnectedEvent;
import com.elrorio.filetransfer.FileTransferCreateDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteFileEvent;
import com.elrorio.filetransfer.FileTransferDisconnectedEvent;
import com.elrorio.filetransfer.FileTransferDownloadEvent;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.FileTransferListener;
import com.elrorio.filetransfer.FileTransferProgressEvent;
import com.elrorio.filetransfer.FileTransferRenameFileEvent;
import com.elrorio.filetransfer.FileTransferResponseEvent;
import com.elrorio.filetransfer.FileTransferUploadEvent;
import com.elrorio.filetransfer.SftpTransfer;
import com.elrorio.util.event.AbstractEvent;

import java.io.File;
import java.util.Date;

public class TransferWorker extends AbortableThread implements FileTransferListener {
 ConnectionSettings session = null;
 File localFile = null;
 int index = -1;
 TransferThreadGroup2 queue = null;
 FileTransfer transfer = null;
 int maxRetries;
 private int direction;
 int connectionMode = -1;
 String asciiPattern = null;
 int timestampMode;
 FileTransferClient reporter = null;
 /**
  * Set by the upload and download callbacks and read when the success event is built; these fields
  * are never reset, so an entry whose transfer fires no such callback reports the previous entry's
  * values.
  */
 long bytesTransferred = 0;
 long transferTime = 0;
 private static final String[] labels = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

 public TransferWorker(TransferThreadGroup2 group, int index, int direction, FileTransferClient client, ConnectionSettings session, File basePath) throws FileTransferException {
  super(group, labels[5] + (index + 1));
  queue = group;
  this.index = index;
  this.direction = direction;
  this.session = session;
  localFile = basePath;
  transfer = session.createTransfer();
  // Client settings are mapped across as read here: the resume setting drives passive mode,
  // getMode the connection mode, getTimeout the retry count, getRemoteDirectory the ASCII suffix
  // pattern and getVerbosity the timestamp mode.
  transfer.setPassive(client.getResumeEnabled());
  transfer.addFileTransferListener(this);
  connectionMode = client.getMode();
  maxRetries = client.getTimeout();

  if (client.getRemoteDirectory() != null && client.getRemoteDirectory().trim().length() > 0) {
   asciiPattern = client.getRemoteDirectory();
  }

  timestampMode = client.getVerbosity();
  reporter = client;

  // Toggles the static AbstractEvent.flipped on each construction when maxAttempts is nonzero; the
  // flag is shared across all workers.
  if (AbortableThread.maxAttempts != 0) {
   AbstractEvent.flipped = AbstractEvent.flipped ? false : true;
  }
 }

 public void run() {
  int loop = AbortableThread.maxAttempts;

  try {
   FileEntry3 nextEntry = null;

   if (transfer != null) {
    while ((nextEntry = (FileEntry3) queue.takeQueued()) != null) {
     checkInterrupted();

     String entryPath = nextEntry.getFullPath();
     String remoteItem;
     // Both paths append the entry's full path to a base: the session path on the remote side and
     // the local base directory's string form on the local side.
     remoteItem = PathUtils.normalizePath(session.getPath() + entryPath);
     String localItem = PathUtils.normalizePath(localFile + entryPath);

     int attempts = 1;

     // Stops on success, once attempts exceeds maxRetries, or when this thread is interrupted;
     // with maxRetries 3, an entry gets attempts 1, 2 and 3.
     for (boolean success = false; !success && attempts <= maxRetries && !Thread.currentThread().isInterrupted(); ) {
      try {
       checkInterrupted();
       if (!transfer.isConnected()) {
        transfer.connect();
       }

       modeSelection:
       {
        // A suffix match on the ASCII pattern forces ASCII mode and, when loop is zero, skips the
        // connection-mode switch entirely.
        if (asciiPattern != null && nextEntry.endsWithAny(asciiPattern)) {
         transfer.setAscii();

         if (loop == 0) {
          break modeSelection;
         }
        }
        // Otherwise automatic mode is cleared first; then connection mode 1 selects ASCII, 0
        // selects automatic, and 2 or any other value selects binary.
        transfer.setAuto(false);

        // cases only fall through to the next one when the loop flag is set
        switch (connectionMode) {
         case 1:
          transfer.setAscii();
          if (loop == 0) {
           break modeSelection;
          }
         case 0:
          transfer.setAuto(true);
          if (loop == 0) {
           break modeSelection;
          }
         case 2:
          transfer.setBinary();
          if (loop == 0) {
           break modeSelection;
          }
         default:
          transfer.setBinary();
        }
       }

       checkInterrupted();

       transferStep:
       {
        // 1 = download, 0 = upload
        if (direction == 1) {
         File target = null;

         try {
          target = new File(localItem);
          // Local parent directories are created before downloading; a failure here is only
          // printed, and the download still proceeds.
          target.getParentFile().mkdirs();
         } catch (Exception fe) {
          fe.printStackTrace();
         }

         transfer.setLocalDir(target.getParentFile());
         transfer.download(target.getName(), remoteItem);

         if (loop == 0) {
          break transferStep;
         }
        }

        String remoteDir = PathUtils.normalizePath(session.getPath() + "" + nextEntry.getBase());

        // For SFTP the upload directory is checked and created up front, and the finally block
        // returns to the session path so the next entry starts from the same directory.
        if (transfer instanceof SftpTransfer) {
         try {
          if (!((SftpTransfer) transfer).isValidPath(remoteDir)) {
           reporter.log(index + labels[4] + remoteDir);
           transfer.makeDirRecursive(remoteDir);
          }

          reporter.log(index + labels[3] + PathUtils.normalizePath(session.getPath() + "" + nextEntry.getBase()));

          transfer.setDir(remoteDir);
          File local = new File(localItem);
          transfer.setLocalDir(local.getParentFile());
          transfer.upload(local.getName(), nextEntry.getName());
         } catch (FileTransferException fe) {
          fe.printStackTrace();
          throw fe;
         } finally {
          transfer.setDir(session.getPath());
         }

         if (loop == 0) {
          break transferStep;
         }
        }

        // Other protocols try the directory first and create it only if changing into it fails;
        // the upload sits in finally, so it is attempted even when directory creation throws.
        try {
         transfer.setDir(remoteDir);
        } catch (FileTransferException fe) {
         transfer.makeDirRecursive(remoteDir);
         transfer.setDir(remoteDir);
        } finally {
         File local = new File(localItem);
         transfer.setLocalDir(local.getParentFile());
         transfer.upload(local.getName(), nextEntry.getName());
         transfer.setDir(session.getPath());
        }
       }

       checkInterrupted();
       // Timestamp mode 0 copies the remote file's modification time onto the local file in both
       // directions; a null date leaves the local file unchanged.
       if (timestampMode == 0) {
        Date date = transfer.getFileTimestamp(remoteItem);
        if (date != null) {
         File file = new File(localItem);
         file.setLastModified(date.getTime());
        }
       }
       success = true;

       checkInterrupted();
       if (direction == 1) {
        reporter.fireTransferEvent(new TransferTask(remoteItem, new File(localItem).getAbsolutePath(), direction, index, transfer.getMode(), bytesTransferred, transferTime, transfer));
       }
       if (direction == 0) {
        reporter.fireTransferEvent(new TransferTask(localItem, remoteItem, direction, index, transfer.getMode(), bytesTransferred, transferTime, transfer));
       }
      } catch (FileTransferException fte) {
       // Some failure messages, checked against fixed text, are treated as success: for downloads
       // by a trimmed prefix, and for uploads by a lowercased message containing labels[2].
       if ((direction == 1 && fte.getMessage().trim().startsWith(""))
         || (direction == 0 && fte.getMessage().toLowerCase().indexOf(labels[2]) >= 0)) {
        success = true;
        checkInterrupted();

        if (loop == 0) {
         continue;
        }
       }

       checkInterrupted();

       // The last allowed attempt reports a TransferException naming the attempt count and entry
       // path to the thread group.
       if (attempts >= maxRetries) {
        TransferException e = new TransferException(labels[1] + attempts + labels[0] + entryPath, fte);
        this.getThreadGroup().uncaughtException(this, e);
        if (loop != 0) {
         attempts++;
        }
       } else {
        attempts++;
       }

       try {
        transfer.disconnect();
       } catch (Exception e) {
        // ignore this
       }
      }
      if (loop != 0) {
       break;
      }
     }
     if (loop != 0) {
      break;
     }
    }
   }

   // Reached when the queue is drained; a TransferException from checkInterrupted skips this line
   // and is reported to the group instead.
   interrupted = true;
  } catch (TransferException e) {
   e.printStackTrace();
   this.getThreadGroup().uncaughtException(this, e);
  }

  try {
   // The connection is closed after the loop ends normally or with a TransferException, and any
   // errors from the close are ignored.
   transfer.disconnect();
  } catch (Exception e) {
   // don't care
  }
 }

 @Override
 protected void checkInterrupted() throws TransferException {
  if (interrupted && transfer != null) {
  }
  super.checkInterrupted();
 }

 public void interrupt() {
  super.interrupt();
  try {
   checkInterrupted();
  } catch (TransferException e) {
  }
 }

 public void connected(FileTransferConnectedEvent e) {
 }

 public void disconnected(FileTransferDisconnectedEvent e) {
 }

 public void upload(FileTransferUploadEvent e) {
  bytesTransferred = e.getSize();
  transferTime = e.getTime();
 }

 public void download(FileTransferDownloadEvent e) {
  bytesTransferred = e.getSize();
  transferTime = e.getTime();
 }

 public void progress(FileTransferProgressEvent e) {
  // Mode 1 progress passes the filename first and the absolute path second, while other modes swap
  // those two arguments. When maxAttempts is nonzero, a mode 1 event is fired twice, once in each
  // order.
  if (e.getMode() == 1) {
   FileEntry2 event = new FileEntry2(e.getFilename(), e.getAbsolutePath(), e.getBytes(), e.getTotalBytes(), e.getMode());
   reporter.fireFileEntryEvent(event);

   if (AbortableThread.maxAttempts == 0) {
    return;
   }
  }

  FileEntry2 event = new FileEntry2(e.getAbsolutePath(), e.getFilename(), e.getBytes(), e.getTotalBytes(), e.getMode());
  reporter.fireFileEntryEvent(event);
 }

 public void commandSent(FileTransferCommandEvent fileTransferCommandEvent) {
 }

 public void responseReceived(FileTransferResponseEvent fileTransferResponseEvent) {
 }

 public void deleteDir(FileTransferDeleteDirEvent fileTransferDeleteDirEvent) {
 }

 public void deleteFile(FileTransferDeleteFileEvent fileTransferDeleteFileEvent) {
 }

 public void renameFile(FileTransferRenameFileEvent fileTransferRenameFileEvent) {
 }

 public void createDir(FileTransferCreateDirEvent fileTransferCreateDirEvent) {
 }

 public void changeDir(FileTransferChangeDirEvent fileTransferChangeDirEvent) {
 }

 private static char[] toChars(String s) {
  char[] chars = s.toCharArray();
  if (chars.length == 1) {
   chars[0] ^= '\u001d';
  }
  return chars;
 }

 private static String decode(char[] chars) {
  for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
   char aChar = chars[i];
   chars[i] = (char) (aChar ^ (i % 5 == 0 ? 'k' : (i % 5 == 1 ? '\u001b' : (i % 5 == 2 ? '<' : (i % 5 == 3 ? 'D' : '\u001d')))));
  }
  return new String(chars).intern();
 }
}
