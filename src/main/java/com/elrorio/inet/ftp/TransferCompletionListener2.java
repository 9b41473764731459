package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.DataTransferMode;
import com.elrorio.inet.ftp.reply.TransferProgressListener;
import com.elrorio.inet.ftp.reply.TransferAbortException;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.Assert;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 File transfer completion listener.
 <p>
 This listener is used to perform the create operation on a file once its
 data transfer is completed.
 */
public class TransferCompletionListener2 extends FtpCommandBase implements TransferProgressListener {

    private SessionContext transferFile;
    private final ConnectionContext session;
    private final VirtualFile fileEntry;
    private final FtpTransferTask transferTask;
    private final boolean sendMessage;
    private final Logger logger;

    /**
     Constructs a transfer completion listener.
     @param fs file system to operate on.
     @param file file of interest, in the file system.
     @param session session which issued the transfer request.
     @param entry newly created file's file system data.
     @param task transfer task being performed.
     @param sendMessage send completion message.
     */

    public TransferCompletionListener2(VirtualFileStore fs, SessionContext file, ConnectionContext session, VirtualFile entry, FtpTransferTask task, boolean sendMessage) {
        super(fs);
        Assert.notNull(file);
        this.transferFile = file;
        Assert.notNull(session);
        this.session = session;
        Assert.notNull(entry);
        this.fileEntry = entry;
        Assert.notNull(task);
        this.transferTask = task;
        this.sendMessage = sendMessage;
        this.logger = Logger.getLogger(strings[2]);
    }

    /**
     Updates the session limit with the total transferred byte count.
     @param file transfer job.
     @param count transfered byte count.
     @param total total bytes transfered.
     @throws TransferAbortException when transfer is aborted.
     */
    public void dataTransferred(DataTransferMode file, long count, long total) throws TransferAbortException {
        try {
            vfsRoot.setSessionLimit(transferFile, total);
        } catch (Exception ex) {
            throw new TransferAbortException();
        }
    }

    /**
     Reports the transfer's outcome to the session and updates the file store.
     @param file transfer job.
     @param count transfered byte count.
     @param t error which ended the transfer, or null.
     */

    public void transferCompleted(DataTransferMode file, long count, Throwable t) {
        int code;

        // Transfer canceled (doesn't matter why)
        if (transferTask.isCanceled()) {
            code = 426;
            reportError(session, code);
            session.removeAttribute(strings[0]);
            vfsRoot.setPermissions(transferFile, fileEntry, count);
            // Error encountered (ignore canceled error status)
        } else if (t != null) {
            logger.log(Level.WARNING, strings[1], t);
            code = (t instanceof TransferAbortException) ? 552 : 451;
            reportError(session, code);
            session.removeAttribute(strings[0]);
            vfsRoot.setPermissions(transferFile, fileEntry, count);
            // Transfer completed
        } else {
            code = transferTask.isFinished() ? 226 : 250;
            if (sendMessage)
                sendReply(session, code, fileEntry.getPath());
            else
                reportError(session, code);
            if (transferTask.isFinished()) {
                session.removeAttribute(strings[0]);
            }
            vfsRoot.setCreated(transferFile, fileEntry, count);
        }
    }

    private static final String[] strings;

    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x3b;
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 59;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        String[] strs = new String[3];
        strs[0] = decodeString(decodeChars(""));
        strs[1] = decodeString(decodeChars(""));
        strs[2] = decodeString(decodeChars(""));
        strings = strs;
    }
}
