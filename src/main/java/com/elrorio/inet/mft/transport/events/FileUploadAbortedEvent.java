/*
 * Represents an upload that was aborted, carrying addresses, account, file and email flag through
 * AbstractFileSystemEvent unchanged. The event framework calls accept with a generic handler,
 * which is cast to the nested Handler so handle receives this concrete type; a handler not
 * implementing it throws ClassCastException.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.net.TransportAddress;

public class FileUploadAbortedEvent extends AbstractFileSystemEvent {
    /**
     * Computed once at class load through toChars and decode; getHelp returns a new Resources
     * around it each time.
     */
    private static final String helpKey = decode(toChars(""));

    public static Resources getHelp() {
        return new Resources(helpKey);
    }

    public FileUploadAbortedEvent(EventContext context, TransportAddress local, TransportAddress remote, Account account, VirtualFile file, boolean isUsernameAnEmail) {
        super(context, local, remote, account, file, isUsernameAnEmail);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(FileUploadAbortedEvent event);
    }
    private static char[] toChars(String s) {
        final char[] chars = s.toCharArray();

        // Only a one-character input is XORed here with 104, before decode XORs index 0 again with
        // 40.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 104);
        }

        return chars;
    }

    // XORs each character with a key chosen by its position modulo 5
    private static String decode(char[] data) {
        for (int i = 0, len = data.length; i < len; i++) {
            // Keys by i % 5 are 0→40, 1→114, 2→35, 3→32, 4→104; index 8 gives 8 % 5 = 3 and so
            // uses 32.
            data[i] = (char) (data[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 104 : 32 : 35 : 114 : 40));
        }
        // Interning makes equal results share one pooled String instance.
        return new String(data).intern();
    }
}
