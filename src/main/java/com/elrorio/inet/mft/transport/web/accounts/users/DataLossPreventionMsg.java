/*
 * Serves the data loss prevention page for a user's virtual path. Beyond BaseVirtualPathMsg it
 * adds only a name, validation against a VirtualPathValidator, and dispatch to its Handler. The
 * user id and path id come from the inherited getters, and the parameters string shows the path id
 * only.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

public class DataLossPreventionMsg extends BaseVirtualPathMsg<VirtualPathValidator<DataLossPreventionMsg>> {

    /**
     * The single constant is decoded once, when the class loads.
     */
    private static final String nameString = decodeString(toXorChars(""));

    public DataLossPreventionMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return nameString;
    }

    @Override
    protected void validate(VirtualPathValidator<DataLossPreventionMsg> validator, ResponseResult result) {
        validator.validate(this, result);
    }

    /**
     * The handler must implement the nested Handler, or the cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    private static char[] toXorChars(String s) {
        char[] buf = s.toCharArray();
        // One-char inputs get an extra XOR with 0x48 before decodeString runs.
        if (buf.length == 1)
            buf[0] = (char) (buf[0] ^ 0x48);
        return buf;
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] buf) {
        for (int i = 0, end = buf.length; end > i; i++) {
            // Masks cycle through 0x22, 0x56, 0x58, 0x24, 0x48 by index mod 5. For example, index
            // 9 gives 9 % 5 = 4 and mask 0x48.
            buf[i] = (char) (buf[i] ^ getMask(i));
        }
        return new String(buf).intern();
    }

    private static int getMask(int mod) {
        switch (mod % 5) {
            case 0 : return 0x22;
            case 1 : return 0x56;
            case 2 : return 0x58;
            case 3 : return 0x24;
            default: return 0x48;
        }
    }

    /**
     * This interface does not extend EventHandler, so an implementation must also be an
     * EventHandler to reach accept.
     */
    public interface Handler {

        void handle(DataLossPreventionMsg msg);
    }
}
