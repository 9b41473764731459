/*
 * Carries one int to ProfileRequestHandler.handleIntRequest. The constructor passes the value to
 * Assert.greaterOrEqual against 0L, with a message label computed at class load. accept returns
 * false and onNotHandled does nothing, so an unhandled request raises no error.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class IntRequest implements Request<ProfileRequestHandler> {

	private final int value;
	/**
	 * Static methods may be called from this field initializer, so the label is ready before any
	 * constructor call.
	 */
	private static final String label = decodeString(stringToChars(""));

	public IntRequest(int value) {
		// The int widens to long for comparison with 0L, and label is the message passed with the
		// check.
		Assert.greaterOrEqual(value, 0L, label);
		this.value = value;
	}

	public boolean accept(ProfileRequestHandler handler, EventContext context) throws RequestException {
		handler.handleIntRequest(this, context);
		return false;
	}

	public void onNotHandled() throws RequestException {
	}

	public int getValue() {
		return value;
	}

	private static char[] stringToChars(String s) {
		char[] aca = s.toCharArray();
		// A single character is XORed with 119 here and with the index-0 key 65 in decodeString.
		if (aca.length == 1)
				aca[0] ^= 119;
		return aca;
	}

	// XOR-decodes an obfuscated string constant
	private static String decodeString(char[] aca) {
		int i = aca.length;
		// Each index j takes its key from j % 5. Interning makes equal results one instance.
		for (int j = 0; i > j; j++) {
			switch ((int) j % 5) {
			case 0:
				aca[j] ^= 65;
				break;
			case 1:
				aca[j] ^= 40;
				break;
			case 2:
				aca[j] ^= 69;
				break;
			case 3:
				aca[j] ^= 24;
				break;
			default:
				aca[j] ^= 119;
				break;
			}
			i = aca.length;
		}
		return new String(aca).intern();
	}
}
