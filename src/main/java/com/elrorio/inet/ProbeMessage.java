/*
 * Bodiless message that dispatches itself, together with its connection, to an
 * AsyncRequestHandler3. toString returns a fixed label that is built once when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public class ProbeMessage implements ConnectionHandler<AsyncRequestHandler3>
{

	//region ConnectionHandler implementation
	public void handle(AsyncRequestHandler3 operationMarker,
	                         AsyncMessageConnection<Message2> connection)
	{
		// Passing this as a ProbeMessage makes the compiler select the handler's overload for this
		// type.
		operationMarker.handle(this, connection);
	}


	public String toString()
	{
		return label;
	}
	//endregion

	// Prepares an obfuscated string constant for decoding
	private static char[] toChars(String value)
	{
		// A one-char input is XORed with 0x1b before decode. Any other length is returned
		// unchanged.
		char[] chars = value.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x1b;
		}
		return chars;
	}

	// Decodes an obfuscated string constant with a rotating key
	private static String decode(char[] chars)
	{
		// For example, the char at index 4 falls to the default branch and is XORed with 27.
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 112;
					break;
				case 1:
					key = 25;
					break;
				case 2:
					key = 12;
					break;
				case 3:
					key = 59;
					break;
				default:
					key = 27;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * The static methods above are callable during initialization, so this field can be computed
	 * even though it is declared after them.
	 */
	private static final String label = decode(toChars(""));;
}
