/*
 * Announces that a reverse proxy resource was updated, carrying its descriptor together with the
 * host and port it uses. The descriptor must be non-null, while host and port are stored without
 * checks. Delivery uses double dispatch: accept casts the supplied handler to the nested Handler
 * interface and calls handle with this event. getHelp wraps a help key unmasked once at class load
 * by toChars then decode.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 * ReverseProxyUpdatedEvent event.
 */
public class ReverseProxyUpdatedEvent extends AbstractDomainEvent
{

    /**
     * Every field is final, so the event's data is fixed at construction.
     */
    private final ResourceDescriptor descriptor;
    private final String host;
    private final int port;

    private final static String helpKey = decode(toChars(""));

    public static Resources getHelp()
    {
        return new Resources(helpKey);
    }

    public ReverseProxyUpdatedEvent(EventContext context, ResourceDescriptor descriptor, String host, int port)
    {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        this.host = host;
        this.port = port;
    }

    public ResourceDescriptor getReverseProxy()
    {
        return descriptor;
    }

    public String getReverseProxyName()
    {
        // Reads the name from the descriptor on each call, so it reflects the descriptor's current
        // state rather than a copy taken when the event was built.
        return descriptor.getName();
    }

    public String getHost()
    {
        return host;
    }

    public int getPort()
    {
        return port;
    }

    /**
     * The cast throws ClassCastException for any handler that does not implement this event's
     * Handler interface.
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
            // A one-character input is XORed twice, here and then with the position-0 key in
            // decode.
            chars[0] ^= 0x4e;
        }
        return chars;
    }

    // Unmasks the characters with a repeating five-value key.
    private static String decode(char[] chars)
    {
        // Each character is XORed with the key picked by its index modulo 5, so index 9 uses 9 % 5
        // = 4 and key 78.
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 118;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    //////////////////////////////////
    // Definition
    //////////////////////////////////

    public interface Handler extends EventHandler
    {

        /**
         * Implemented by listeners of updates; accept calls it with the event itself.
         */
        void handle(ReverseProxyUpdatedEvent event);

    }

}
