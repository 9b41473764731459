/*
 * Signals a missing remote file by wrapping the filename between two fixed message parts and
 * keeping the name for getFilename. Both parts are decoded once at class load with the same
 * positional XOR scheme as the other classes here, using this class's own keys.
 */
package com.elrorio.inet.sftp;

public class SftpFileNotFoundException extends SftpException {

	private String filename;

	private static final String[] messages = {
			decodeXor(toXorChars("")),
			decodeXor(toXorChars("")) };

	public SftpFileNotFoundException(String filename) {
		// String concatenation turns a null filename into "null" inside the message, while
		// getFilename still returns null.
		super(messages[0] + filename + messages[1]);
		this.filename = filename;
	}

	public String getFilename() {
		return this.filename;
	}

	/**
	 * Only a one-character input receives the extra 0x5c XOR before the positional pass.
	 */
	private static char[] toXorChars(final String xorDecoded) {
		final char[] xorChars = xorDecoded.toCharArray();
		if (xorChars.length == 1)
			xorChars[0] ^= 0x5c;
		return xorChars;
	}

	// XORs each character with a key chosen by its position to recover the plain string
	private static String decodeXor(final char[] xorEncoded) {
		char[] decoded = xorEncoded;
		for (int i = 0, length = decoded.length; i < length; i++) {
			int key;
			// Keys repeat every five characters as 85, 77, 63, 118, 92, and the default branch
			// cannot be reached.
			switch (i % 5) {
				case 2:
					key = 63;
					break;
				case 3:
					key = 118;
					break;
				case 4:
					key = 92;
					break;
				case 1:
					key = 77;
					break;
				case 0:
					key = 85;
					break;
				default:
					key = 92;
					break;
			}
			decoded[i] ^= key;
		}
		return new String(decoded).intern();
	}
}
