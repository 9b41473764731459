package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

import java.util.Arrays;

public class SetDbDriversMessage implements Message<SetDbDriversMessage.Handler> {

    private String drivers[];

    public SetDbDriversMessage(String[] drivers) {
        Assert.notNull(drivers);
        this.drivers = drivers;
    }

    /**
     * drivers stays null until setDrivers is called; toString then shows null through
     * Arrays.toString.
     */
    public SetDbDriversMessage() {
    }

    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String[] getDrivers() {
        return drivers;
    }

    public void setDrivers(String[] drivers) {
        Assert.notNull(drivers);
        this.drivers = drivers;
    }

    public String toString() {
        return prefix + Arrays.toString(drivers) + '}';
    }

    private static char[] toCharArrayPadded(String s) {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] = (char)(chars[0] ^ 0x27);
        return chars;
    }

    private static String decodeXor(char chars[]) {
        int i = chars.length;
        char decoded[] = chars;
        for(int j = 0; i > j; j++) {
            char c = decoded[j];
            switch(j % 5) {
            case 0:
                c = (char)(c ^ 0x49);
                break;

            case 1:
                c = (char)(c ^ 0x72);
                break;

            case 2:
                c = (char)(c ^ 0x79);
                break;

            case 3:
                c = (char)(c ^ 0x5a);
                break;

            default:
                c = (char)(c ^ 0x27);
                break;
            }
            decoded[j] = c;
        }

        // intern returns the pooled instance for this content, so equal decoded strings share one
        // object.
        return (new String(decoded)).intern();
    }

    private static final String prefix;

    static  {
        // Runs once when the class initializes, so prefix is set before any instance's toString
        // reads it.
        prefix = decodeXor(toCharArrayPadded(""));
    }

    public static interface Handler extends com.elrorio.inet.mft.subsystems.management.Message.HandlerBase {

        public abstract void handle(SetDbDriversMessage message, ManagementConnection connection);
    }

}
