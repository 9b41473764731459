/*
 * Describes a WebDAV transport service as two flags, one for plain HTTP and one for HTTPS, each
 * with a getter and setter. equals treats every instance as equal whatever the flags, and toString
 * labels the flags with strings built once when the class loads.
 */
package com.elrorio.inet.mft.management.descriptors;

public class WebDavServiceDescriptor implements TransportServiceDescriptor {

    private boolean httpAllowed;
    private boolean httpsAllowed;

    public WebDavServiceDescriptor(boolean httpAllowed, boolean httpsAllowed) {
        setHttpAllowed(httpAllowed);
        setHttpsAllowed(httpsAllowed);
    }

    /**
     * Both flags stay false until a setter is called.
     */
    public WebDavServiceDescriptor() {
    }

    public boolean getHttpAllowed() {
        return httpAllowed;
    }

    public void setHttpAllowed(boolean httpAllowed) {
        this.httpAllowed = httpAllowed;
    }

    public boolean getHttpsAllowed() {
        return httpsAllowed;
    }

    public void setHttpsAllowed(boolean httpsAllowed) {
        this.httpsAllowed = httpsAllowed;
    }

    /**
     * Only the type is compared, so descriptors with different httpAllowed or httpsAllowed values
     * are equal.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof WebDavServiceDescriptor;
    }

    @Override
    public String toString() {
        return strings[1] + httpAllowed + strings[0] + httpsAllowed + '}';
    }

    /**
     * Only a one-character input is changed, by an XOR with 0x58; longer inputs pass through as
     * they are.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        int len = chars.length;
        if (len == 1) {
            chars[0] ^= 0x58;
        }
        return chars;
    }

    /**
     * The mask depends on the index mod 5; for example, index 4 falls to the default case and uses
     * 0x58. The result is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; len > i; i++) {
            char c = chars[i];
            int mask;

            switch (i % 5) {
                case 0:
                    mask = 0x37;
                    break;
                case 1:
                    mask = 0x6d;
                    break;
                case 2:
                    mask = 0x57;
                    break;
                case 3:
                    mask = 0x75;
                    break;
                default:
                    mask = 0x58;
                    break;
            }

            chars[i] = (char) (c ^ mask);
        }

        return new String(chars).intern();
    }

    /**
     * In toString, index 1 precedes httpAllowed and index 0 precedes httpsAllowed.
     */
    private static final String strings[] = new String[] {
            decode(toXorChars("")),
            decode(toXorChars(""))
    };

}
