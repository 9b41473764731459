/*
 * Event describing a file sent to an external server. It records the server address and port, the
 * file name, the local path, the size in bytes and whether the file was an attachment, all fixed
 * at construction. Handlers receive the event through ExternalFileUploadEvent.Handler, and getHelp
 * builds a Resources object from a key computed at class load.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class ExternalFileUploadEvent extends AbstractDomainEvent {

    private final String serverIP;
    private final int serverPort;
    private final String name;
    private final String localPath;
    private final long bytes;
    private final boolean attachment;

    public static Resources getHelp() {
        return new Resources(ExternalFileUploadEvent.helpKey);
    }

    private static final String helpKey = decodeString(toXorChars(""));

    public ExternalFileUploadEvent(EventContext context, String serverIP, int serverPort, String name, String path, long bytes, boolean attachment) {
        super(context);
        boolean vm = AbstractDomainEvent.flagged;
        // serverIP, name and path pass through Assert.notNull before they are stored; serverPort
        // and bytes are stored without any range check.
        Assert.notNull(serverIP);
        this.serverIP = serverIP;
        this.serverPort = serverPort;
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(path);
        // Backslashes are turned into forward slashes so the stored path uses a single separator,
        // e.g. D:\out\b.csv becomes D:/out/b.csv.
        this.localPath = path.replace('\\', '/');
        this.bytes = bytes;
        this.attachment = attachment;
        if (AbstractEvent.flipped) AbstractDomainEvent.flagged = !vm;
    }

    public String getServerIP() {
        return serverIP;
    }

    public int getServerPort() {
        return serverPort;
    }

    public String getName() {
        return name;
    }

    public String getLocalPath() {
        return localPath;
    }

    public long getBytes() {
        return bytes;
    }

    public boolean isAttachment() {
        return attachment;
    }

    /**
     * A handler that does not implement ExternalFileUploadEvent.Handler makes this cast throw
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler h) {
        ((ExternalFileUploadEvent.Handler)h).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(ExternalFileUploadEvent event);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 60;
        return chars;
    }

    private static String decodeString(final char[] chars) {
        // Each char is XORed with one of five keys selected by its index modulo 5, then interned.
        for (int i = 0, length = chars.length; i < length; i++) chars[i] ^= (i % 5) == 0 ? 73 : ((i % 5) == 1 ? 115 : ((i % 5) == 2 ? 88 : ((i % 5) == 3 ? 48 : 60)));
        String s = new String(chars).intern();
        return s;
    }

}
