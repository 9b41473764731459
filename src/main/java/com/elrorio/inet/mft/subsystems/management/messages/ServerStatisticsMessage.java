/*
 * Wraps a ServerStatistics value as a management message and routes it to a type-specific Handler.
 * A caller builds it either with the value, or with no arguments followed by setStatistics, and
 * then calls accept, which passes the message and its ManagementConnection straight to
 * Handler.handle. toString joins a prefix, built once at class load by toCharArrayPadded and
 * decodeXor, with the statistics and a closing brace.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.ServerStatistics;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class ServerStatisticsMessage implements Message<ServerStatisticsMessage.Handler> {

    private ServerStatistics statistics;

    public ServerStatisticsMessage(ServerStatistics statistics) {
        Assert.notNull(statistics);
        this.statistics = statistics;
    }

    /**
     * Leaves statistics null until setStatistics runs; toString then renders it as the text null.
     */
    public ServerStatisticsMessage() {
    }

    /**
     * Calls back into the handler with this concrete type, so the handler needs no cast to reach
     * the right handle method.
     */
    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public ServerStatistics getStatistics() {
        return statistics;
    }

    public void setStatistics(ServerStatistics statistics) {
        Assert.notNull(statistics);
        this.statistics = statistics;
    }

    public String toString() {
        return prefix + statistics + '}';
    }

    private static char[] toCharArrayPadded(String s) {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] = (char)(chars[0] ^ 0x76);
        return chars;
    }

    private static String decodeXor(char chars[]) {
        int i = chars.length;
        char decoded[] = chars;
        // Each char is XORed with one of five keys, picked by index mod 5; index 7, for example,
        // uses the case 2 key. The array passed in is changed in place.
        for(int j = 0; i > j; j++) {
            char c = decoded[j];
            switch(j % 5) {
            case 0:
                c = (char)(c ^ 0x16);
                break;

            case 1:
                c = (char)(c ^ 0x76);
                break;

            case 2:
                c = (char)(c ^ 0x7b);
                break;

            case 3:
                c = (char)(c ^ 0x35);
                break;

            default:
                c = (char)(c ^ 0x76);
                break;
            }
            decoded[j] = c;
        }

        return (new String(decoded)).intern();
    }

    private static final String prefix;

    static  {
        prefix = decodeXor(toCharArrayPadded(""));
    }

    public static interface Handler extends com.elrorio.inet.mft.subsystems.management.Message.HandlerBase {

        public abstract void handle(ServerStatisticsMessage message, ManagementConnection connection);
    }

}
