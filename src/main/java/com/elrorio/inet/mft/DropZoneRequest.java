/*
 * Names a drop zone and carries its DropZoneDescriptor to a DropZoneRequestHandler. The
 * constructor checks both values for null, and they never change afterwards. accept calls process
 * and returns true, and onNotHandled raises RequestNotHandledException. toString interleaves the
 * name and the descriptor with two prefixes computed once at class load.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class DropZoneRequest implements Request<DropZoneRequestHandler> {

    private final String name;
    private final DropZoneDescriptor descriptor;

    public DropZoneRequest(String name, DropZoneDescriptor descriptor) {
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public boolean accept(DropZoneRequestHandler handler, EventContext context) throws RequestException {
        handler.process(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public DropZoneDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * The name is followed by a single quote, then the second prefix, the descriptor and a closing
     * brace.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(lookupStrings[0]).append(name).append('\'');
        return sb.append(lookupStrings[1]).append(descriptor)
                .append('}').toString();
    }

    private static final String[] lookupStrings = {
            xorToString(toXorChars("")),
            xorToString(toXorChars(""))};

    /**
     * An input of length one has its character XORed with 60; input of any other length is
     * returned as it is.
     */
    private static char[] toXorChars(String obfuscated) {
        char[] result = obfuscated.toCharArray();
        if (result.length != 1)
            return result;
        int seed = result[0];
        result[0] = (char) (seed ^ 60);
        return result;
    }

    private static String xorToString(char[] xorChars) {
        int count = 0;
        for (int i = 0, length = xorChars.length; i < length; i++) {
            int mask;
            if ((i % 5) == 0) {
                mask = 67;
            } else if ((i % 5) == 1) {
                mask = 7;
            } else if ((i % 5) == 2) {
                mask = 9;
            } else if ((i % 5) == 3) {
                mask = 90;
            } else
                mask = 60;
            // The left-hand index uses count before count++ takes effect, so each char is replaced
            // in place. Five masks cycle by position, so index 7 takes the same mask as index 2.
            xorChars[count] = (char) (xorChars[count++] ^ mask);
        }
        return new String(xorChars).intern();
    }
}
