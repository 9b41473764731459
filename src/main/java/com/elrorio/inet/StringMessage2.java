/*
 * Visitable text message that accept hands to a StringMessageVisitor. toString appends the text, a
 * quote and a closing brace to a precomputed prefix.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public class StringMessage2 implements VisitableMessage<StringMessageVisitor>
{
	public final String text;

	private static final String literal = charsToString(stringToChars(""));

	public StringMessage2(String text)
	{
		Assert.notNull(text);
		this.text = text;
	}

	public void accept(StringMessageVisitor visitor)
	{
		visitor.visit(this);
	}

	@Override
	public String toString()
	{
		//noinspection StringBufferReplaceableByString
		return new StringBuilder().append(literal).append(text).append('\'').append('}').toString();
	}

	/**
	 * Changes only a one-character input, XORing it with a fixed mask; other lengths pass through.
	 */
	private static char[] stringToChars(String s)
	{
		char[] ac = s.toCharArray();
		if (ac.length == 1) ac[0] = (char) (ac[0] ^ 0x5e);
		return ac;
	}

	/**
	 * Each char is XORed in place with one of five keys selected by index modulo five, so index 9
	 * uses the index-4 key. The resulting string is interned.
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
				key = '-';
				break;
			case 2 :
				key = '~';
				break;
			case 3 :
				key = ',';
				break;
			default :
				key = '^';
			}
			chars[index] = (char) (c ^ key);
		}
		return new String(chars).intern();
	}
}
