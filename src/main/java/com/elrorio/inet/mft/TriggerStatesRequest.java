/*
 * Asks a TriggerStatesRequestHandler for the trigger states under a fixed, non-null name: the
 * handler reads getName and stores its answer with setTriggerStates, which the caller then reads
 * back. accept reports true after the handler returns, and an unhandled request throws
 * RequestNotHandledException. toString prints the name and the array contents, with two labels
 * unmasked once at class load.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Arrays;

public class TriggerStatesRequest implements Request<TriggerStatesRequestHandler> {

    /**
     * Final key of the lookup, checked non-null in the constructor.
     */
    private final String name;
    /**
     * Null until a handler calls setTriggerStates; stored and returned as the same array without a
     * copy.
     */
    private TriggerState[] triggerStates;
    // String constants are stored XOR-masked and unmasked on class load.
    private static final String[] STRINGS = {decode(prepare("")),
            decode(prepare(""))};

    public TriggerStatesRequest(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    /**
     * Hands the request to the handler and reports true whether or not states were set.
     */
    public boolean accept(TriggerStatesRequestHandler handler, EventContext context) throws RequestException {
        handler.handle(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public TriggerState[] getTriggerStates() {
        return triggerStates;
    }

    /**
     * Rejects a null array; an empty array is accepted.
     */
    public void setTriggerStates(TriggerState[] triggerStates) {
        Assert.notNull(triggerStates);
        this.triggerStates = triggerStates;
    }

    /**
     * STRINGS[1] precedes the quoted name and STRINGS[0] the states; Arrays.toString prints null
     * when no states have been set.
     */
    public String toString() {
        return STRINGS[1] + name + '\'' +
                STRINGS[0] + Arrays.toString(triggerStates) +
                '}';
    }

    /**
     * XORs a single-character input with 0x6b; other lengths are returned untouched.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6b;
        }
        return chars;
    }

    /**
     * XORs each character in place with the key for its index modulo 5 and interns the result.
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
                    key = 38;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 107;
                    break;
            }
            target[index] = (char) (c ^ key);
        }
        return new String(buffer).intern();
    }
}
