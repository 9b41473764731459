/*
 * Asks a GroupLookupRequestHandler to resolve a Group by name. The handler may store the result
 * with setGroup, and accept passes the handler's boolean answer back unchanged. The two static
 * prefix strings are built once at class initialisation by the private helpers and are used only
 * by toString.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Request which loads {@link com.elrorio.inet.vfs.Group} object by specified name.
 *
 */
public final class GroupLookupRequest implements Request<GroupLookupRequestHandler> {

    private final String name;
    /**
     * Null until setGroup is called, and setGroup rejects null.
     */
    private Group group;
    private static final String[] encodedPrefixes = {
            xorDecode(xorChars("")),
            xorDecode(
                    xorChars("")
            )
    };

    /**
     * The name is not checked, so it may be null or empty.
     */
    public GroupLookupRequest(String name) {
        this.name = name;
    }

    public boolean accept(GroupLookupRequestHandler handler, EventContext eventContext) throws RequestException {
        return handler.handle(this, eventContext);
    }

    public void onNotHandled() throws RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        Assert.notNull(group);
        this.group = group;
    }

    /**
     * An unset group appears as null through string concatenation, so this works before any
     * handler answers.
     */
    public String toString() {
        return encodedPrefixes[0] + name + '\'' + encodedPrefixes[1] + group
                + '}';
    }

    /**
     * Only a one-character input is altered here, by XOR with the same key the decoder uses at
     * indexes 4, 9 and so on.
     */
    private static char[] xorChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '{');
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by index modulo five, then returns the interned
     * string. For example, index 7 gives 7 % 5 = 2 and the key '4'.
     */
    private static String xorDecode(char[] encoded) {
        int i = 0;

        for(int size = encoded.length; i < size; ++i) {
            char key;
            switch(i % 5) {
                case 0:
                    key = '%';
                    break;
                case 1:
                    key = '\u0010';
                    break;
                case 2:
                    key = '4';
                    break;
                case 3:
                    key = 'Q';
                    break;
                default:
                    key = '{';
            }

            encoded[i] = (char) (encoded[i] ^ key);
        }

        return (new String(encoded)).intern();
    }
}
