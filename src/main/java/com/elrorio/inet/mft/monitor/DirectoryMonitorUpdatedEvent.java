/*
 * Represents notice that a directory monitor was updated, passing the event context and monitor up
 * to AbstractDirectoryMonitorEvent. Delivery uses double dispatch: the event framework calls
 * accept with a handler, which is cast to the nested Handler interface and given this event. The
 * help key is unmasked once at class load by toChars then decode, and getHelp wraps it in a new
 * Resources object on every call.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * DirectoryMonitorUpdatedEvent event.
 */
public final class DirectoryMonitorUpdatedEvent extends AbstractDirectoryMonitorEvent
{

    private final static String helpKey = decode(toChars(""));

    public static Resources getHelp()
    {
        return new Resources(helpKey);
    }

    public DirectoryMonitorUpdatedEvent(EventContext context, DirectoryMonitor monitor)
    {
        super(context, monitor);
    }

    /**
     * The cast throws ClassCastException when the supplied handler does not implement this event's
     * Handler interface, so only handlers registered for this event type may be passed here.
     */
    @Override
    protected void accept(EventHandler eventHandler)
    {
        ((Handler)eventHandler).handle(this);
    }

    // Prepares a masked string for decode; a single character gets an extra mask.
    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x13;
        }
        return chars;
    }

    // Unmasks the characters with a repeating five-value key.
    private static String decode(char[] chars)
    {
        // Each character is XORed with a key chosen by its position modulo 5, so positions 2 and 7
        // share key 91; because XOR undoes itself, applying the same keys again restores the
        // input.
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 19;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        // Interning makes equal results share one String instance across the class.
        return new String(chars).intern();
    }

    //////////////////////////////////
    // Definition
    //////////////////////////////////

    public interface Handler extends EventHandler
    {

        /**
         * Implemented by listeners that want this event; accept calls it with the event itself.
         */
        void handle(DirectoryMonitorUpdatedEvent event);

    }

}
