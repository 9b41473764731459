/*
 * Request handed to a ManagementAccessRequestHandler, which receives the request so it can store a
 * ManagementAccessServiceConfiguration through setConfiguration. accept reports true once the
 * handler returns, and an unhandled request ends in RequestNotHandledException. The handler's
 * method declares no checked exception, though accept still declares RequestException. toString
 * joins a label unmasked at class load with the configuration.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class ManagementAccessRequest implements Request<ManagementAccessRequestHandler> {

    /**
     * Null until a handler calls setConfiguration.
     */
    private ManagementAccessServiceConfiguration configuration;
    // String constants are stored XOR-masked and unmasked on class load.
    private static final String STRING = decode(prepare(""));

    public boolean accept(ManagementAccessRequestHandler handler, EventContext context) throws RequestException {
        handler.handle(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public ManagementAccessServiceConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Null is rejected before assignment, so once set the field cannot be cleared through this
     * method.
     */
    public void setConfiguration(ManagementAccessServiceConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    /**
     * Output is the label, the configuration or the text null, then a closing brace.
     */
    public String toString() {
        return STRING +
                configuration +
                '}';
    }

    /**
     * A single-character input is XORed with 0x2e; any other length is returned as its raw
     * characters.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2e;
        }
        return chars;
    }

    /**
     * Each character of the array from prepare is XORed in place with the key for its index modulo
     * 5, and the interned string is returned.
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
                    key = 3;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 46;
                    break;
            }
            target[index] = (char) (c ^ key);
        }
        return new String(buffer).intern();
    }
}
