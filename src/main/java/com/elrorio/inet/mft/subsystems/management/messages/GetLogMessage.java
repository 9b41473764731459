/*
 * Request for the last lines of one domain's log; accept hands it and the connection to the
 * Handler. Both constructors and setters check their values, so a non-null name and a line count
 * of at least zero are set together, except after the no-argument constructor.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class GetLogMessage implements Message<GetLogMessage.Handler> {

    private String domainName;
    /**
     * Defaults to 0 after the no-argument constructor; the constructor and the setter check that
     * it is at least 0.
     */
    private int lines;

    public GetLogMessage(String domainName, int lines) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        // labels can already be read here: static fields are set at class load, before any
        // instance is built. The int is widened to compare against 0L.
        Assert.greaterOrEqual(lines, 0L, labels[0]);
        this.lines = lines;
    }

    public GetLogMessage() {
    }

    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public int getLines() {
        return lines;
    }

    public void setLines(int lines) {
        Assert.greaterOrEqual(lines, 0L, labels[0]);
        this.lines = lines;
    }

    @Override
    public String toString() {
        // labels[1] comes before the name and labels[2] before the count; for example domain "d"
        // and 10 lines give labels[1] + "d'" + labels[2] + "10}".
        return labels[1] + domainName + '\'' + labels[2] + lines + '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(GetLogMessage message, ManagementConnection connection);
    }

    /**
     * labels[0] is the message passed to the range checks, labels[1] and labels[2] are the
     * toString fragments; each entry comes from its own toXorChars and decodeString call.
     */
    private static final String[] labels =
            new String[] {decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};

    /**
     * Copies the string into a char array; only a one-char array also has its char XOR-ed with a
     * fixed key.
     */
    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x65;
        }
        return c;
    }

    /**
     * XORs each char in place with a key chosen by its index modulo 5 and returns the interned
     * String.
     */
    private static String decodeString(char[] c) {
        for(int i=0, l=c.length;i<l;i++) {
            c[i] = (char)(c[i] ^ (int)(i%5 == 0?32:(i%5 == 4?101:(i%5 == 1?43:(i%5 == 3?108:(i%5 == 2?93:i%2))))));
        }
        return new String(c).intern();
    }

}
