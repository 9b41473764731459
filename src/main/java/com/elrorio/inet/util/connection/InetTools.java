package com.elrorio.inet.util.connection;

import java.io.IOException;
import java.net.InetAddress;

/**
 * This class contain networking utilities.
 * To create instance of this class is useless, instead
 * just use methods like this: InetTools.method(param).
 */
public class InetTools {

	private static final String fallbackAddress = decodeString(prepareKey(""));

    /**
	 * Returns the dotted IP address of the current machine. If it fails to
	 * get it from the environment it returns a fallback address.
	 */
	public static String getLocalIP() {
		String result;
		try {
			result = InetAddress.getLocalHost().getHostAddress();
		}
		catch (final Throwable e) {
			result = fallbackAddress;
		}

		return result;
	}

	/**
	 * Returns <code>true</code> if system can listen on specified port, <code>false</code>
	 * otherwise.
	 * @param port port to be checked.
	 */
	public static boolean verifyPort(final String address, int port, boolean throwException) {
		try {
			new PassiveSocketConnector(address, port, null, null).close();
		}
		catch (final IOException e) {
			if (throwException) {
				throw new RuntimeException(e);
			}
			
			return false;
		}
		
		return true;
	}

	/**
	 * (Class is not for instantiation)
	 */
	private InetTools() {
		super();
	}

	private static char[] prepareKey(String key) {
		final var result = key.toCharArray();

		if (result.length == 1) {
			result[0] ^= '\021';
		}

		return result;
	}

	private static java.lang.String decodeString(char[] seed) {
		int n = seed.length;
		int c = 0;

		while (n > c) {
			seed[c] = (char)(seed[c] ^ switch (c % 5) {
				case 0 -> 21;
				case 1 -> 'A';
				case 2 -> 14;
				case 3 -> '\021';
				default -> '\021';
			});
			c = c + 1;
		}

		return new java.lang.String(seed).intern();
	}

}
