/*
 * Fixed set of three transfer modes, each wrapping one string value, with fromValue mapping text
 * back to the shared instance. The constructor is private, so fromValue only ever returns one of
 * these three objects, and equals and hashCode also compare by value.
 */
package com.elrorio.inet.ftp;

public final class TransferMode {
    public static final TransferMode ONE = new TransferMode("1");
    public static final TransferMode TWO = new TransferMode("2");
    /**
     * THREE's value is built at class load by the helpers below, while ONE and TWO use literal
     * values.
     */
    public static final TransferMode THREE = new TransferMode(decodeString(decodeChars("")));


    /**
     * Matching is exact and case-sensitive; unmatched input, including null, returns null instead
     * of throwing.
     */
    public static TransferMode fromValue(String value){
        if (ONE.value.equals(value)){
            return ONE;
        }

        if (TWO.value.equals(value)){
            return TWO;
        }

        if (THREE.value.equals(value)) {
            return THREE;
        }

        return null;
    }


    private final String value;

    private TransferMode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        // Exact class comparison, so only another TransferMode can be equal.
        if ((o == null) || (this.getClass() != o.getClass())) {
            return false;
        }

        TransferMode mode = (TransferMode)o;
        return value.equals(mode.value);

    }

    @Override
    public int hashCode() {
        // Hashing the value keeps hashCode consistent with equals.
        return value.hashCode();
    }

    @Override
    public String toString() {
        // Returns the raw value, the same text that fromValue accepts.
        return value;
    }

    private static char[] decodeChars(String str){
        char[] buffer = str.toCharArray();
        if (buffer.length == 1){
            // Only one-character input gets this extra XOR.
            buffer[0] ^= '_';
        }

        return buffer;
    }



    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] buffer){
        for(int i=0, length = buffer.length; i<length; i++){
            char ch = buffer[i];
            int key;
            // Index i takes the key for i % 5, so the keys repeat every five characters.
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 95;
                    break;
            }
            buffer[i] = (char)(ch ^ key);
        }

        return new String(buffer).intern();
    }
}
