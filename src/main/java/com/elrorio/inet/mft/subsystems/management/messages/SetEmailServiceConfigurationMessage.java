package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.EmailServiceDescriptor;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class SetEmailServiceConfigurationMessage implements Message<SetEmailServiceConfigurationMessage.Handler> {

    private EmailServiceDescriptor descriptor;

    public SetEmailServiceConfigurationMessage(EmailServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    /**
     * Leaves descriptor null until setDescriptor runs; toString then prints null for it.
     */
    public SetEmailServiceConfigurationMessage() {
    }

    /**
     * The Message type parameter fixes the handler type, so accept needs no cast to reach the
     * handle method for this class.
     */
    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public EmailServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(EmailServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String toString() {
        return prefix + descriptor + '}';
    }

    private static char[] toCharArrayPadded(String s) {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] = (char)(chars[0] ^ 0x7e);
        return chars;
    }

    private static String decodeXor(char chars[]) {
        int i = chars.length;
        char decoded[] = chars;
        for(int j = 0; i > j; j++) {
            // c holds one char at a time; its XORed value is written back at the same index, so
            // the input array becomes the decoded text.
            char c = decoded[j];
            switch(j % 5) {
            case 0:
                c = (char)(c ^ 0x1f);
                break;

            case 1:
                c = (char)(c ^ 0x39);
                break;

            case 2:
                c = (char)(c ^ 0x3c);
                break;

            case 3:
                c = (char)(c ^ 0x62);
                break;

            default:
                c = (char)(c ^ 0x7e);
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

        public abstract void handle(SetEmailServiceConfigurationMessage message, ManagementConnection connection);
    }

}
