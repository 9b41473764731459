/*
 * Carries an array of DirectoryMonitor objects to MonitorsMessage.Handler through accept. The
 * constructor and setter pass the array through Assert.notNull and store the same array reference,
 * so later writes to its elements show through getMonitors and toString. The no-arg constructor
 * leaves the field null. toString uses a prefix decoded once at class load from a literal run
 * through toXorChars and xorDecode, followed by the array contents.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

import java.util.Arrays;

public class MonitorsMessage implements Message<MonitorsMessage.Handler> {

    private DirectoryMonitor[] monitors;

    private static final String prefix = xorDecode(toXorChars(""));

    public MonitorsMessage(DirectoryMonitor[] monitors) {
        Assert.notNull(monitors);

        // An empty array is accepted. Elements are not checked, so null entries can be stored.
        this.monitors = monitors;
    }

    public MonitorsMessage() {
    }

    @Override
    public void accept(Handler handler, ManagementConnection connection) {
        // Double dispatch to the MonitorsMessage overload of handle, with the connection passed as
        // received.
        handler.handle(this, connection);
    }

    public DirectoryMonitor[] getMonitors() {
        return monitors;
    }

    public void setMonitors(DirectoryMonitor[] monitors) {
        Assert.notNull(monitors);

        this.monitors = monitors;
    }

    @Override
    public String toString() {
        // Arrays.toString lists each element's toString inside brackets, and prints "null" if the
        // field itself is null.
        return prefix + Arrays.toString(monitors) + '}';
    }

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            // A one-character literal is XORed with 0x7c (124) first, which is also the key
            // applied at every fifth position starting from 4.
            chars[0] = (char) (chars[0] ^ 0x7c);
        }
        return chars;
    }

    // XORs each character with a key that repeats every five positions
    private static String xorDecode(char[] input) {
        int len = input.length;
        for (int i = 0; len > i; i++) {
            char currentChar = input[i];
            int key;
            // Example: position 9 gives 9 % 5 = 4, so the default key 124 applies.
            switch (i % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 124;
                    break;
            }
            input[i] = (char) ((int) currentChar ^ key);
        }
        return new String(input).intern();
    }

    public interface Handler extends Message.HandlerBase {
        void handle(MonitorsMessage message, ManagementConnection connection);
    }

}
