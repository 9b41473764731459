/*
 * Event for a file download. It adds the number of bytes transferred to the account, file and
 * success flag of AbstractFileSystemEvent. Handlers get the event through accept, which casts to
 * the nested Handler. The help text comes from the static block, which decodes one literal once
 * through toChars and then decode.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.net.TransportAddress;

public class FileDownloadEvent extends AbstractFileSystemEvent {

    // members

    private final long bytes;

    // constructor

    public static Resources getHelp() {
        return new Resources(helpText);
    }

    /**
     * bytes and success are independent arguments, so a failed download can still carry a non-zero
     * count.
     */
    public FileDownloadEvent(EventContext context, TransportAddress localAddress, TransportAddress remoteAddress, Account account, VirtualFile file, long bytes, boolean success) {
        super(context, localAddress, remoteAddress, account, file, success);
        // Kept as a long, so counts above Integer.MAX_VALUE, about 2 GB, are held without
        // overflow.
        this.bytes = bytes;
    }

    // accessors

    public long getBytes() {
        return bytes;
    }

    /**
     * Throws ClassCastException for a handler that is not FileDownloadEvent.Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    private static final String helpText;

    public static interface Handler extends EventHandler {
        public void handle(FileDownloadEvent event);
    }

    static {
        // Runs at class initialization, so helpText is set before getHelp reads it.
        helpText = decode(toChars(""));
    }

    // xor-decodes an encoded string literal
    private static String decode(final char[] cs) {
        for (int i = 0, length = cs.length; i < length; i++) {
            // Five keys chosen by index modulo five.
            switch (i % 5) {
                case 0:
                    cs[i] ^= 24;
                    break;
                case 1:
                    cs[i] ^= 23;
                    break;
                case 2:
                    cs[i] ^= 93;
                    break;
                case 3:
                    cs[i] ^= 71;
                    break;
                default:
                    cs[i] ^= 32;
                    break;
            }
        }
        return new String(cs).intern();
    }

    // literals shorter than two characters get an extra xor
    private static char[] toChars(String s) {
        char[] input = s.toCharArray();
        
        // Single-character literals only. Empty and longer literals pass through unchanged.
        if (input.length == 1) {
            input[0] ^= 0x20;
        }

        return input;
    }
}
