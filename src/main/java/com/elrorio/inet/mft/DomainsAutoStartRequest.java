/*
 * Request sent to a MailboxHandler through its process method, carrying a DomainsAutoStart value
 * that the handler stores with setDomainsAutoStart. accept returns true after the call and, unlike
 * its siblings, declares no checked exception. If no handler takes it, onNotHandled throws
 * RequestNotHandledException. toString prefixes the value with a label unmasked once when the
 * class loads.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class DomainsAutoStartRequest implements Request<MailboxHandler> {

    /**
     * Null until set; toString then prints the text null in its place.
     */
    private DomainsAutoStart domainsAutoStart;
    // String constants are stored XOR-masked and unmasked on class load.
    private static final String STRING = decode(prepare(""));

    /**
     * Hands the request to the handler's process method and reports true.
     */
    public boolean accept(MailboxHandler handler, EventContext context) {
        handler.process(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public DomainsAutoStart getDomainsAutoStart() {
        return domainsAutoStart;
    }

    /**
     * Refuses null; a later call replaces the earlier value.
     */
    public void setDomainsAutoStart(DomainsAutoStart domainsAutoStart) {
        Assert.notNull(domainsAutoStart);
        this.domainsAutoStart = domainsAutoStart;
    }

    public String toString() {
        return STRING +
                domainsAutoStart +
                '}';
    }

    /**
     * Changes the input only when it is exactly one character long, XORing that character with
     * 0x2b.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2b;
        }
        return chars;
    }

    /**
     * Rewrites the array in place, XORing each character with one of five keys chosen by its index
     * modulo 5, then interns the result so equal labels share one instance.
     */
    private static String decode(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;
        for (int i = 0; (length = length) > i; i++) {
            char[] target = buffer;
            int index = i;
            char c = target[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 43;
                    break;
            }
            target[index] = (char) (c ^ key);
        }
        return new String(buffer).intern();
    }
}
