/*
 * Sends an EmailServiceDescriptor to an EmailServiceConfigurationMessage.Handler, and accept
 * dispatches to handle with this message and its connection. The descriptor can be built from a
 * configuration plus Properties, passed in whole, or set later through setDescriptor, while the
 * no-argument constructor leaves it null.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.EmailServiceDescriptor;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

import java.util.Properties;

public class EmailServiceConfigurationMessage implements Message<EmailServiceConfigurationMessage.Handler> {

    private EmailServiceDescriptor descriptor;

    public EmailServiceConfigurationMessage(EmailServiceConfiguration configuration, Properties properties) {
        // Builds the descriptor first and then delegates, so the null check below runs on the new
        // descriptor and not on configuration or properties themselves.
        this(new EmailServiceDescriptor(configuration, properties));
    }

    public EmailServiceConfigurationMessage(EmailServiceDescriptor descriptor) {
        // Rejecting null here keeps toString and handlers from seeing an unset descriptor once
        // this constructor is used.
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public EmailServiceConfigurationMessage() {
    }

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

    @Override
    public String toString() {
        return label + descriptor + '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(EmailServiceConfigurationMessage message, ManagementConnection connection);
    }

    private static final String label= unscramble(toMaskedChars("" + "" + ""));

    private static char[] toMaskedChars(String value) {
        char[] chars= value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x70;
        }
        return chars;
    }

    // Decodes the XOR-obfuscated label text.
    private static String unscramble(char[] scrambled) {
        int count = scrambled.length;
        for (int i=0; i < count; i++) {
            // Each character is XORed with a key picked by i % 5, so for a five-character array,
            // positions 0 to 4 get 0x61, 0x33, 0x05, 0x5a and 0x70 in turn.
            scrambled[i] ^=
                    switch (i % 5) {
                        case 0 -> 0x61;
                        case 1 -> 0x33;
                        case 2 -> 0x05;
                        case 3 -> 0x5a;
                        default -> 0x70;
                    };
        }
        return new String(scrambled).intern();
    }
}
