/*
 * Represents a query for upload progress as a named message with the inherited path accessors.
 * accept routes it to an UploadProgressMsg.Handler. NAME is built once at class initialization
 * through toChars and then decode, each with its own fixed XOR keys.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class UploadProgressMsg extends WebHttpMsg {

    private static final String NAME = decode(toChars(""));

    public UploadProgressMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * The handler must implement UploadProgressMsg.Handler, or the cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    /**
     * Only a single-character input is changed, XORed with 'A' (65), before decode XORs index 0
     * with 84.
     */
    private static char[] toChars(String string) {
        char[] charArray = string.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= 'A';
        }
        return charArray;
    }

    // Removes the XOR mask from an encoded string constant.
    private static String decode(char[] arrayOfChar) {
        for (int i = 0; i < arrayOfChar.length; i++) {
            int key;
            // Keys cycle 84, 109, 117, 110, 65 by position modulo 5. For example, index 5 gives 5
            // % 5 = 0 and uses 84 again.
            switch (i % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 65;
                    break;
            }
            arrayOfChar[i] = (char) (arrayOfChar[i] ^ key);
        }
        // Interning lets equal names share one String instance.
        return new String(arrayOfChar).intern();
    }

    public static interface Handler extends EventHandler {
        void handle(UploadProgressMsg message);
    }
}
