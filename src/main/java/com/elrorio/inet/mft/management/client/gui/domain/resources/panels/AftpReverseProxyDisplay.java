/*
 * Presents an AftpReverseProxyDescriptor as the strings that ResourceDescriptorInfo needs, reading
 * the descriptor again on each call instead of caching values. The port becomes decimal text. The
 * connection type is a fixed prefix plus the transport enum name. The mode text is looked up
 * through a Resources object, under a key built from the security mode name.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import com.elrorio.inet.mft.AftpReverseProxyDescriptor;
import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourceDescriptorInfo;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.resources.ResourceDescriptor;

public class AftpReverseProxyDisplay implements ResourceDescriptorInfo {

    private final AftpReverseProxyDescriptor descriptor;
    private final Resources resources;

    /**
     * Filled once during class initialization, before any constructor runs. Entry 2 is passed to
     * the Resources constructor, entry 1 prefixes the connection type, and entry 0 prefixes the
     * mode lookup key.
     */
    private static final String[] ENCODED_STRINGS = new String[]{
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars(""))
    };

    public AftpReverseProxyDisplay(AftpReverseProxyDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        resources = new Resources(ENCODED_STRINGS[2]);
    }

    public String getName() {
        return descriptor.getName();
    }

    public String getHost() {
        return this.descriptor.getHost();
    }

    public String getPortText() {
        return Integer.toString(this.descriptor.getPort());
    }

    public String getUsername() {
        return this.descriptor.getUsername();
    }

    public String getConnectionType() {
        return ENCODED_STRINGS[1] + this.descriptor.getTransportType().name();
    }

    public String getModeText() {
        return this.resources.getString(ENCODED_STRINGS[0] + this.descriptor.getSecurityMode().name());
    }

    public ResourceDescriptor getDescriptor() {
        return this.descriptor;
    }

    /**
     * Only input of exactly one character gets an extra XOR with the default key here; empty and
     * longer inputs are returned unchanged.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 44);
        }

        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decode(char[] chars) {
        int length = chars.length;

        for(int i = 0; length > i; ++i) {
            // Case 3 has no break and falls into the empty case 4, so index 8 (8 % 5 = 3) keeps
            // case 3's key, while index 9 keeps the starting key.
            char key = 44;
            switch(i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 9;
                case 4:
            }

            chars[i] = (char)(chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }
}
