package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class StoreDomainMessage implements Message<StoreDomainMessage.Handler> {

    private DomainDescriptor descriptor;

    /**
     * Creates a new {@link StoreDomainMessage}.
     *
     * @param descriptor descriptor
     */
    public StoreDomainMessage(DomainDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public StoreDomainMessage() {
    }

    public void accept(StoreDomainMessage.Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public DomainDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(DomainDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    @Override
    public String toString() {
        return domainLabel +
                descriptor +
                '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(StoreDomainMessage message, ManagementConnection connection);
    }

    private static final String domainLabel = decodeString(toXorChars(""));

    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\u0002';
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, l = chars.length; l > i; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[i] =  (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
