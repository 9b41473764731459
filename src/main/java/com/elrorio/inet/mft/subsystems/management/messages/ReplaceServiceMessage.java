/*
 * Describes replacing one service descriptor with another in a domain. accept passes the message
 * and its connection to the Handler's handle method. The full constructor checks the domain name
 * and the new descriptor with Assert.notNull and stores the old descriptor as given. All three
 * setters check their argument. The no-argument constructor leaves every field null until the
 * setters run. toString prints the domain, old descriptor and new descriptor, each after a static
 * label that toChars and decrypt build once when the class initializes.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class ReplaceServiceMessage implements Message<ReplaceServiceMessage.Handler> {

    private String domainName;

    private ServiceDescriptor oldDescriptor;

    private ServiceDescriptor newDescriptor;

    /**
     * oldDescriptor is stored without a null check here, so it may be null after construction.
     * toString then prints it as "null".
     */
    public ReplaceServiceMessage(String domainName, ServiceDescriptor oldDescriptor, ServiceDescriptor newDescriptor) {
        Assert.notNull(domainName);

        this.domainName = domainName;
        this.oldDescriptor = oldDescriptor;
        Assert.notNull(newDescriptor);

        this.newDescriptor = newDescriptor;
    }

    public ReplaceServiceMessage() {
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

    public ServiceDescriptor getOldDescriptor() {
        return oldDescriptor;
    }

    /**
     * Unlike the constructor, this setter passes the value to Assert.notNull, so a null old
     * descriptor can enter only through the constructor.
     */
    public void setOldDescriptor(ServiceDescriptor oldDescriptor) {
        Assert.notNull(oldDescriptor);
        this.oldDescriptor = oldDescriptor;
    }

    public ServiceDescriptor getNewDescriptor() {
        return newDescriptor;
    }

    public void setNewDescriptor(ServiceDescriptor newDescriptor) {
        Assert.notNull(newDescriptor);
        this.newDescriptor = newDescriptor;
    }

    @Override
    public String toString() {
        // Labels are read in the order 1, 2, 0, so each array slot belongs to one field: labels[1]
        // to the domain, labels[2] to the old descriptor and labels[0] to the new descriptor.
        return labels[1] + domainName + '\'' +
                labels[2] + oldDescriptor +
                labels[0] + newDescriptor +
                '}';
    }

    private static final String[] labels = {
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars(""))
    };
    public interface Handler extends HandlerBase {
        public void handle(ReplaceServiceMessage message, ManagementConnection connection);
    }

    /*
     * XOR decoding of the obfuscated string constants above.
     */
    private static char[] toChars(String s) {
        char[] dst = s.toCharArray();
        if (dst.length == 1) {
            // Only a single-character input is XORed with 'x' here. decrypt then XORs that same
            // character again, with 57 at index 0.
            dst[0] ^= 'x';
        }
        return dst;
    }

    private static String decrypt(char[] dst) {
        for (int i = 0, len = dst.length; i < len; i++) {
            int c = dst[i];
            // The key depends on i % 5; for example, index 9 gives 4, which falls to the default
            // case and uses 120.
            switch (i % 5) {
                case 0:
                    c ^= 57;
                    break;
                case 1:
                    c ^= 80;
                    break;
                case 2:
                    c ^= 28;
                    break;
                case 3:
                    c ^= 18;
                    break;
                default:
                    c ^= 120;
            }

            dst[i] = (char) c;
        }
        return new String(dst).intern();
    }

}
