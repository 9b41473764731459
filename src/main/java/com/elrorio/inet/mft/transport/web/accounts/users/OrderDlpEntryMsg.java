/*
 * Request message for reordering the DLP entries of one virtual path. getEntryIdsOrder reads one
 * request parameter and splits it on DELIM_PATTERN, while validate and accept hand the message to
 * VirtualPathValidator and to a bound Handler. Its strings are built once at class load by the XOR
 * helpers at the end of the file.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

import java.util.Arrays;
import java.util.regex.Pattern;

public class OrderDlpEntryMsg extends BaseVirtualPathMsg<VirtualPathValidator<OrderDlpEntryMsg>> {

    /**
     * Compiled once at class load and shared by every message.
     */
    private static final Pattern DELIM_PATTERN = Pattern.compile(decodeString(toXorChars("")));
    private static final String[] encodedStrings = new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};

    public OrderDlpEntryMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return encodedStrings[0];
    }

    @Override
    public String getParametersString() {
        // Appends the ids as Arrays.toString renders them, e.g. "[x, y]", to a label from the
        // table.
        return encodedStrings[1] + Arrays.toString(getEntryIdsOrder());
    }

    public String[] getEntryIdsOrder() {
        String entryIdsOrder = requestContext.getParameter(encodedStrings[2], "");
        // Without a delimiter match the result is empty, so a value with a single id and no
        // delimiter gives no ids; when there is a match, Pattern.split drops trailing empty
        // strings.
        return DELIM_PATTERN.matcher(entryIdsOrder).find() ? DELIM_PATTERN.split(entryIdsOrder) : new String[0];
    }

    @Override
    protected void validate(VirtualPathValidator<OrderDlpEntryMsg> validator, ResponseResult result) {
        validator.validate(this, result);
    }

    /**
     * The cast throws ClassCastException if the bound handler does not implement this message's
     * Handler.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    interface Handler extends EventHandler {

        void handle(OrderDlpEntryMsg msg);
    }

    /**
     * Only a one-char input gets this extra XOR; the array is a fresh copy from toCharArray.
     */
    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x14;
        }
        return chars;
    }

    // XORs each char with a key chosen by its position
    private static String decodeString(char[] chars) {
        for (int i = 0, var2 = chars.length; i < var2; i++) {
            chars[i] ^= getKeyFromIndex(i);
        }
        return new String(chars).intern();
    }

    /**
     * The key cycles with period five over the index, so index 5 reuses the key of index 0.
     */
    private static char getKeyFromIndex(int i) {
        return switch (i % 5) {
            case 0 -> 0060;
            case 1 -> 0035;
            case 2 -> 0135;
            case 3 -> 0075;
            default -> 0024;
        };
    }
}
