/*
 * Describes a rename or move. The original file goes to AbstractFileSystemEvent as the event's
 * file, while the target is kept in destination and exposed through name, virtual-directory and
 * local-path accessors. Handlers implementing the nested Handler receive the event through accept,
 * which casts the generic handler.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.net.TransportAddress;

import java.io.File;

public class FileRenameEvent extends AbstractFileSystemEvent {
    /**
     * The file after the rename, stored exactly as passed; the inherited file holds the one
     * before, so the two sets of accessors report old and new side by side.
     */
    private final VirtualFile destination;
    private static final String helpKey = decode(toChars(""));

    public static Resources getHelp() {
        return new Resources(helpKey);
    }

    public FileRenameEvent(EventContext context, TransportAddress local, TransportAddress remote, Account account, VirtualFile before, VirtualFile after, boolean isUsernameAnEmail) {
        super(context, local, remote, account, before, isUsernameAnEmail);
        this.destination = after;
    }

    public String getNewName() {
        return destination.getName();
    }

    public String getNewDir() {
        // Applies the inherited parent helper to destination rather than to the original file.
        return parent(destination);
    }

    public VirtualFile getDestination() {
        return destination;
    }

    public String getNewLocalPath() {
        // Applies the inherited localPath helper to destination, and getNewLocalDir builds on its
        // result.
        return localPath(destination);
    }

    public String getNewLocalDir() {
        String localPath = getNewLocalPath();
        // An empty local path short-circuits to an empty string instead of calling File.getParent;
        // for /data/in/a.txt the result is /data/in, while a bare name with no separator makes
        // getParent return null.
        return localPath.length() > 0 ? new File(localPath).getParent() : "";
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(FileRenameEvent event);
    }
    private static char[] toChars(String s) {
        final char[] chars = s.toCharArray();

        // Only single-character input is pre-XORed, here with 85, before decode applies its
        // per-position key.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 85);
        }

        return chars;
    }

    // XORs each character with a key chosen by its position modulo 5
    private static String decode(char[] data) {
        for (int i = 0, len = data.length; i < len; i++) {
            // Keys by i % 5 are 0→36, 1→35, 2→105, 3→63, 4→85; index 6 gives 6 % 5 = 1 and so uses
            // 35.
            data[i] = (char) (data[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 85 : 63 : 105 : 35 : 36));
        }
        return new String(data).intern();
    }
}
