/*
 * ClassNameCellRenderer preset with a fixed package name, which is computed once from a literal by
 * this class's own helper methods.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

class DefaultClassNameCellRenderer extends ClassNameCellRenderer {

    /**
     * Static, so it is computed when the class loads and is ready before the constructor passes it
     * to super.
     */
    private static final String prefix = decodeChars(stringToChars(""));

    public DefaultClassNameCellRenderer() {
        super(prefix);
    }
	
	/**
	 * A one-character input is XORed with 0x4b here; longer inputs are left to decodeChars.
	 */
	private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4b;
        }
        return chars;
    }

    // Decodes a string masked with a repeating five-key XOR.
	private static String decodeChars(char[] encoded) {
        int keyLen = 5;
        int encodedLen = encoded.length;
        for (int i = 0; i < encodedLen; i++) {
            switch (i % keyLen) {
                case 0:
                    encoded[i] = (char) (encoded[i] ^ 0x0f);
                    break;
                case 1:
                    encoded[i] = (char) (encoded[i] ^ 0x4a);
                    break;
                case 2:
                    encoded[i] = (char) (encoded[i] ^ 0x27);
                    break;
                case 3:
                    encoded[i] = (char) (encoded[i] ^ 0x4f);
                    break;
                default:
                    encoded[i] = (char) (encoded[i] ^ 0x4b);
                    break;
            }
        }
        return new String(encoded).intern();
	}
}
