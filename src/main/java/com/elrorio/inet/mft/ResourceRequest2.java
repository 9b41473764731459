/*
 * Delivers a name and ResourceDescriptor to a ResourceRequestHandler2 through accept; both are
 * required at construction and never change. toString prints them between two labels that are
 * decoded once during class initialisation.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.resources.ResourceDescriptor;

public class ResourceRequest2 implements Request<ResourceRequestHandler2> {

    private final String name;
    private final ResourceDescriptor descriptor;

    public ResourceRequest2(String name, ResourceDescriptor descriptor) {
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    /**
     * Returns true as soon as handle returns normally; a RequestException from the handler
     * propagates out of accept.
     */
    public boolean accept(ResourceRequestHandler2 resourceRequestHandler, EventContext eventContext) throws RequestException {
        resourceRequestHandler.handle(this, eventContext);
        return true;
    }

    /**
     * Always throws, so a request left unhandled surfaces as Request.RequestNotHandledException
     * holding this request.
     */
    public void onNotHandled() throws RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    private final static String[] labels = new String[]{decode(toChars("")), decode(toChars(""))};

    public String toString() {
        // labels[1] precedes the quoted name and labels[0] the descriptor, whose own toString
        // supplies its text.
        return labels[1] + name + '\'' + labels[0] + descriptor + '}';
    }

    /* Decodes the hidden string constants. */
    private static char[] toChars(String source) {
        char[] toChar = source.toCharArray();
        // One-character arrays alone get this XOR with 40, then XOR 91 at index 0 in decode.
        if (toChar.length == 1) {
            toChar[0] ^= 40;
        }
        return toChar;

    }

    /**
     * Edits the array in place rather than copying it; with the five-step mask cycle, index 6
     * gives 6 % 5 = 1 and mask 28.
     */
    private static String decode(char[] encoded) {
        char[] decoded = encoded;

        for (int i = 0, len = encoded.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    decoded[i] ^= 91;
                    break;
                case 1:
                    decoded[i] ^= 28;
                    break;
                case 2:
                    decoded[i] ^= 109;
                    break;
                case 3:
                    decoded[i] ^= 8;
                    break;
                default:
                    decoded[i] ^= 40;
            }
        }
        return new String(decoded).intern();
    }
}
