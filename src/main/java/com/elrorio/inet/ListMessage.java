/*
 * Message that keeps a non-null list of FileEntry2 items by reference. Its toString wraps the
 * list's own string form between a precomputed prefix and a closing brace.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.List;

public class ListMessage implements Message2
{
	public final List<FileEntry2> items;

	private static final String literal = charsToString(stringToChars(""));

	public ListMessage(List<FileEntry2> items)
	{
		Assert.notNull(items);
		this.items = items;
	}

	@Override
	public String toString()
	{
		return literal + items + '}';
	}

	/**
	 * Alters only a one-character input, by XOR with a fixed mask; other lengths are returned
	 * unchanged.
	 */
	private static char[] stringToChars(String s)
	{
		char[] ac = s.toCharArray();
		if (ac.length == 1) ac[0] = (char) (ac[0] ^ 0x34);
		return ac;
	}

	/**
	 * XORs each char in place with one of five keys chosen by index modulo five, then interns the
	 * result.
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
				key = '\030';
				break;
			case 1 :
				key = '\020';
				break;
			case 2 :
				key = 'j';
				break;
			case 3 :
				key = 'O';
				break;
			default :
				key = '4';
			}
			chars[index] = (char) (c ^ key);
		}
		return new String(chars).intern();
	}
}
