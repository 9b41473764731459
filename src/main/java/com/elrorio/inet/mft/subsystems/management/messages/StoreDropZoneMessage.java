/*
 * Carries a domain name and a DropZoneDescriptor, and passes itself through accept to a
 * StoreDropZoneMessage.Handler along with the caller's ManagementConnection. Values can come from
 * the two-argument constructor or from the setters after the no-argument constructor, and both
 * paths check them with Assert.notNull. toString combines the two values with two labels that the
 * private static helpers build once when the class loads.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.DropZoneDescriptor;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class StoreDropZoneMessage implements Message<StoreDropZoneMessage.Handler> {

    private String domainName;
    private DropZoneDescriptor dropZone;

    /**
     * Creates a new {@link StoreDropZoneMessage}.
     *
     * @param domainName domainName
     * @param dropZone   dropZone
     */
    public StoreDropZoneMessage(String domainName, DropZoneDescriptor dropZone) {
        // Each argument is checked just before it is assigned, so the domain name is stored before
        // the drop zone is checked.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(dropZone);
        this.dropZone = dropZone;
    }

    /**
     * Both fields stay null until setDomainName and setDropZone are called.
     */
    public StoreDropZoneMessage() {
    }

    /**
     * The handler receives this concrete type, so it needs no instanceof check.
     */
    public void accept(StoreDropZoneMessage.Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public DropZoneDescriptor getDropZone() {
        return dropZone;
    }

    public void setDropZone(DropZoneDescriptor dropZone) {
        Assert.notNull(dropZone);
        this.dropZone = dropZone;
    }

    @Override
    public String toString() {
        // The output order is labels[1], the domain name, a quote, labels[0], the drop zone and a
        // closing brace.
        return labels[1] +
                domainName +
                '\'' +
                labels[0] +
                dropZone +
                '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(StoreDropZoneMessage message, ManagementConnection connection);
    }

    /**
     * The trailing comma in the initializer is legal Java and still yields a two-element array.
     */
    private static final String[] labels = {decodeString(toXorChars("")), decodeString(toXorChars("")),};

    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            // A one-character source is XORed with '+', which is the same value decodeString uses
            // as its key at index 4; longer sources are left unchanged.
            chars[0] ^= '+';
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each character is XORed with the key for index % 5; for example, index 9 takes key 43.
        // Applying the method a second time restores the original characters.
        for (int i = 0, l = chars.length; l > i; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 43;
                    break;
            }
            chars[i] =  (char) (chars[i] ^ key);
        }
        // Returns the interned String.
        return new String(chars).intern();
    }

}
