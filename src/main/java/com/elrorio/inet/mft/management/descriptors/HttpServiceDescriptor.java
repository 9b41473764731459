/*
 * Holds two flags that say whether plain HTTP and HTTPS are allowed; both are false by default.
 * Equality ignores the flags, and toString labels them with text decoded once in the static block.
 */
package com.elrorio.inet.mft.management.descriptors;

public class HttpServiceDescriptor implements TransportServiceDescriptor {

	private boolean httpAllowed;
	private boolean httpsAllowed;

	/**
	 * Goes through the setters, so any checks added there also apply during construction.
	 */
	public HttpServiceDescriptor(boolean httpAllowed, boolean httpsAllowed) {
		setHttpAllowed(httpAllowed);
		setHttpsAllowed(httpsAllowed);
	}

	public HttpServiceDescriptor() {
		this(false, false);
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
	 * Returns true for any HttpServiceDescriptor whatever its two flags, so two instances with
	 * different settings compare equal.
	 */
	@Override public boolean equals(Object obj) {
		return obj instanceof HttpServiceDescriptor;
	}

	@Override public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append(s[1]).append(httpAllowed).append(s[0]).append(httpsAllowed).append('}');
		return sb.toString();
	}

	private static String[] s;

	static {
		// Filled locally and assigned to the field once both entries exist.
		String[] s = new String[2];
		s[0] = decodeString(decodeChars(""));
		s[1] = decodeString(decodeChars(""));
		HttpServiceDescriptor.s = s;
	}

	// Turns an encoded literal into chars, flipping a single char with the key.
	private static char[] decodeChars(String s) {
		char chars[] = s.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 104;
		return chars;
	}

	// XORs the chars with a repeating five-value key and interns the result.
	private static String decodeString(char chars[]) {
		// Index i takes key entry i % 5; for example, index 6 uses 31 and index 4 uses 104.
		for (int i = 0, len = chars.length; i < len; i++) {
			switch (i % 5) {
				case 0:
					chars[i] ^= 52;
					break;

				case 1:
					chars[i] ^= 31;
					break;

				case 2:
					chars[i] ^= 2;
					break;

				case 3:
					chars[i] ^= 3;
					break;

				default:
					chars[i] ^= 104;
					break;
			}
		}

		return (new String(chars)).intern();
	}
}
