/*
 * Names one domain in a management message. accept passes the message and its connection to the
 * Handler's handle method. The one-argument constructor and setDomainName both check the name with
 * Assert.notNull. The no-argument constructor leaves it null until the setter runs. toString
 * prints a static label, the name, then a closing quote and brace.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class ResumeDomainMessage implements Message<ResumeDomainMessage.Handler> {

    private String domainName;

    public ResumeDomainMessage(String domainName) {
        Assert.notNull(domainName);

        this.domainName = domainName;
    }

    /**
     * The field stays null until setDomainName supplies a value.
     */
    public ResumeDomainMessage() {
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
        // A still-null domainName is printed as "null" by string concatenation.
        return label + domainName + '\'' +
                '}';
    }

    private static final String label =
            decrypt(toChars(""));

    public interface Handler extends HandlerBase {
        public void handle(ResumeDomainMessage message, ManagementConnection connection);
    }

    /*
     * XOR decoding of the obfuscated string constant above.
     */
    private static char[] toChars(String s) {
        char[] dst = s.toCharArray();
        if (dst.length == 1) {
            // Only one-character inputs get this XOR with 'R', which adds a second XOR on top of
            // decrypt's key for index 0.
            dst[0] ^= 'R';
        }
        return dst;
    }

    private static String decrypt(char[] dst) {
        for (int i = 0, len = dst.length; i < len; i++) {
            int c = dst[i];
            // The position modulo 5 chooses the key; for example, index 1 uses 89, and index 4
            // falls to the default case and uses 82.
            switch (i % 5) {
                case 0:
                    c ^= 49;
                    break;
                case 1:
                    c ^= 89;
                    break;
                case 2:
                    c ^= 81;
                    break;
                case 3:
                    c ^= 60;
                    break;
                default:
                    c ^= 82;
            }

            dst[i] = (char) c;
        }
        return new String(dst).intern();
    }

}
