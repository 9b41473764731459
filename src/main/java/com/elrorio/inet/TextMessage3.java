package com.elrorio.inet;

import com.elrorio.util.Assert;

public class TextMessage3 implements VisitableMessage<TextMessageVisitor>
{

	//region Fields

	public final String text;
	//endregion

	//region Constructor
	public TextMessage3(String text)
	{
		Assert.notNull(text);
		this.text = text;
	}
	//endregion

	//region VisitableMessage implementation
	public void accept(TextMessageVisitor visitor)
	{
		visitor.visit(this);
	}


	public String toString()
	{
		return prefix + text + '\'' + '}';
	}
	//endregion

	// Prepares an obfuscated string constant for decoding
	private static char[] toChars(String value)
	{
		char[] chars = value.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x21;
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
					key = 56;
					break;
				case 1:
					key = 120;
					break;
				case 2:
					key = 51;
					break;
				case 3:
					key = 73;
					break;
				default:
					key = 33;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private static final String prefix = decode(toChars(""));;
}
