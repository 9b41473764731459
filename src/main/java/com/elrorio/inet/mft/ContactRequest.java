/*
 * Pairs a name with a Contact, both checked non-null, and dispatches them to
 * ContactRequestHandler.visitContactRequest. accept returns true once the visit returns, and an
 * unhandled request throws RequestNotHandledException. toString uses two labels built once at
 * class load by the local stringToChars and decodeString pair.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class ContactRequest implements Request<ContactRequestHandler> {

	private final String name;
	private final Contact contact;
	private static final String[] labels = new String[2];

	public ContactRequest(String s, Contact contact) {
		Assert.notNull(s);
		name = s;
		Assert.notNull(contact);
		this.contact = contact;
	}

	public String getName() {
			return name;
	}

	public Contact getContact() {
		return contact;
	}

	public boolean accept(ContactRequestHandler handler, EventContext eventcontext) throws RequestException {
		handler.visitContactRequest(this, eventcontext);
		return true;
	}

	public void onNotHandled() throws RequestException {
		throw new RequestNotHandledException(this);
	}

	public String toString() {
		// Prints a label, the name in quotes, a label, the contact in quotes and a closing brace.
		return labels[0] + name + '\'' + labels[1] + contact + '\'' + '}';
	}

	static  {
		labels[0] = decodeString(stringToChars(""));
		labels[1] = decodeString(stringToChars(""));
	}

	private static char[] stringToChars(String s) {
		char[] aca = s.toCharArray();
		// A single character is XORed with 64, the key decodeString uses for index 4, and
		// afterwards with the index-0 key 102.
		if (aca.length == 1)
				aca[0] ^= 64;
		return aca;
	}

	// XOR-decodes an obfuscated string constant
	private static String decodeString(char[] aca) {
		int i = aca.length;
		// Keys cycle by j % 5, so each group of five characters uses the same five keys. The
		// interned result is shared with any equal String.
		for (int j = 0; i > j; j++) {
			switch ((int) j % 5) {
			case 0:
				aca[j] ^= 102;
				break;
			case 1:
				aca[j] ^= 123;
				break;
			case 2:
				aca[j] ^= 96;
				break;
			case 3:
				aca[j] ^= 38;
				break;
			default:
				aca[j] ^= 64;
				break;
			}
			i = aca.length;
		}
		return new String(aca).intern();
	}
}
