/*
 * Wraps an array of IP access rules, and every path that sets the array checks it for null. The
 * no-argument constructor uses a static default pair of rules that all such instances share.
 * toString puts a prefix decoded at class load before the rule list.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;

import java.util.Arrays;

public class IPAccessServiceDescriptor implements ServiceDescriptor {
	/**
	 * Built during class initialisation through the decoders below; static methods can run here
	 * even though they appear later in the source.
	 */
	private static final IPAccessRule[] DEFAULT_RULES = new IPAccessRule[]{
		new IPAccessRule(decodeString(decodeChars("")), decodeString(decodeChars("")), true),
		new IPAccessRule(decodeString(decodeChars("")), decodeString(decodeChars("")), true)
	};

	private IPAccessRule[] rules;

	public IPAccessServiceDescriptor(IPAccessRule[] rules) {
		setRules(rules);
	}

	public IPAccessServiceDescriptor() {
		// Passes the static array itself, so every default-constructed instance holds the same
		// DEFAULT_RULES array; changing an element through getRules affects all of them.
		this(DEFAULT_RULES);
	}

	public IPAccessRule[] getRules() {
		return rules;
	}

	public void setRules(IPAccessRule[] rules) {
		Assert.notNull(rules);
		this.rules = rules;
	}

	@Override public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append(rulesPrefix).append(Arrays.toString(rules)).append('}');
		return sb.toString();
	}

	/**
	 * Static initialisers run in textual order, so this is set after DEFAULT_RULES but before any
	 * instance can call toString.
	 */
	private static final String rulesPrefix = decodeString(decodeChars(""));

	// Turns an encoded literal into chars, flipping a single char with the key.
	private static char[] decodeChars(String s) {
		char chars[] = s.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 117;
		return chars;
	}

	// XORs the chars with a repeating five-value key and interns the result.
	private static String decodeString(char chars[]) {
		// Position i uses key entry i % 5, so index 3 takes 67 and index 5 wraps back to 77.
		for (int i = 0, len = chars.length; i < len; i++) {
			switch (i % 5) {
				case 0:
					chars[i] ^= 77;
					break;

				case 1:
					chars[i] ^= 58;
					break;

				case 2:
					chars[i] ^= 73;
					break;

				case 3:
					chars[i] ^= 67;
					break;

				default:
					chars[i] ^= 117;
					break;
			}
		}

		return (new String(chars)).intern();
	}
}
