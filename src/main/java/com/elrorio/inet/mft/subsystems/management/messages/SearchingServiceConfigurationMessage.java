/*
 * Carries a SearchingServiceConfiguration in a management message. accept passes the message and
 * its connection to the Handler's handle method. The constructor and setConfiguration check the
 * value with Assert.notNull and store the reference without copying. The no-argument constructor
 * leaves it null until the setter runs. toString prints a static label, then the configuration's
 * own toString, then a closing brace.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.util.Assert;

public class SearchingServiceConfigurationMessage implements Message<SearchingServiceConfigurationMessage.Handler> {

    private SearchingServiceConfiguration configuration;

    /**
     * The reference is stored as passed, so later changes to the configuration object also show
     * through this message.
     */
    public SearchingServiceConfigurationMessage(SearchingServiceConfiguration configuration) {
        Assert.notNull(configuration);

        this.configuration = configuration;
    }

    public SearchingServiceConfigurationMessage() {
    }

    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public SearchingServiceConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(SearchingServiceConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    @Override
    public String toString() {
        // When configuration is still null, concatenation prints "null" instead of calling its
        // toString.
        return label
                + configuration +
                '}';
    }

    private static final String label =
            decrypt(toChars(""));

    public interface Handler extends HandlerBase {
        public void handle(SearchingServiceConfigurationMessage message, ManagementConnection connection);
    }

    /*
     * XOR decoding of the obfuscated string constant above.
     */
    private static char[] toChars(String s) {
        char[] dst = s.toCharArray();
        if (dst.length == 1) {
            // The integer 6 here matches decrypt's default-case key; a one-character input gets it
            // before decrypt also XORs index 0 with 102.
            dst[0] ^= 6;
        }
        return dst;
    }

    private static String decrypt(char[] dst) {
        for (int i = 0, len = dst.length; i < len; i++) {
            int c = dst[i];
            // The keys cycle every five characters; for example, index 3 is XORed with 23 and
            // index 8 (8 % 5 = 3) with 23 as well.
            switch (i % 5) {
                case 0:
                    c ^= 102;
                    break;
                case 1:
                    c ^= 115;
                    break;
                case 2:
                    c ^= 100;
                    break;
                case 3:
                    c ^= 23;
                    break;
                default:
                    c ^= 6;
            }

            dst[i] = (char) c;
        }
        return new String(dst).intern();
    }

}
