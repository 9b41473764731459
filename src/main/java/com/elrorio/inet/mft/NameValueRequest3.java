/*
 * Carries a name and a value to a NameValueRequestHandler3. The constructor checks both, accept
 * hands the request over and returns true, and onNotHandled throws RequestNotHandledException.
 * toString quotes both strings using two decoded static prefixes.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class NameValueRequest3 implements Request<NameValueRequestHandler3> {
	
	private final String name;
	private final String value;

	/**
	 * The name only has to be non-null, but the value must pass Assert.isValidString, so the two
	 * are checked differently.
	 */
	public NameValueRequest3(String name, String value) {
		Assert.notNull(name);
		this.name = name;
		Assert.isValidString(value);
		this.value = value;
	}

	/**
	 * Returns true once the handler call completes, and exceptions from the handler propagate.
	 */
	@Override
	public boolean accept(NameValueRequestHandler3 handler, EventContext context) throws RequestException {
		handler.handle(this, context);
		return true;
	}

	@Override
	public void onNotHandled() throws RequestException {
		throw new Request.RequestNotHandledException(this);
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Takes entry 1 of the prefix array before the name and entry 0 before the value, so swapping
	 * the array entries would change the output.
	 */
	@Override
	public String toString() {
		return encodedPrefixes[1] + name + '\'' +
				encodedPrefixes[0] + value + '\'' +
				'}';
	}
	
	/**
	 * Only a one-char input is XORed; other lengths come back unchanged as a char array.
	 */
	private static char[] xorChars(String value) {
        char[] encoded = value.toCharArray();
        if (encoded.length == 1) {
            encoded[0] ^= 18;
        }
        return encoded;
    }

    /**
     * Each char is XORed with the key for its index modulo 5, so index 5 reuses the index-0 key.
     * The array is changed in place and the result is interned.
     */
    private static String xorDecode(char[] encrypted) {
        char[] decoded = encrypted;
        for (int i = 0, length = decoded.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                	decoded[i] = ((char)(decoded[i] ^ 9));
                	break;
                case 1:
                	decoded[i] = ((char)(decoded[i] ^ 5));
                	break;
                case 2:
                	decoded[i] = ((char)(decoded[i] ^ 14));
                	break;
                case 3:
                	decoded[i] = ((char)(decoded[i] ^ 18));
                	break;
                default:
                	decoded[i] = ((char)(decoded[i] ^ 18));
                	break;
            }
        }
        return new String(decoded).intern();
    }

    /**
     * Both entries are decoded once when the class loads.
     */
    private static final String[] encodedPrefixes = new String[] { xorDecode(xorChars("")), xorDecode(xorChars("")) };

}
