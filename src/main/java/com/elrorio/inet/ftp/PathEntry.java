/*
 * An immutable reply carrying one non-null path; OptionalPathEntryFormat.read creates it and that
 * codec's write serializes it. getName returns strings[1], and getParametersString puts strings[0]
 * in front of the path. accept casts the handler to PathEntryHandler, so any other handler type
 * causes a ClassCastException.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class PathEntry extends BaseReply {
    public static final String HEADER = decode(toChars(""));
    public static final String FOOTER = decode(toChars(""));

    /**
     * Index 0 is the prefix before the path in getParametersString, and index 1 is the reply name.
     */
    private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

    private final String path;

    // XORs each character with a key that cycles every five positions
    private static String decode(char[] chars) {
        int length = chars.length;
        // buffer is the caller's array, so decoding rewrites it in place.
        char[] buffer = chars;
        for (int i = 0; length > i; i++) {
            char[] target = buffer;
            int index = i;
            switch (i % 5) {
                case 0:
                    target[index] = (char) (target[index] ^ '>');
                    break;
                case 1:
                    target[index] = (char) (target[index] ^ '+');
                    break;
                case 2:
                    target[index] = (char) (target[index] ^ 'W');
                    break;
                case 3:
                    target[index] = (char) (target[index] ^ '=');
                    break;
                default:
                    target[index] = (char) (target[index] ^ 'K');
                    break;
            }
        }
        return new String(buffer).intern();
    }

    public PathEntry(ConnectionContext connectionContext, String path) {
        super(connectionContext);
        // Only null is rejected, so an empty path is accepted. OptionalPathEntryFormat.read
        // depends on this when the path token is missing.
        Assert.notNull(path);
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        return strings[0] + this.path;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((PathEntryHandler) eventHandler).visit(this);
    }

    private static char[] toChars(String text) {
        char[] charArray = text.toCharArray();
        if (charArray.length == 1) {
            // For one-character input, this XOR uses the same key as decode's default branch.
            charArray[0] = (char) (charArray[0] ^ 'K');
        }
        return charArray;
    }
}
