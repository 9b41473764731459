/*
 * Message carrying one int. Its toString joins a precomputed prefix, the count and a closing
 * brace.
 */
package com.elrorio.inet;

public class IntMessage implements Message2
{
	public final int count;

	private static final String literal = charsToString(stringToChars(""));

	public IntMessage(int count)
	{
		this.count = count;
	}

	@Override
	public String toString()
	{
		return literal + count + '}';
	}

	/**
	 * Changes only a one-character input, XORing it with a fixed mask; other lengths pass through.
	 */
	private static char[] stringToChars(String s)
	{
		char[] ac = s.toCharArray();
		if (ac.length == 1) ac[0] = (char) (ac[0] ^ 0x2d);
		return ac;
	}

	/**
	 * XORs each char in place with a key picked by index modulo five, then returns the interned
	 * string.
	 */
	private static String charsToString(char[] ac)
	{
		char[] chars = ac;
		int i = chars.length;
		for (int index = 0; i > index; index ++)
		{
			char c = chars[index];
			char key;
			switch (index % 5)
			{
			case 0 :
				key = '\005';
				break;
			case 1 :
				key = '.';
				break;
			case 2 :
				key = '&';
				break;
			case 3 :
				key = ',';
				break;
			default :
				key = '-';
			}
			chars[index] = (char) (c ^ key);
		}
		return new String(chars).intern();
	}
}
