/*
 * Names one domain in a management message. accept passes the message and its connection to the
 * Handler's handle method. The one-argument constructor and setDomainName both check the name with
 * Assert.notNull. The no-argument constructor leaves it null until the setter runs. toString
 * prints a static label, then the name, then a closing quote and brace.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class PauseDomainMessage implements Message<PauseDomainMessage.Handler> {

    private String domainName;

    public PauseDomainMessage(String domainName) {
        Assert.notNull(domainName);

        this.domainName = domainName;
    }

    /**
     * domainName stays null until setDomainName is called, and getDomainName returns null until
     * then.
     */
    public PauseDomainMessage() {
    }

    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    @Override
    public String toString() {
        // If domainName is still null, string concatenation prints it as "null" here instead of
        // failing.
        return label + domainName + '\'' +
                '}';
    }

    private static final String label =
            decrypt(toChars(""));

    public interface Handler extends HandlerBase {
        public void handle(PauseDomainMessage message, ManagementConnection connection);
    }

    /*
     * XOR decoding of the obfuscated string constant above.
     */
    private static char[] toChars(String s) {
        char[] dst = s.toCharArray();
        // A one-character input is XORed with 'Z' here before decrypt applies its key for index 0.
        if (dst.length == 1) {
            dst[0] ^= 'Z';
        }
        return dst;
    }

    private static String decrypt(char[] dst) {
        for (int i = 0, len = dst.length; i < len; i++) {
            int c = dst[i];
            // The key cycles every five characters; for example, index 3 uses 91 and index 8 (8 %
            // 5 = 3) uses 91 as well.
            switch (i % 5) {
                case 0:
                    c ^= 72;
                    break;
                case 1:
                    c ^= 37;
                    break;
                case 2:
                    c ^= 46;
                    break;
                case 3:
                    c ^= 91;
                    break;
                default:
                    c ^= 90;
            }

            dst[i] = (char) c;
        }
        return new String(dst).intern();
    }

}
