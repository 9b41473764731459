/*
 * Pairs a logout timeout value with a cancel timeout and renders both through a decoded string
 * table. Neither setter checks its argument, so any long, including negatives, is stored, and the
 * no-argument constructor starts both at 0.
 */
package com.elrorio.inet.mft.management.descriptors;

public class AutoLogoutTimeout {

    private long value;
    private long cancelTimeout;

    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public AutoLogoutTimeout(long value, long cancelTimeout) {
        // Goes through the setters like the other descriptors, though here they only assign.
        setValue(value);
        setCancelTimeout(cancelTimeout);
    }

    public AutoLogoutTimeout() {
        this(0, 0);
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public long getCancelTimeout() {
        return cancelTimeout;
    }

    public void setCancelTimeout(long cancelTimeout) {
        this.cancelTimeout = cancelTimeout;
    }

    @Override
    public String toString() {
        // Order is strings[1], value, strings[0], cancelTimeout, closing brace; the table's
        // indexes are used in reverse.
        return strings[1] + value + strings[0] + cancelTimeout + '}';
    }
    private static char[] toXorChars(String stringsXor) {
        char[] chars
                = stringsXor.toCharArray();
        // A one-char input is XORed with 0x4f here, then again with the index-0 key in xorDecode.
        if(chars.length==1){
            chars[0]^=0x4f;
        }
        return chars;
    }

    // XORs each char with a repeating five-value key
    private static String xorDecode(char[] xorStrings){
        int length = xorStrings.length;
        char[] chars = xorStrings;
        for (int i = 0; length > i; i++) {
            char aChar = chars[i];
            int keyChar;
            switch (i % 5) {
                case 0:
                    keyChar = '\u001A';
                    break;
                case 1:
                    keyChar = 'R';
                    break;
                case 2:
                    keyChar = 'i';
                    break;
                case 3:
                    keyChar = '\t';
                    break;
                default:
                    keyChar = 'O';
                    break;
            }
            aChar ^= keyChar;
            chars[i] = aChar;
        }
        // intern() makes equal decoded texts share one pooled String.
        return new String(chars).intern();
    }

}
