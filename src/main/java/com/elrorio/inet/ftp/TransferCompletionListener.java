/*
 * Reports a data transfer's outcome as a reply code on one session and clears that session's
 * transfer attribute when the transfer ends. Cancellation gives 426 and a failure cause gives 451.
 * Otherwise the reply is 226 when the transfer is finished, or 250 when it is not. In the 250 case
 * the attribute is kept.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.DataTransferMode;
import com.elrorio.inet.ftp.reply.TransferProgressListener;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.Assert;

public class TransferCompletionListener extends FtpCommandBase implements TransferProgressListener {
    private final ConnectionContext session;
    private final FtpTransferTask transfer;
    /**
     * Key of the session attribute that this listener removes.
     */
    private static final String TRANSFER_ATTRIBUTE = xorDecode(toXorChars(""));

    public TransferCompletionListener(VirtualFileStore store, ConnectionContext session, FtpTransferTask transfer) {
        super(store);

        // Session and transfer are both required; either being null stops construction.
        Assert.notNull(session);
        this.session = session;
        Assert.notNull(transfer);
        this.transfer = transfer;
    }

    /**
     * Progress updates are ignored, so only completion produces a reply.
     */
    public void dataTransferred(DataTransferMode event, long bytes, long rate) {
    }

    public void transferCompleted(DataTransferMode event, long bytes, Throwable cause) {
        // Cancellation is checked first, so a cancelled transfer that also has a cause reports
        // 426, not 451.
        if (this.transfer.isCanceled()) {
            this.reportError(this.session, 426);
            this.session.removeAttribute(TRANSFER_ATTRIBUTE);
        } else if (cause != null) {
            this.reportError(this.session, 451);
            this.session.removeAttribute(TRANSFER_ATTRIBUTE);
        } else {
            boolean finished = this.transfer.isFinished();
            // For example, a transfer that is not yet finished reports 250.
            int code = finished ? 226 : 250;
            this.reportError(this.session, code);
            // Only a finished transfer clears the attribute; after a 250 reply it stays set.
            if (this.transfer.isFinished()) {
                this.session.removeAttribute(TRANSFER_ATTRIBUTE);
            }

        }
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // A single-char input is XORed with 68 first.
            chars[0] = (char)(chars[0] ^ 68);
        }

        return chars;
    }

    // Reverses the XOR obfuscation of a string constant
    private static String xorDecode(char[] chars) {
        char[] chars1 = chars;
        int decode = chars.length;

        for(int decode1 = 0; decode > decode1 ? true : false; ++decode1) {
            // Key is chosen by index % 5, so index 0 uses 127.
            chars1[decode1] = (char)(chars1[decode1] ^ ((decode1 % 5) == 0 ? 127 : ((decode1 % 5) == 1 ? 69 : ((decode1 % 5) == 2 ? 105 : ((decode1 % 5) == 3 ? 83 : 68)))));
        }

        return (new String(chars1)).intern();
    }
}
