/*
 * Wraps a DomainsAutoStart setting so it can travel as a management message and reach the Handler
 * for this type. accept forwards itself and the connection to handle, which lets the receiver pick
 * the right overload without casts. The autostart field is filled by the one-argument constructor
 * or by setAutostart, each guarded by Assert.notNull, and toString puts it after a label built
 * once when the class loads.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.DomainsAutoStart;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class DomainsAutostartMessage implements Message<DomainsAutostartMessage.Handler> {

    private DomainsAutoStart autostart;

    public DomainsAutostartMessage(DomainsAutoStart autostart) {
        Assert.notNull(autostart);
        this.autostart = autostart;
    }

    /**
     * The no-argument form keeps autostart null until setAutostart is called.
     */
    public DomainsAutostartMessage() {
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

    @Override
    public String toString() {
        return label + autostart + '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(DomainsAutostartMessage message, ManagementConnection connection);
    }

    private static final String label= unscramble(toMaskedChars("" + "" + ""));

    private static char[] toMaskedChars(String value) {
        char[] chars= value.toCharArray();
        // Only a one-character array is changed here, XORed with 0x61, the same value unscramble
        // uses for positions 4, 9 and so on.
        if (chars.length == 1) {
            chars[0] ^= 0x61;
        }
        return chars;
    }

    // Decodes the XOR-obfuscated label text.
    private static String unscramble(char[] scrambled) {
        int count = scrambled.length;
        for (int i=0; i < count; i++) {
            scrambled[i] ^=
                    switch (i % 5) {
                        case 0 -> 0x13;
                        case 1 -> 0x01;
                        case 2 -> 0x08;
                        case 3 -> 0x5a;
                        default -> 0x61;
                    };
        }
        return new String(scrambled).intern();
    }
}
