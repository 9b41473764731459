/*
 * Gives FileKeyProvider a fixed file path, FILE_PATH, which is decoded once when the class loads.
 * Every instance is built the same way, with no per-instance settings.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.SuppressObfuscation;

public @SuppressObfuscation class PgpFileKeyProvider extends FileKeyProvider {

	/**
	 * This static field is initialised at class load, before any constructor runs, so the super
	 * call always receives the decoded value.
	 */
	private static final String FILE_PATH = xorDecode(toXorChars(""));

/* =========== CONSTRUCTORS ===================================================*/
    
	public PgpFileKeyProvider() {
		super(FILE_PATH, "");
	}

    // Converts an encoded literal to chars, pre-masking a single-char value
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\25';
        }
        return chars;
    }

    // XOR-decodes the chars with a repeating five-char key
    private static String xorDecode(char[] chars) {
        // XORs each char with one of five key chars chosen by position modulo 5, then interns the
        // result.
        for (int i=0, n=chars.length; i<n; i++) {
            switch (i%5) {
                case 0:
                    chars[i] = (char)(chars[i] ^ '\31');
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ '\66');
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ 'y');
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ '5');
                    break;
                default:
                    chars[i] = (char)(chars[i] ^ '\25');
                    break;
            }
        }
        return new String(chars).intern();
    }
}
