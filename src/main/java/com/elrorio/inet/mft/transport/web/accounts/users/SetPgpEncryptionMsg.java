/*
 * Carries a web request that selects a key source for a resource and exposes the choice through
 * request parameters. isUserKeySelected and isSystemKeySelected compare one parameter
 * case-insensitively against two constants, and getSystemKey reads a second parameter, defaulting
 * to an empty string. validate hands the message to a VirtualPathValidator. accept casts the
 * handler to Handler, so any handler passed in must implement that interface or a
 * ClassCastException follows. All constant strings are built once by the static initializer.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

public class SetPgpEncryptionMsg extends BaseUserMsg<VirtualPathValidator<? extends SetPgpEncryptionMsg>> {
    /**
     * Indices 0 and 3 are the compared choice values, 1 and 2 are parameter names, and 4 is the
     * message name.
     */
    private static final String[] strings;

    static {
        strings = new String[]{
                decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))
        };
    }

    public SetPgpEncryptionMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return strings[4];
    }

    /**
     * A missing parameter yields false, because equalsIgnoreCase returns false for a null
     * argument.
     */
    public boolean isUserKeySelected(){
        return strings[0].equalsIgnoreCase(requestContext.getParameter(strings[1]));
    }

    public boolean isSystemKeySelected(){
        return strings[3].equalsIgnoreCase(requestContext.getParameter(strings[1]));
    }

    public String getSystemKey(){
        return requestContext.getParameter(strings[2], "");
    }

    @Override
    protected void validate(VirtualPathValidator<? extends SetPgpEncryptionMsg> validator, ResponseResult result) {
        validator.validate(this, result);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler {
        void handle(SetPgpEncryptionMsg message);
    }

    /**
     * Only a single-character input has its one character XORed with 122 before decodeString;
     * longer inputs pass through unchanged.
     */
    private static char[] toXorChars(String obj) {
		char[] arr = obj.toCharArray();
		if (arr.length == 1) {
		    arr[0] ^= 122;
		}
		return arr;
	}

	/**
	 * XORs each character in place with a key picked by its index mod 5, so index 0 uses 89 and
	 * index 5 uses 89 again. The passed array itself is modified, and the result is interned.
	 */
	private static String decodeString(final char[] string) {
		char[] chars = string;
		int length = string.length;
		int index;
		char[] target = chars;
		int i;
		for (i = 0; length > i; i++) {
		    index = i;
		    int key;
		    switch (i % 5) {
		        case 0:
		            key = 89;
		            break;
		        case 1:
		            key = 67;
		            break;
		        case 2:
		            key = 55;
		            break;
		        case 3:
		            key = 66;
		            break;
		        default:
		            key = 122;
		    }
		    target[index] = (char) (target[index] ^ key);
		}
		return new String(target).intern();
	}
}
