package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.JmxServiceConfiguration;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class SetJmxServiceConfigurationMessage implements Message<SetJmxServiceConfigurationMessage.Handler> {

    private JmxServiceConfiguration configuration;

    public SetJmxServiceConfigurationMessage(JmxServiceConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    /**
     * configuration stays null until setConfiguration is called.
     */
    public SetJmxServiceConfigurationMessage() {
    }

    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public JmxServiceConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(JmxServiceConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public String toString() {
        return prefix + configuration + '}';
    }

    private static char[] toCharArrayPadded(String s) {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] = (char)(chars[0] ^ 0x7c);
        return chars;
    }

    private static String decodeXor(char chars[]) {
        int i = chars.length;
        char decoded[] = chars;
        for(int j = 0; i > j; j++) {
            char c = decoded[j];
            // j % 5 picks the key: for j = 8, 8 % 5 = 3, so the char is XORed with 0x2b.
            switch(j % 5) {
            case 0:
                c = (char)(c ^ 0x74);
                break;

            case 1:
                c = (char)(c ^ 0x47);
                break;

            case 2:
                c = (char)(c ^ 0x31);
                break;

            case 3:
                c = (char)(c ^ 0x2b);
                break;

            default:
                c = (char)(c ^ 0x7c);
                break;
            }
            decoded[j] = c;
        }

        return (new String(decoded)).intern();
    }

    private static final String prefix;

    static  {
        // Runs once at class initialization; the literal goes through toCharArrayPadded before
        // decodeXor, so the one-char case is handled first.
        prefix = decodeXor(toCharArrayPadded(""));
    }

    /**
     * Handlers implement this to receive the message; it extends Message.HandlerBase, so a handler
     * object can be passed where that base type is expected.
     */
    public static interface Handler extends com.elrorio.inet.mft.subsystems.management.Message.HandlerBase {

        public abstract void handle(SetJmxServiceConfigurationMessage message, ManagementConnection connection);
    }

}
