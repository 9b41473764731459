/*
 * Transports a FailoverServiceConfiguration to FailoverServiceConfigurationMessage.Handler, with
 * accept passing this message and the connection straight to handle. The configuration is set by
 * the one-argument constructor or by setConfiguration, both checked with Assert.notNull, and
 * getConfiguration returns the stored reference.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class FailoverServiceConfigurationMessage implements Message<FailoverServiceConfigurationMessage.Handler> {

    private FailoverServiceConfiguration configuration;

    public FailoverServiceConfigurationMessage(FailoverServiceConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    /**
     * Leaves configuration null, and toString then yields the label followed by "null}".
     */
    public FailoverServiceConfigurationMessage() {
    }

    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public FailoverServiceConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(FailoverServiceConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    @Override
    public String toString() {
        // String concatenation calls the configuration's own toString, or inserts "null" when the
        // field is unset.
        return label + configuration + '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(FailoverServiceConfigurationMessage message, ManagementConnection connection);
    }

    private static final String label= unscramble(toMaskedChars("" + "" + ""));

    private static char[] toMaskedChars(String value) {
        char[] chars= value.toCharArray();
        if (chars.length == 1) {
            // Only an array of length one is touched here, and this XOR with 0x13 stacks with the
            // index-0 key 0x3d that unscramble applies later.
            chars[0] ^= 0x13;
        }
        return chars;
    }

    // Decodes the XOR-obfuscated label text.
    private static String unscramble(char[] scrambled) {
        int count = scrambled.length;
        for (int i=0; i < count; i++) {
            scrambled[i] ^=
                    switch (i % 5) {
                        case 0 -> 0x3d;
                        case 1 -> 0x59;
                        case 2 -> 0x7b;
                        case 3 -> 0x68;
                        default -> 0x13;
                    };
        }
        // Interning returns the pooled instance, and label is assigned only once, during class
        // initialization.
        return new String(scrambled).intern();
    }
}
