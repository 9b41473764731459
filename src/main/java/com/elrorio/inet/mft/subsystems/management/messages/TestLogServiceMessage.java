/*
 * Holds one ServiceDescriptor and passes it, with the management connection, to a
 * TestLogServiceMessage.Handler when accept is called. Null is rejected by Assert in the
 * one-argument constructor and in setDescriptor. The no-argument constructor leaves the field
 * null. toString is the class-load-time prefix followed by the descriptor and a closing brace.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class TestLogServiceMessage implements Message<TestLogServiceMessage.Handler> {

    private ServiceDescriptor descriptor;
    /**
     * Decoded once during static initialization and read only by toString.
     */
    private static final String PREFIX = decode(toChars(""));

    public TestLogServiceMessage(ServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    /**
     * The descriptor stays null until setDescriptor is called, which is the only point where it is
     * then checked.
     */
    public TestLogServiceMessage() {
    }

    /**
     * Calls the handler's handle overload for this message type with the same connection.
     */
    public void accept(Handler events, ManagementConnection connection) {
        events.handle(this, connection);
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    @Override
    public String toString() {
        return PREFIX + descriptor + '}';
    }

    /**
     * Only a one-character input is altered, by XOR with 0x37. Other lengths are passed through
     * unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x37;
        }
        return chars;
    }

    // Decodes a string constant by XOR with a repeating five-value key.
    private static String decode(char[] chars) {
        // The switch on i % 5 makes the key pattern repeat every five characters. Results
        // overwrite the input array, and the returned string is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends Message.HandlerBase {
        void handle(TestLogServiceMessage message, ManagementConnection connection);
    }
}
