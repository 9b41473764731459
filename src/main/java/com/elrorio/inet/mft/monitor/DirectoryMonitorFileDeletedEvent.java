/*
 * An event for a DirectoryMonitor that also carries a File, which must not be null. The event
 * reports the file's name and absolute path. accept casts the handler to the nested Handler and
 * hands the event over. getHelp wraps a resource name computed once when the class loads.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.io.File;

public class DirectoryMonitorFileDeletedEvent extends AbstractDirectoryMonitorEvent {

    private static final String helpResource;

    static {
        helpResource = decode(toXorChars(""));
    }

    public static Resources getHelp() {
        return new Resources(helpResource);
    }

    /**
     * Final and checked non-null, so the file is fixed for the event's lifetime and both getters
     * can rely on it.
     */
    private final File file;

    public DirectoryMonitorFileDeletedEvent(EventContext eventContext, DirectoryMonitor directoryMonitor, File file) {
        super(eventContext, directoryMonitor);
        Assert.notNull(file);
        this.file = file;
    }

    /**
     * Returns just the final path element; tmp/old.log gives old.log.
     */
    public String getName() {
        return file.getName();
    }

    /**
     * As with any java.io.File, a relative path is resolved against the current working directory
     * to form the absolute one.
     */
    public String getFile() {
        return file.getAbsolutePath();
    }

    /**
     * ClassCastException results if the handler does not implement this event's Handler.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    /**
     * Only a single-character input is changed, by an XOR with 0x74.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        int len = chars.length;
        if (len == 1) {
            chars[0] ^= 0x74;
        }
        return chars;
    }

    /**
     * The mask cycles through five values by index mod 5, for example 0x77 at index 3, and the
     * result is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; len > i; i++) {
            char c = chars[i];
            int mask;

            switch (i % 5) {
                case 0:
                    mask = 0x54;
                    break;
                case 1:
                    mask = 0xc;
                    break;
                case 2:
                    mask = 0x35;
                    break;
                case 3:
                    mask = 0x77;
                    break;
                default:
                    mask = 0x74;
                    break;
            }

            chars[i] = (char) (c ^ mask);
        }

        return new String(chars).intern();
    }

    /**
     * The only handler type this event dispatches to, through the cast in accept.
     */
    public interface Handler extends EventHandler {

        public void handle(DirectoryMonitorFileDeletedEvent event);
    }

}
