/*
 * Names a trigger within a domain in a management message. accept passes the message and its
 * connection to the Handler's handle method. The two-argument constructor and both setters check
 * each name with Assert.notNull before storing it. The no-argument constructor leaves both names
 * null until the setters run. toString prints both names, each quoted after its own static label;
 * toChars and decrypt build the labels once when the class initializes.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class RunTriggerMessage implements Message<RunTriggerMessage.Handler> {

    private String domainName;

    private String triggerName;

    /**
     * The checks run in order, so a null triggerName stops construction only after domainName has
     * already been stored.
     */
    public RunTriggerMessage(String domainName, String triggerName) {
        Assert.notNull(domainName);

        this.domainName = domainName;
        Assert.notNull(triggerName);

        this.triggerName = triggerName;
    }

    public RunTriggerMessage() {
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

    public String getTriggerName() {
        return triggerName;
    }

    public void setTriggerName(String triggerName) {
        Assert.notNull(triggerName);
        this.triggerName = triggerName;
    }

    @Override
    public String toString() {
        // labels[1] comes before the domain name and labels[0] before the trigger name, so the
        // array order is the reverse of the print order.
        return labels[1] + domainName + '\'' +
                labels[0] + triggerName + '\'' +
                '}';
    }

    private static final String[] labels = {
            decrypt(toChars("")),
            decrypt(toChars(""))
    };
    public interface Handler extends HandlerBase {
        public void handle(RunTriggerMessage message, ManagementConnection connection);
    }

    /*
     * XOR decoding of the obfuscated string constants above.
     */
    private static char[] toChars(String s) {
        char[] dst = s.toCharArray();
        if (dst.length == 1) {
            // Only a single-character input is XORed with '[' here before decrypt applies its
            // per-position key.
            dst[0] ^= '[';
        }
        return dst;
    }

    private static String decrypt(char[] dst) {
        for (int i = 0, len = dst.length; i < len; i++) {
            int c = dst[i];
            // For example, index 3 uses 86, and index 5 wraps to case 0 and uses 97.
            switch (i % 5) {
                case 0:
                    c ^= 97;
                    break;
                case 1:
                    c ^= 8;
                    break;
                case 2:
                    c ^= 76;
                    break;
                case 3:
                    c ^= 86;
                    break;
                default:
                    c ^= 91;
            }

            dst[i] = (char) c;
        }
        return new String(dst).intern();
    }

}
