/*
 * Wraps one ResourceDescriptor, checked non-null and never changed, for a
 * ResourceDescriptorRequestHandler. accept calls process and returns true, while onNotHandled
 * raises RequestNotHandledException. toString puts a prefix, computed once when the class loads,
 * before the descriptor.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.resources.ResourceDescriptor;

public class ResourceDescriptorRequest implements Request<ResourceDescriptorRequestHandler> {

    private final ResourceDescriptor resourceDescriptor;

    public ResourceDescriptorRequest(ResourceDescriptor resourceDescriptor) {
        Assert.notNull(resourceDescriptor);
        this.resourceDescriptor = resourceDescriptor;
    }

    public boolean accept(ResourceDescriptorRequestHandler handler, EventContext context) throws RequestException {
        handler.process(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public ResourceDescriptor getResourceDescriptor() {
        return resourceDescriptor;
    }

    /**
     * Concatenation yields the prefix, then the descriptor's toString, then a closing brace.
     */
    public String toString() {
        return lookupStrings +
                resourceDescriptor +
                '}';
    }

    private static final String lookupStrings = xorToString(toXorChars(
            ""));

    /**
     * A single-character input has its character XORed with 96; input of any other length is
     * returned unchanged.
     */
    private static char[] toXorChars(String obfuscated) {
        char[] result = obfuscated.toCharArray();
        if (result.length != 1)
            return result;
        int seed = result[0];
        result[0] = (char) (seed ^ 96);
        return result;
    }

    private static String xorToString(char[] xorChars) {
        int count = 0;
        for (int i = 0, length = xorChars.length; i < length; i++) {
            int mask;
            if ((i % 5) == 0) {
                mask = 125;
            } else if ((i % 5) == 1) {
                mask = 78;
            } else if ((i % 5) == 2) {
                mask = 42;
            } else if ((i % 5) == 3) {
                mask = 125;
            } else
                mask = 96;
            // count supplies the left index before it increments, so the write hits the same slot
            // and count equals i on each pass. The mask is chosen by i modulo 5, and the result is
            // interned.
            xorChars[count] = (char) (xorChars[count++] ^ mask);
        }
        return new String(xorChars).intern();
    }
}
