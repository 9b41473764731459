/*
 * Serves as the package-private base for the storage HTTP messages. It supplies an empty parameter
 * string and reads the path request parameter, either as one value through getPath or as an array
 * through getPathes. Subclasses add only a name and handler dispatch. PARAM_PATH is public, so
 * code outside can use the same key, and it is built once at class load by toChars and then
 * decode.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;

abstract class WebHttpMsg extends WebMsg {

    public static final String PARAM_PATH = decode(toChars(""));

    /**
     * This form also passes a ConnectionContext to WebMsg. The subclasses here use only the
     * two-argument constructor.
     */
    protected WebHttpMsg(ConnectionContext connectionContext, RequestContext requestContext, ResponseContext responseContext) {
        super(connectionContext, requestContext, responseContext);
    }

    protected WebHttpMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    /**
     * Returns the empty literal, so subclasses report no parameters unless they override this, as
     * SearchMessage does through WebMsg.
     */
    @Override
    public String getParametersString() {
        return "";
    }

    public String getPath() {
        return requestContext.getParameter(PARAM_PATH);
    }

    /**
     * Reads the same key as getPath but asks the request context for the array form, for requests
     * that name several paths.
     */
    public String[] getPathes() {
        return requestContext.getParameters(PARAM_PATH);
    }

    /**
     * A one-character input is XORed with 'l' (108) here, then decode XORs index 0 with 76.
     */
    private static char[] toChars(String string) {
        char[] charArray = string.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= 'l';
        }
        return charArray;
    }

    // Removes the XOR mask from an encoded string constant.
    private static String decode(char[] arrayOfChar) {
        for (int i = 0; i < arrayOfChar.length; i++) {
            int key;
            // Keys cycle 76, 69, 25, 57, 108 by index modulo 5. For example, index 3 uses 57.
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 108;
                    break;
            }
            arrayOfChar[i] = (char) (arrayOfChar[i] ^ key);
        }
        return new String(arrayOfChar).intern();
    }
}
