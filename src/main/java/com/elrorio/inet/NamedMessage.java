package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.net.AsyncMessageConnection;

public class NamedMessage implements ConnectionHandler<StringMessageHandler>
{
	//region Fields
	public final String name;
	//endregion

	//region Constructor
	public NamedMessage(String name)
	{
		Assert.notNull(name);
		this.name = name;
	}
	//endregion

	//region ConnectionHandler implementation
	public void handle(StringMessageHandler operationMarker, AsyncMessageConnection<Message2> connection)
	{
		operationMarker.handle(this, connection);
	}


	public String toString()
	{
		return text + name + '\'' + '}';
	}
	//endregion

	// Prepares an obfuscated string constant for decoding
	private static char[] toChars(String value)
	{
		char[] chars = value.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x66;
		}
		return chars;
	}

	// Decodes an obfuscated string constant with a rotating key
	private static String decode(char[] chars)
	{
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 2;
					break;
				case 1:
					key = 10;
					break;
				case 2:
					key = 102;
					break;
				case 3:
					key = 40;
					break;
				default:
					key = 102;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}


	private static final String text = decode(toChars(""));;
}
