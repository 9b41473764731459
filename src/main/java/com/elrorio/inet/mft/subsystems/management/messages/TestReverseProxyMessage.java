/*
 * Carries one ResourceDescriptor and sends it, with the management connection, to a
 * TestReverseProxyMessage.Handler through accept. The one-argument constructor and setDescriptor
 * reject null with Assert. The no-argument constructor leaves the descriptor null. toString shows
 * a prefix decoded at class load, then the descriptor and a closing brace.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

public class TestReverseProxyMessage implements Message<TestReverseProxyMessage.Handler> {

    private ResourceDescriptor descriptor;
    /**
     * Built once at class load by toChars then decode, and used only in toString.
     */
    private static final String PREFIX = decode(toChars(""));

    public TestReverseProxyMessage(ResourceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    /**
     * No check runs here, so getDescriptor returns null until a descriptor is set.
     */
    public TestReverseProxyMessage() {
    }

    /**
     * Delivers this message and the connection to the handler's typed method.
     */
    public void accept(Handler events, ManagementConnection connection) {
        events.handle(this, connection);
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(ResourceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    @Override
    public String toString() {
        return PREFIX + descriptor + '}';
    }

    /**
     * XORs the char with 0x40 only when the string has exactly one character. All other strings
     * come back as plain char arrays.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x40;
        }
        return chars;
    }

    // Decodes a string constant by XOR with a repeating five-value key.
    private static String decode(char[] chars) {
        // The key is picked by i % 5; index 4, for example, falls to the default branch. The array
        // is changed in place and the string is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends Message.HandlerBase {
        void handle(TestReverseProxyMessage message, ManagementConnection connection);
    }
}
