/*
 * Represents a request to switch the user interface as a message that carries only its name, taken
 * from the inherited path handling in WebHttpMsg. accept routes it to a SwitchUiMsg.Handler. NAME
 * is built once at class load by toChars and then decode. The constructor declares Exception but
 * only delegates to the superclass.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class SwitchUiMsg extends WebHttpMsg {

    private static final String NAME = decode(toChars(""));

    public SwitchUiMsg(RequestContext requestContext, ResponseContext responseContext)
      throws Exception {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * The handler must implement SwitchUiMsg.Handler, or the cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    /**
     * A single-character input is first XORed with ')' (41), then decode XORs index 0 with 96.
     */
    private static char[] toChars(String string) {
        char[] charArray = string.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= ')';
        }
        return charArray;
    }

    // Removes the XOR mask from an encoded string constant.
    private static String decode(char[] arrayOfChar) {
        for (int i = 0; i < arrayOfChar.length; i++) {
            int key;
            // Keys cycle 96, 105, 12, 37, 41 by index modulo 5. For example, index 9 gives 9 % 5 =
            // 4 and uses 41.
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 41;
                    break;
            }
            // XOR is its own inverse, so the same key at the same position restores the character;
            // the array is changed in place.
            arrayOfChar[i] = (char) (arrayOfChar[i] ^ key);
        }
        return new String(arrayOfChar).intern();
    }

    public static interface Handler extends EventHandler {
        void handle(SwitchUiMsg message);
    }
}
