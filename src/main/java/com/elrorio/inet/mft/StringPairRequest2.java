/*
 * Holds a name and a value for ScheduleRequestHandler.visitStringPairRequest. The name only has to
 * be non-null, while the value must pass Assert.isValidString. accept returns true after the
 * visit, and an unhandled request throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class StringPairRequest2 implements Request<ScheduleRequestHandler> {

	private final String name;
	private final String value;
	private static final String[] labels = new String[2];

	public StringPairRequest2(String name, String value) {
		Assert.notNull(name);
		this.name = name;
		Assert.isValidString(value);
		this.value = value;
	}

	public boolean accept(ScheduleRequestHandler handler, EventContext eventcontext) throws RequestException {
		handler.visitStringPairRequest(this, eventcontext);
		return true;
	}

	public void onNotHandled() throws RequestException {
		throw new RequestNotHandledException(this);
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String toString() {
		// Uses labels[1] before labels[0]; the value is quoted and the text ends with a brace.
		return labels[1] + name + '\'' + labels[0] + value + '\'' + '}';
	}

	static  {
		labels[0] = decodeString(stringToChars(""));
		labels[1] = decodeString(stringToChars(""));
	}

	private static char[] stringToChars(String s) {
		char[] aca = s.toCharArray();
		// A single character is XORed with 24 here and with the index-0 key 75 in decodeString.
		if (aca.length == 1)
				aca[0] ^= 24;
		return aca;
	}

	// XOR-decodes an obfuscated string constant
	private static String decodeString(char[] aca) {
		int i = aca.length;
		// Keys repeat by j % 5 across the array. Interning lets equal labels share an instance.
		for (int j = 0; i > j; j++) {
			switch ((int) j % 5) {
			case 0:
				aca[j] ^= 75;
				break;
			case 1:
				aca[j] ^= 29;
				break;
			case 2:
				aca[j] ^= 101;
				break;
			case 3:
				aca[j] ^= 14;
				break;
			default:
				aca[j] ^= 24;
				break;
			}
			i = aca.length;
		}
		return new String(aca).intern();
	}
}
