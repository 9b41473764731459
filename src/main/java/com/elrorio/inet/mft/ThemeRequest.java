/*
 * Pairs a name with a WebTheme, both checked non-null, and sends them to
 * ConnectionRequestHandler.handle. accept returns true after the call, and an unhandled request
 * throws RequestNotHandledException. toString text comes from two labels built once at class load.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class ThemeRequest implements Request<ConnectionRequestHandler> {

	private final String name;
	private final WebTheme theme;
	private static final String[] labels = new String[2];

	public ThemeRequest(String name, WebTheme theme) {
		Assert.notNull(name);
		this.name = name;
		Assert.notNull(theme);
		this.theme = theme;
	}

	public boolean accept(ConnectionRequestHandler handler, EventContext context) throws RequestException {
		handler.handle(this, context);
		return true;
	}

	public void onNotHandled() throws RequestException {
		throw new RequestNotHandledException(this);
	}

	public String getName() {
		return name;
	}

	public WebTheme getTheme() {
		return theme;
	}

	public String toString() {
		// Produces label, the name followed by a quote, label, the theme and a closing brace.
		return labels[0] + name + '\'' + labels[1] + theme + '}';
	}

	static  {
		labels[0] = decodeString(stringToChars(""));
		labels[1] = decodeString(stringToChars(""));
	}

	private static char[] stringToChars(String s) {
		char[] aca = s.toCharArray();
		// A single character is XORed with 100 here and with the index-0 key 22 in decodeString.
		if (aca.length == 1)
				aca[0] ^= 100;
		return aca;
	}

	// XOR-decodes an obfuscated string constant
	private static String decodeString(char[] aca) {
		int i = aca.length;
		// Keys are picked by j % 5. Indexes 0 and 2 use the same key 22, so those positions change
		// alike.
		for (int j = 0; i > j; j++) {
			switch ((int) j % 5) {
			case 0:
				aca[j] ^= 22;
				break;
			case 1:
				aca[j] ^= 112;
				break;
			case 2:
				aca[j] ^= 22;
				break;
			case 3:
				aca[j] ^= 118;
				break;
			default:
				aca[j] ^= 100;
				break;
			}
			i = aca.length;
		}
		return new String(aca).intern();
	}
}
