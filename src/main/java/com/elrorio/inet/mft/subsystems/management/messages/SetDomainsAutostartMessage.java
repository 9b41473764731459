package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.DomainsAutoStart;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class SetDomainsAutostartMessage implements Message<SetDomainsAutostartMessage.Handler> {

    private DomainsAutoStart autostart;

    public SetDomainsAutostartMessage(DomainsAutoStart autostart) {
        Assert.notNull(autostart);
        this.autostart = autostart;
    }

    /**
     * autostart is null after this constructor until setAutostart is called.
     */
    public SetDomainsAutostartMessage() {
    }

    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public DomainsAutoStart getAutostart() {
        return autostart;
    }

    public void setAutostart(DomainsAutoStart autostart) {
        Assert.notNull(autostart);
        this.autostart = autostart;
    }

    public String toString() {
        return prefix + autostart + '}';
    }

    private static char[] toCharArrayPadded(String s) {
        char chars[] = s.toCharArray();
        // In this class the default and index 0 keys are equal, so a one-char string comes out of
        // decodeXor unchanged: c ^ 0x5c ^ 0x5c = c.
        if(chars.length == 1)
            chars[0] = (char)(chars[0] ^ 0x5c);
        return chars;
    }

    private static String decodeXor(char chars[]) {
        int i = chars.length;
        char decoded[] = chars;
        // Visits each index once, from 0 up to the array length minus one.
        for(int j = 0; i > j; j++) {
            char c = decoded[j];
            switch(j % 5) {
            case 0:
                c = (char)(c ^ 0x5c);
                break;

            case 1:
                c = (char)(c ^ 0x44);
                break;

            case 2:
                c = (char)(c ^ 0xc);
                break;

            case 3:
                c = (char)(c ^ 0x6b);
                break;

            default:
                c = (char)(c ^ 0x5c);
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

        public abstract void handle(SetDomainsAutostartMessage message, ManagementConnection connection);
    }

}
