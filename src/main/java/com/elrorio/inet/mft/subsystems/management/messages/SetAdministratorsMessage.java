package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.Administrator;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

import java.util.Set;

public class SetAdministratorsMessage implements Message<SetAdministratorsMessage.Handler> {

    private Set<Administrator> administrators;

    public SetAdministratorsMessage(Set<Administrator> administrators) {
        Assert.notNull(administrators);
        this.administrators = administrators;
    }

    public SetAdministratorsMessage() {
    }

    /**
     * Returns the stored set, not a copy, so a caller's changes alter this message.
     */
    public Set<Administrator> getAdministrators() {
        return administrators;
    }

    public void setAdministrators(Set<Administrator> administrators) {
        Assert.notNull(administrators);
        this.administrators = administrators;
    }

    /**
     * accept comes after the accessors here but works as in the other messages: a single call to
     * handler.handle with this instance.
     */
    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String toString() {
        return prefix + administrators + '}';
    }

    private static char[] toCharArrayPadded(String s) {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] = (char)(chars[0] ^ 0x36);
        return chars;
    }

    /**
     * Walks the array by index, XORs each char with a key chosen from five by index mod 5, writes
     * it back into the same array, and returns the interned result.
     */
    private static String decodeXor(char chars[]) {
        int i = chars.length;
        char decoded[] = chars;
        for(int j = 0; i > j; j++) {
            char c = decoded[j];
            switch(j % 5) {
            case 0:
                c = (char)(c ^ 0x70);
                break;

            case 1:
                c = (char)(c ^ 0x6a);
                break;

            case 2:
                c = (char)(c ^ 0x1d);
                break;

            case 3:
                c = (char)(c ^ 0x4c);
                break;

            default:
                c = (char)(c ^ 0x36);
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

        public abstract void handle(SetAdministratorsMessage message, ManagementConnection connection);
    }

}
