/*
 * Adapts an FtpResourceDescriptor to ResourceDescriptorInfo. Name, host, connection type and
 * username pass straight through, and the port becomes decimal text. The mode text is
 * PASSIVE_LABEL for passive descriptors and an empty string otherwise. That label is computed
 * once, at class load, through toXorChars and decode.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourceDescriptorInfo;
import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

class FtpResourceDisplay implements ResourceDescriptorInfo {
    private final FtpResourceDescriptor descriptor;

    private static final String PASSIVE_LABEL = decode(toXorChars(""));

    public FtpResourceDisplay(FtpResourceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getName() {
        return descriptor.getName();
    }

    public String getHost() {
        return descriptor.getHost();
    }

    public String getPortText() {
        return Integer.toString(descriptor.getPort());
    }

    public String getConnectionType() {
        return descriptor.getConnectionType();
    }

    public String getUsername() {
        return descriptor.getUsername();
    }

    public String getModeText() {
        return (descriptor.getPassive()) ? PASSIVE_LABEL : "";
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Only single-character input is XORed here with the default key; any other length comes back
     * as its plain char array.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 73);
        }

        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decode(char[] chars) {
        int length = chars.length;

        for(int i = 0; length > i; ++i) {
            // The key starts at the default and is replaced by index modulo 5. Case 3 falls into
            // the empty case 4, so index 3 keeps case 3's key and index 4 keeps the default.
            char key = 73;
            switch(i % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 127;
                case 4:
            }

            chars[i] = (char)(chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }
}
