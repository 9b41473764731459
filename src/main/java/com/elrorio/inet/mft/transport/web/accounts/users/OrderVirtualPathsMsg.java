/*
 * Request message for reordering a user's virtual paths. getPathIdsOrder reads the new order from
 * one request parameter split on DELIM_PATTERN, and ManageVirtualPathsHandler passes it to
 * orderPaths, which swaps descriptors into that order. validate hands the message to
 * VirtualPathValidator, and accept dispatches it to the bound Handler; its strings are built once
 * at class load by the XOR helpers below.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

import java.util.Arrays;
import java.util.regex.Pattern;

public class OrderVirtualPathsMsg extends BaseUserMsg<VirtualPathValidator<OrderVirtualPathsMsg>> {

    private static final Pattern DELIM_PATTERN = Pattern.compile(decodeString(toXorChars("")));
    private static final String[] encodedStrings = new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};

    public OrderVirtualPathsMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return encodedStrings[1];
    }

    @Override
    public String getParametersString() {
        // Appends the ids as Arrays.toString renders them, e.g. "[p1, p2]", to a label from the
        // table.
        return encodedStrings[2] + Arrays.toString(getPathIdsOrder());
    }

    public String[] getPathIdsOrder() {
        String pathIdsOrder = requestContext.getParameter(encodedStrings[0], "");
        // An empty or delimiter-free value yields no ids, so orderPaths then leaves the list as it
        // is; when there is a match, Pattern.split drops trailing empty strings.
        return DELIM_PATTERN.matcher(pathIdsOrder).find() ? DELIM_PATTERN.split(pathIdsOrder) : new String[0];
    }

    @Override
    protected void validate(VirtualPathValidator<OrderVirtualPathsMsg> validator, ResponseResult result) {
        validator.validate(this, result);
    }

    /**
     * Dispatches through the nested Handler; a handler of another type makes the cast throw
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((OrderVirtualPathsMsg.Handler) eventHandler).handle(this);
    }

    interface Handler extends EventHandler {

        void handle(OrderVirtualPathsMsg msg);
    }

    /**
     * Only a one-char input is XORed here before decodeString; longer inputs pass through
     * unchanged.
     */
    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x18;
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
     * The key cycles with period five over the index, e.g. index 9 gives 9 % 5 = 4 and takes the
     * default key.
     */
    private static char getKeyFromIndex(int i) {
        return switch (i % 5) {
            case 0 -> 0130;
            case 1 -> 0165;
            case 2 -> 0112;
            case 3 -> 0014;
            default -> 0030;
        };
    }
}
