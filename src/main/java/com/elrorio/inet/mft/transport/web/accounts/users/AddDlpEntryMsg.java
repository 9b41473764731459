/*
 * Carries a request message with three fields: a rule, an access value and an enabled flag. Each
 * field is fetched from the request under a name taken from a static string table. The message
 * validates itself through a VirtualPathValidator and reaches its handler by being cast to the
 * nested Handler interface.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

public class AddDlpEntryMsg extends BaseVirtualPathMsg<VirtualPathValidator<? extends AddDlpEntryMsg>> {

    /**
     * Four entries built once at class load: indices 0 to 2 name request parameters and index 3 is
     * the message name.
     */
    static private final String[] strings = {decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare(""))};

    public AddDlpEntryMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return strings[3];
    }

    /**
     * A missing rule or access parameter yields an empty string rather than null.
     */
    public String getRule() {
        return requestContext.getParameter(strings[2], "");
    }

    public String getAccess() {
        return requestContext.getParameter(strings[0], "");
    }

    public boolean isEnabled() {
        return requestContext.getParameterBoolean(strings[1]);
    }

    @Override
    protected void validate(VirtualPathValidator<? extends AddDlpEntryMsg> validator, ResponseResult responseResult) {
        validator.validate(this, responseResult);
    }

    /**
     * The handler must implement the nested Handler interface, otherwise the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Returns the characters of s; only a one-character input has that character XORed with 0x2e
     * before decode runs.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2e;
        }
        return chars;
    }

    // Decodes an entry of the string table with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;
        // The key depends only on position modulo 5; for example, position 7 gives 7 % 5 = 2 and
        // key 103. The input array is overwritten in place and then wrapped into the result.
        for (int i = 0; (length = length) > i; i++) {
            char[] current = buffer;
            int index = i;
            char c = current[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 46;
                    break;
            }
            current[index] = (char) (c ^ key);
        }
        // Interning makes equal entries share one String instance.
        return new String(buffer).intern();
    }

    /**
     * Does not extend EventHandler, so an object passed to accept has to implement both types.
     */
    public static interface Handler {
        public void handle(AddDlpEntryMsg event);
    }
}
