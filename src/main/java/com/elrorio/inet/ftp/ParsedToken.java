/*
 * Holds a token as a prefix and a value, where the prefix decides how setValue stores the value.
 * parse looks at position i, takes the first listed prefix literal found there, and then takes the
 * text up to the next occurrence of the search literal as the value. Instances can change through
 * setValue, and toString joins prefix, value and a trailing literal.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;

class ParsedToken {

	public static ParsedToken parse(String s, int i) {
		Assert.notNull(s);
		Assert.inRangeInclusive(i, 0L, s.length(), strings[1]);
		// The search literal must occur after i and not at i; a result of -1 or i fails this
		// check, so the substring below always has a valid end.
		Assert.less(i, s.indexOf("", i), strings[2]);
		String s1 = "";
		String s2 = "";
		// Only the first literal that matches is used, so the order counts when one literal starts
		// another; if none matches, s1 keeps its initial value.
		if (s.startsWith("", i))
			s1 = "";
		else if (s.startsWith("", i))
			s1 = "";
		else if (s.startsWith("", i))
			s1 = "";
		else if (s.startsWith("", i))
			s1 = "";
		else if (s.startsWith("", i))
			s1 = "";
		else if (s.startsWith(strings[0], i))
			s1 = strings[0];
		i += s1.length();
		String s3 = s.substring(i, s.indexOf("", i));
		return new ParsedToken(s1, s3);
	}

	public ParsedToken(String s, String s1) {
		Assert.notNull(s);
		Assert.notNull(s1);
		prefix = s;
		// prefix is assigned first because setValue chooses its branch by prefix.
		setValue(s1);
	}

	public ParsedToken(String s, long l) {
		this(s, Long.toString(l));
	}

	public ParsedToken(String s) {
		this(s, "");
	}

	public String getPrefix() {
		return prefix;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Tabs are rejected. Prefixes are compared by reference, and decodeString interns strings[0]
	 * so that it can match. For strings[0] the value is cut to three chars, so shorter input
	 * throws. Any other prefix needs a decimal long, so "007" is stored as "7" and text that is
	 * not a number throws NumberFormatException.
	 */
	public void setValue(String s) {
		Assert.isTrue(s.indexOf("\t") == -1, strings[3]);
		if (prefix == "" || prefix == "")
			value = "";
		else if (prefix == strings[0])
			value = s.substring(0, 3);
		else if (prefix == "")
			value = s;
		else
			value = Long.valueOf(s).toString();
	}

	public String toString() {
		return (new StringBuilder(String.valueOf(prefix))).append(value).append("").toString();
	}

	private static char[] decodeChars(String s) {
		char ac[] = s.toCharArray();
		if (ac.length == 1)
			ac[0] ^= 74;
		return ac;
	}

	private static String decodeString(char ac[]) {
		int i = ac.length;
		for (int j = 0; i > j; j++)
			ac[j] = (char) (ac[j] ^ (j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 74 : '\027' : '1' : '\006' : 'b'));

		return (new String(ac)).intern();
	}

	private static final String strings[] = { decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")) };
	private String prefix;
	private String value;

}
