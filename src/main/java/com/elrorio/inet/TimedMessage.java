/*
 * Holds a target string and a timestamp in final fields; handle passes the message to
 * FileProtocolHandler.handle together with the connection it arrived on.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.net.AsyncMessageConnection;

public class TimedMessage implements ConnectionHandler<FileProtocolHandler> {

    public final String target;

    public final long timestamp;

    /**
     * The target must be non-null; the timestamp is stored as given, with no range check.
     */
    public TimedMessage(String target, long timestamp) {
        Assert.notNull(target);
        this.target = target;
        this.timestamp = timestamp;
    }

    public void handle(FileProtocolHandler visitor, AsyncMessageConnection<Message2> connection) {
        visitor.handle(this, connection);
    }

    /**
     * Puts the target between a label and a closing single quote, then a second label, the
     * timestamp and a closing brace.
     */
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(encodedStrings[1]);
        sb.append(target);
        sb.append('\'');
        sb.append(encodedStrings[0]);
        sb.append(timestamp);
        sb.append('}');
        return sb.toString();
    }

    // Decodes an obfuscated string literal with a repeating five-character key.
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            chars[i] ^= i % 5 == 0 ?
            74 :
            i % 5 == 1 ?
            111 :
            i % 5 == 2 ?
            40 :
            i % 5 == 3 ? 81 : 91;
        }
        return (new String(chars)).intern();
    }

    private static char[] toXorChars(String str) {
        char[] strChars = str.toCharArray();
        if (strChars.length == 1) {
            strChars[0] ^= (char) 0x5b;
        }
        return strChars;
    }

    /**
     * Built once at class load; index 1 opens the text form and index 0 comes before the
     * timestamp.
     */
    private static final String[] encodedStrings = new String[] {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };
}
