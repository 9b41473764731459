/*
 * Names a drop zone within a domain in a management message. accept passes the message and its
 * connection to the Handler's handle method. The two-argument constructor and both setters check
 * each name with Assert.notNull before storing it. The no-argument constructor leaves both names
 * null until the setters run. toString prints each name after its own static label; toChars and
 * decrypt build the labels once when the class initializes.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class PurgeDropZoneMessage implements Message<PurgeDropZoneMessage.Handler> {

    private String domainName;

    private String dropZoneName;

    /**
     * The domain name is checked and stored before the drop-zone name is checked, so a null
     * dropZoneName stops construction only after domainName has already been stored.
     */
    public PurgeDropZoneMessage(String domainName, String dropZoneName) {
        Assert.notNull(domainName);

        this.domainName = domainName;
        Assert.notNull(dropZoneName);

        this.dropZoneName = dropZoneName;
    }

    public PurgeDropZoneMessage() {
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

    public String getDropZoneName() {
        return dropZoneName;
    }

    public void setDropZoneName(String dropZoneName) {
        Assert.notNull(dropZoneName);
        this.dropZoneName = dropZoneName;
    }

    @Override
    public String toString() {
        // The labels are used out of array order: labels[1] comes before the domain name and
        // labels[0] before the drop-zone name.
        return labels[1] + domainName + '\'' +
                labels[0] + dropZoneName + '\'' +
                '}';
    }

    private static final String[] labels = {
            decrypt(toChars("")),
            decrypt(toChars(""))
    };
    public interface Handler extends HandlerBase {
        public void handle(PurgeDropZoneMessage message, ManagementConnection connection);
    }

    /*
     * XOR decoding of the obfuscated string constants above.
     */
    private static char[] toChars(String s) {
        char[] dst = s.toCharArray();
        if (dst.length == 1) {
            // Only one-character inputs get this XOR with the character code 0x18, which equals
            // the default-case key in decrypt.
            dst[0] ^= '\u0018';
        }
        return dst;
    }

    private static String decrypt(char[] dst) {
        for (int i = 0, len = dst.length; i < len; i++) {
            int c = dst[i];
            // Key selection by i % 5: index 0 uses 110, index 1 uses 81, and index 4 falls to the
            // default case and uses 24.
            switch (i % 5) {
                case 0:
                    c ^= 110;
                    break;
                case 1:
                    c ^= 81;
                    break;
                case 2:
                    c ^= 68;
                    break;
                case 3:
                    c ^= 76;
                    break;
                default:
                    c ^= 24;
            }

            dst[i] = (char) c;
        }
        return new String(dst).intern();
    }

}
