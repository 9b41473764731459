/*
 * Holds three limits: a maximum attempt count, a maximum timeout and a restoring timeout. Both
 * constructors route through the setters, so their checks hold from construction on. Attempts and
 * maxTimeout must be above zero, and restoringTimeout must be at least zero. The messages for
 * those checks and the toString labels come from a table decoded in the static block.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class IPAuthorizationServiceDescriptor implements ServiceDescriptor {

	/**
	 * Default for maxAttempts; DEFAULT_TIMEOUT below is the default for both maxTimeout and
	 * restoringTimeout.
	 */
	public static final int DEFAULT_ATTEMPTS = 3;
	public static final long DEFAULT_TIMEOUT = 60000;

	private int maxAttempts;
	private long maxTimeout;
	private long restoringTimeout;

	public IPAuthorizationServiceDescriptor(int maxAttempts, long maxTimeout, long restoringTimeout) {
		// The order decides which check fails first: with maxAttempts 0 and maxTimeout -1, the
		// attempts check throws and the timeouts are never checked.
		setMaxAttempts(maxAttempts);
		setMaxTimeout(maxTimeout);
		setRestoringTimeout(restoringTimeout);
	}

	public IPAuthorizationServiceDescriptor() {
		this(DEFAULT_ATTEMPTS, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
	}

	public int getMaxAttempts() {
		return maxAttempts;
	}

	public void setMaxAttempts(int maxAttempts) {
		// The int is widened to long for Assert.greater against 0L, so 1 is the smallest accepted
		// value.
		Assert.greater(maxAttempts, 0L, s[1]);
		this.maxAttempts = maxAttempts;
	}

	public long getMaxTimeout() {
		return maxTimeout;
	}

	public void setMaxTimeout(long maxTimeout) {
		Assert.greater(maxTimeout, 0L, s[5]);
		this.maxTimeout = maxTimeout;
	}

	public long getRestoringTimeout() {
		return restoringTimeout;
	}

	public void setRestoringTimeout(long restoringTimeout) {
		// Uses greaterOrEqual, unlike the other two setters, so zero is accepted here.
		Assert.greaterOrEqual(restoringTimeout, 0L, s[0]);
		this.restoringTimeout = restoringTimeout;
	}

	@Override public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append(s[2]).append(maxAttempts).append(s[3]).append(maxTimeout).append(s[4])
			.append(restoringTimeout).append('}');
		return sb.toString();
	}

	private static String[] s;

	static {
		// Filled locally and assigned to the field once all six entries exist.
		String[] s = new String[6];
		s[0] = decodeString(decodeChars(""));
		s[1] = decodeString(decodeChars(""));
		s[2] = decodeString(decodeChars(""));
		s[3] = decodeString(decodeChars(""));
		s[4] = decodeString(decodeChars(""));
		s[5] = decodeString(decodeChars(""));
		IPAuthorizationServiceDescriptor.s = s;
	}

	// Turns an encoded literal into chars, flipping a single char with the key.
	private static char[] decodeChars(String s) {
		char chars[] = s.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 83;
		return chars;
	}

	// XORs the chars with a repeating five-value key and interns the result.
	private static String decodeString(char chars[]) {
		// Index i takes key entry i % 5, so index 2 uses 75 and index 6 uses 51.
		for (int i = 0, len = chars.length; i < len; i++) {
			switch (i % 5) {
				case 0:
					chars[i] ^= 62;
					break;

				case 1:
					chars[i] ^= 51;
					break;

				case 2:
					chars[i] ^= 75;
					break;

				case 3:
					chars[i] ^= 5;
					break;

				default:
					chars[i] ^= 83;
					break;
			}
		}

		return (new String(chars)).intern();
	}
}
