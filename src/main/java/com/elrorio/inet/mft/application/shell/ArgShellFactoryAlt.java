/*
 * A ShellCommand that works like ArgShellFactory but builds an ArgShellSessionAlt from the
 * parameter. Its title and prompt are two interned strings made when the class loads.
 */
package com.elrorio.inet.mft.application.shell;

public class ArgShellFactoryAlt implements ShellCommand {

	private final static String[] strings = {decodeXorString(toXorChars("")),
			decodeXorString(toXorChars(""))};

	public String getPrompt() {
		return strings[1];
	}

	public String getTitle() {
		return strings[0];
	}

	public ShellRequest createSession(String param) {
		return new ArgShellSessionAlt(param);
	}


	private static char[] toXorChars(String str) {
		char[] xorChars = str.toCharArray();
		// The extra XOR applies only when the input is exactly one character long.
		if (xorChars.length == 1) xorChars[0] = (char)(xorChars[0] ^ 0x2C);
		return xorChars;
	}


	private static String decodeXorString(char[] xorChars) {
		int len = xorChars.length;
		for (int i=0; i<len; i++) {
			// The five keys repeat every five characters; index 5 uses the first key again.
			xorChars[i] = (char)(xorChars[i] ^ (i % 5 == 0 ? 0x5A :
							(i % 5 == 1 ? 0x61 :
								(i % 5 == 2 ? 0x33 :
									(i % 5 == 3 ? 0x7C :
										0x2C)))));
		}
		return (new String(xorChars)).intern();
	}

}
