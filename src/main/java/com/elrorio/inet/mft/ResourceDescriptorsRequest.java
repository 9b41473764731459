/*
 * Collects resource descriptors from a handler: accept passes the request to handle, which can
 * store a non-null array with setResources. getResources never returns null and gives an empty
 * array if nothing was set. toString uses Arrays.toString, so an unset array prints as null.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.resources.ResourceDescriptor;

import java.util.Arrays;

public class ResourceDescriptorsRequest implements Request<ResourceDescriptorsRequestHandler> {

    /**
     * Stays null until a handler calls setResources; only getResources hides that.
     */
    private ResourceDescriptor[] resources;

    public boolean accept(ResourceDescriptorsRequestHandler aHandler, EventContext aContext) throws Request.RequestException {
        aHandler.handle(this, aContext);
        return true;
    }

    public void onNotHandled() throws Request.RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    /**
     * Each call with nothing set allocates a new empty array, so callers can loop without a null
     * check. Once set, the stored array itself is returned, so changes to it are visible to later
     * callers.
     */
    public ResourceDescriptor[] getResources() {
        return resources != null ? resources : new ResourceDescriptor[0];
    }

    public void setResources(ResourceDescriptor[] aResources) {
        Assert.notNull(aResources);
        resources = aResources;
    }

    public String toString() {
        // Reads the field directly rather than through getResources, so the unset case prints null
        // rather than [].
        return prefix + Arrays.toString(resources) + '}';
    }

    // repeating XOR key used by decode
    private static final char[] cipher = { '\u001D', '\u005B', '.', '0', 'r' };

    /**
     * Built once at class load through decodeChars and then decode.
     */
    private static final String prefix = decode(decodeChars(""));

    /**
     * Only a one-character input is pre-XORed with the key's last element.
     */
    private static char[] decodeChars(String text) {
        char[] charArray = text.toCharArray();
        if ( charArray.length == 1 ) {
            charArray[0] ^= 'r';
        }
        return charArray;
    }

    /**
     * XORs each char with cipher at index modulo 5 and interns the result.
     */
    private static String decode(char[] text) {
        for (int i = 0; i < text.length; i++) {
            text[i] ^= cipher[i % cipher.length];
        }
        return new String( text ).intern();
    }

}
